/*
 * Records microphone audio either as AMR through MediaRecorder or as WAV through WavRecorder,
 * chosen by the format passed to startRecording. Only one recorder of each kind is held, and a
 * start while one exists does nothing. Stopping goes through stopMediaRecorder. On the
 * MediaRecorder route it reports the result to the callback at once. On the WAV route it asks
 * WavRecorder to stop and lets the recording thread report later.
 */
package com.evdavex.stable.audio;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorder {
    private MediaRecorder recorder;
    private WavRecorder pcmRecorder;
    private String path;
    private long startTime;
    /**
     * Whole seconds between start and stop, truncated: 2.9 s gives 2.
     */
    private int durationSeconds;
    private RecordingCallback listener;
    Context context;


    public AudioRecorder(Context context) {
        this.context = context;
    }

    private void startPcm(String path) {
        if (pcmRecorder == null) {
            try {
                ensureParentDir(path);
                this.path = path;
                pcmRecorder = new WavRecorder();
                pcmRecorder.start(path);
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                // Shared teardown after a failed start, which stops whichever recorder was
                // created.
                stopMediaRecorder();
            }
        }
    }

    private void stopMediaRecorder() {
        // The WAV route takes precedence and skips notifyResult here; its result arrives from
        // WavRecorder's thread.
        if (pcmRecorder != null) {
            stopPcmRecorder();
            return;
        }
        if (recorder != null) {
            boolean success = true;
            String message = "";
            try {
                recorder.stop();
                durationSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                message = e.getMessage();
            }
            // The recorder is released and cleared even when stop throws, so the next start makes
            // a new one.
            recorder.release();
            recorder = null;
            notifyResult(success, message);
        }
    }

    private void stopPcmRecorder() {
        if (pcmRecorder != null) {
            try {
                // Hands over the callback and moves WavRecorder into its stop state in one call;
                // if its thread has already finished, the call is ignored and no result arrives.
                pcmRecorder.setListener(listener);
                durationSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                // Dropping the reference lets a new start create a fresh WavRecorder while the old
                // thread finishes converting.
                pcmRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startRecording(String path, AudioFormat format) {
        if (AudioFormat.PCM == format || AudioFormat.WAV == format) {
            startPcm(path);
            return;
        }
        // Every format other than PCM and WAV, including null, records AMR narrowband.
        if (recorder == null) {
            try {
                ensureParentDir(path);
                this.path = path;
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(path);
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        // A runtime recorder error stops and releases it the same way as a manual
                        // stop, reporting to the current callback.
                        stopMediaRecorder();
                    }
                });
                recorder.prepare();
                recorder.start();
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                stopMediaRecorder();
            }
        }
    }

    /**
     * Gives the expected WAV name for PCM recordings: every ".pcm" in the path is replaced, so
     * /a/rec.pcm becomes /a/rec.wav; a null path becomes an empty string.
     */
    public String getOutputPath() {
        String path = this.path;
        if (path == null) {
            path = "";
        }
        //如果是.pcm文件说明录制的为PCM格式自动转换为WAV格式文件
        if (path.endsWith(".pcm")) {
            //替换后缀名为.wav
            path = path.replace(".pcm", ".wav");
        }
        return path;
    }

    public void stopRecording(RecordingCallback listener) {
        // Set before stopping so whichever route reports uses this callback.
        this.listener = listener;
        stopMediaRecorder();
    }

    /**
     * The callback told when a recording stops, whoever stops it.
     */
    public void setCallback(RecordingCallback listener) {
        this.listener = listener;
    }

    public interface RecordingCallback {
        void onResult(boolean success, String message);
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    private void ensureParentDir(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private void notifyResult(boolean result, String message) {
        if (listener != null) {
            listener.onResult(result, message);
        }
    }
}

/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and turns it into a
 * WAV file. The caller's thread and RecordThread share the volatile state field. start moves it
 * from idle to recording, setListener doubles as the stop request by setting it to 0, and the
 * thread returns it to idle when done. The thread streams raw samples to a .tmp file, then copies
 * them behind a 44-byte RIFF header into the final file. It then deletes the temporary file and
 * reports through the callback.
 */
package com.evdavex.stable.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evdavex.stable.audio.AudioRecorder.RecordingCallback;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavRecorder {
    /**
     * Set only through setListener, that is when a stop is requested; it stays set for later
     * recordings.
     */
    private RecordingCallback listener;
    // 2: idle, 1: recording, 0: stop requested
    private volatile int state = 2;
    private RecordThread recordThread;
    /**
     * Starts as the requested path and is replaced by the WAV file after conversion.
     */
    private File file = null;

    public final void start(String path) {
        if (state == 2) {
            setFile(new File(path));
            recordThread = new RecordThread();
            state = 1;
            recordThread.start();
        }
    }

    public final void setListener(RecordingCallback listener) {
        // An idle recorder has nothing to stop, so the callback is not stored and nothing will
        // report.
        if (state == 2) {
            return;
        }
        this.listener = listener;
        state = 0;
    }

    public final File getFile() {
        return file;
    }

    private void setFile(File f) {
        file = f;
    }

    private void writeHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // The RIFF size is cut to an int here and every length is cut again in buildWavHeader, so
        // only their low 32 bits are written.
        int fileSize = (int) totalDataLen;
        byte[] header = buildWavHeader(totalAudioLen, fileSize, longSampleRate, channels, byteRate);
        out.write(header, 0, 44);
    }

    private void notifyResult(boolean success, String message) {
        if (listener != null) {
            listener.onResult(success, message);
        }
    }


    private byte[] buildWavHeader(long totalAudioLen, long totalDataLen, long longSampleRate,
                                  int channels, long byteRate) {
        // WAV RIFF header (44 bytes)
        long sampleRate = longSampleRate;
        int PCM_WAVE_FORMAT_PCM = 1;
        int PCM_FORMAT_BLOCK_ALIGN_MONO = 2;
        int PCM_FORMAT_BITS_PER_SAMPLE = 16;

        byte[] header = new byte[44];

        int audioLength = (int) totalAudioLen;
        int dataLength = (int) totalDataLen;
        int sampleRateInt = (int) sampleRate;

        byte bitsPerSample = (byte) PCM_FORMAT_BITS_PER_SAMPLE;
        header[0] = 'R'; // RIFF chunk descriptor
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Multi-byte fields are little-endian; for example, a sample rate of 16000 (0x3E80) is
        // written as 0x80, 0x3E, 0, 0.
        header[4] = (byte) (dataLength & 0xff);
        header[5] = (byte) ((dataLength >> 8) & 0xff);
        header[6] = (byte) ((dataLength >> 16) & 0xff);
        header[7] = (byte) ((dataLength >> 24) & 0xff);
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' sub-chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // size of the subchunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = (byte) PCM_WAVE_FORMAT_PCM; // audio format
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRateInt & 0xff);
        header[25] = (byte) ((sampleRateInt >> 8) & 0xff);
        header[26] = (byte) ((sampleRateInt >> 16) & 0xff);
        header[27] = (byte) ((sampleRateInt >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align and bits per sample are fixed for 16-bit mono, whatever the channels
        // argument says.
        header[32] = (byte) PCM_FORMAT_BLOCK_ALIGN_MONO; // block align
        header[33] = 0;
        header[34] = bitsPerSample; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (audioLength & 0xff);
        header[41] = (byte) ((audioLength >> 8) & 0xff);
        header[42] = (byte) ((audioLength >> 16) & 0xff);
        header[43] = (byte) ((audioLength >> 24) & 0xff);
        return header;
    }

    private class RecordThread extends Thread {
        private int bufferSize;
        private AudioRecord recorder;

        RecordThread() {
            super("Evdavex-" + "PCMRecord" + "-" + CacheKeys.nextId());
            // The minimum buffer size is also the read chunk, since run allocates and reads
            // exactly this many bytes.
            bufferSize = AudioRecord.getMinBufferSize(16000, android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        private void convertToWav(File raw) throws IOException {
            FileInputStream inputStream = new FileInputStream(raw);
            long totalAudioLen = inputStream.getChannel().size();
            //长度信息
            int channels = recorder.getChannelCount();
            // WAV used 16-bit
            long sampleRate = 16000;
            int bitRate = 256000;
            // 256000 bits/s is 16000 samples × 16 bits, so mono gives 32000 bytes per second.
            long byteRate = bitRate * channels / 8;//速度信息
            File raw2wav = getFile();
            // The output goes beside the requested file with the first "pcm" in its name replaced:
            // /x/rec.pcm gives /x/rec.wav; a name without "pcm" reuses the requested path.
            String wavName = raw2wav.getName().replaceFirst("pcm", "wav");
            String wavPath = raw2wav.getParent() + "/" + wavName;
            File wav = new File(wavPath);
            // The RIFF size counts everything after its own 8 bytes, that is 36 header bytes plus
            // the audio; 32000 bytes of audio give 32036.
            long totalDataLen = totalAudioLen + 36;
            FileOutputStream outputStream = new FileOutputStream(wav);
            writeHeader(outputStream, totalAudioLen, totalDataLen, sampleRate, channels, byteRate);
            byte[] data = new byte[8192];
            int i;
            while ((i = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, i);
            }
            outputStream.flush();
            //删除原始文件
            raw.delete();
            //重置输出文件为WAV文件
            setFile(wav);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }

        @Override
        public void run() {
            boolean success = true;
            String message = "";
            FileOutputStream out = null;
            try {
                // State moves to 1 in start() before this thread runs, so a stop asked for right
                // after start is kept.
                File temp = new File(getFile().getAbsoluteFile() + ".tmp");
                // Samples go to the requested path plus ".tmp", for example /x/rec.pcm.tmp, so the
                // final name is free for the WAV file.
                out = new FileOutputStream(temp);
                recorder.startRecording();
                byte[] buffer = new byte[bufferSize];
                for (; ; ) {
                    // Polled once per chunk, so a stop takes effect after the read in progress
                    // returns.
                    if (WavRecorder.this.state != 1) {
                        break;
                    }
                    int read = recorder.read(buffer, 0, bufferSize);
                    // Negative results are AudioRecord error codes and zero means no data; neither
                    // is written.
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.flush();
                // Conversion runs after stop but before the finally block releases the recorder,
                // because convertToWav reads its channel count.
                recorder.stop();
                convertToWav(temp);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                message = e.getMessage();
            } finally {
                IoUtils.closeQuietly(out);
                releaseRecorder();
            }
            // Back to idle only after all the thread's work ends, so start stays blocked until
            // conversion finishes; the callback then runs on this thread.
            WavRecorder.this.state = 2;
            notifyResult(success, message);
        }

        private void releaseRecorder() {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

}

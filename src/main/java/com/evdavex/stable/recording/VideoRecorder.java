/*
 * Records video from a camera2 CameraDevice into a MediaRecorder surface. start stops any earlier
 * recording and prepares the recorder from the camera's CamcorderProfile and the given params. It
 * then requests a capture session over the preview and recorder surfaces, and only when that
 * session configures do the repeating request, the recorder and the recording flag start.
 * pendingCallback marks the one session start still wanted, letting stop cancel a start in flight.
 * stop finishes a live recording by stopping the recorder, closing the session and reporting the
 * file, or deletes the file when stopping throws.
 */
package com.evdavex.stable.recording;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecorder extends RecorderBase {

    /**
     * Runs on the CameraThreads handler; start makes a new instance each time so callbacks from
     * older starts can be told apart.
     */
    class SessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            // A session whose start was stopped or replaced before it configured is closed unused.
            if (pendingCallback != this) {
                cameraCaptureSession.close();
                return;
            }
            pendingCallback = null;
            captureSession = cameraCaptureSession;
            startRepeatingRequest();
            mediaRecorder.start();
            setRecording(true);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        }

        @Override
        public void onClosed(CameraCaptureSession cameraCaptureSession) {
            // Clears the field only when it is the session being closed, so closing a stale
            // session keeps the current one.
            if (captureSession != null && captureSession.equals(cameraCaptureSession)) {
                captureSession = null;
            }
        }
    }

    private MediaRecorder mediaRecorder;
    private CaptureRequest.Builder requestBuilder;
    private CameraCaptureSession captureSession;
    /**
     * volatile because start and stop write it while onConfigured reads it on the camera handler
     * thread.
     */
    private volatile SessionStateCallback pendingCallback;

    public VideoRecorder(Object obj) {
        super(obj);
    }

    /**
     * A CameraAccessException here is only printed; onConfigured still starts the recorder
     * afterwards.
     */
    private void startRepeatingRequest() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            captureSession.setRepeatingRequest(requestBuilder.build(), null, CameraThreads.getInstance().getHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the recorder's error listener and acts only during a recording; the recorder is
     * released and nulled so prepareRecorder makes a new one, and the file is deleted rather than
     * reported.
     */
    private final void onRecorderError(int what, int extra) {
        if (isRecording() && this.mediaRecorder != null) {
            setRecording(false);
            try {
                this.mediaRecorder.stop();
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteOutputFile();
        }
    }

    /**
     * With no open session this does nothing, so it can be called more than once.
     */
    public void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    @Override
    public final void start(RecordingParams recordingParams) {
        // Stopping first cancels a pending start or finishes a live one, so at most one recording
        // runs.
        stop();
        prepareRecorder(recordingParams);
        try {
            CameraDevice cameraDevice = (CameraDevice) this.cameraDevice;
            // Both surfaces go into the session outputs and into the request targets, so frames
            // reach the preview and the recorder.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> arrayList = new ArrayList<>();
            arrayList.add(previewSurface);
            requestBuilder.addTarget(previewSurface);
            // If prepare failed, getSurface throws IllegalStateException and nothing starts.
            Surface surface = this.mediaRecorder.getSurface();
            arrayList.add(surface);
            requestBuilder.addTarget(surface);
            // Set just before the session request so onConfigured recognizes this call's session
            // as the current one.
            pendingCallback = new SessionStateCallback();
            cameraDevice.createCaptureSession(arrayList, pendingCallback, CameraThreads.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stop() {
        // Does nothing unless a recording is in progress or starting, so calling it before start is
        // harmless.
        if (pendingCallback != null) {
            pendingCallback = null;
            // A start in flight has a prepared but unstarted recorder; reset returns it to idle
            // and the unused file is removed.
            this.mediaRecorder.reset();
            deleteOutputFile();
        }
        if (isRecording() && this.mediaRecorder != null) {
            setRecording(false);
            try {
                this.mediaRecorder.stop();
                this.mediaRecorder.reset();
                closeSession();
                // notifyListener hands the finished file to the listener, then clears it for the
                // next recording.
                notifyListener();
            } catch (Exception e) {
                // MediaRecorder.stop throws when no valid data was recorded, e.g. stop right after
                // start; the file is then deleted instead of reported.
                e.printStackTrace();
                this.mediaRecorder.reset();
                closeSession();
                deleteOutputFile();
            }
        }
    }

    private void prepareRecorder(RecordingParams recordingParams) {
        try {
            // The recorder is reused after reset and only created on first use or after
            // onRecorderError released it.
            if (this.mediaRecorder == null) {
                this.mediaRecorder = new MediaRecorder();
            }
            // MediaRecorder requires sources first, then output format, then file, encoders and
            // sizes, then prepare; this order follows that.
            this.mediaRecorder.setOrientationHint(recordingParams.orientationHint);
            this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            CamcorderProfile profile = CamcorderProfiles.getProfile(this.cameraId);
            this.mediaRecorder.setOutputFormat(profile.fileFormat);
            this.mediaRecorder.setVideoEncoder(profile.videoCodec);
            File outputFile = getOutputFile();
            // With no outputDir no file is set, and prepare then throws.
            if (outputFile != null) {
                this.mediaRecorder.setOutputFile(outputFile);
            }
            this.mediaRecorder.setVideoSize(recordingParams.width, recordingParams.height);
            this.mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            this.mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            this.mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            this.mediaRecorder.setAudioChannels(profile.audioChannels);
            this.mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            this.mediaRecorder.setAudioEncoder(profile.audioCodec);
            if (previewSurface != null) {
                this.mediaRecorder.setPreviewDisplay(previewSurface);
            }
            this.mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                    onRecorderError(what, extra);
                }
            });
            this.mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds state shared by recorder implementations: the camera device object, camera id, preview
 * surface, output location, listener and a recording flag. Subclasses implement start and stop.
 * getOutputFile lazily creates the output File from outputDir. notifyListener and deleteOutputFile
 * end a recording by reporting or removing that file, then clear it so the next getOutputFile
 * builds a new one.
 */
package com.evdavex.stable.recording;

import android.view.Surface;

import java.io.File;

abstract class RecorderBase {
    private boolean recording = false;

    /**
     * Kept as Object; VideoRecorder casts it to CameraDevice.
     */
    protected final Object cameraDevice;
    protected Object cameraId;
    protected RecordingListener listener;
    protected File outputDir;
    protected File outputFile;
    protected Surface previewSurface;

    public RecorderBase(Object obj) {
        this.cameraDevice = obj;
    }

    public abstract void start(RecordingParams recordingParams);

    public abstract void stop();

    public final void setCameraId(Object obj) {
        this.cameraId = obj;
    }

    public final boolean isRecording() {
        return this.recording;
    }

    public final void setPreviewSurface(Surface surface) {
        this.previewSurface = surface;
    }

    public final void setListener(RecordingListener recordingListener) {
        this.listener = recordingListener;
    }

    public final void setOutputDir(File file) {
        this.outputDir = file;
    }

    /**
     * Requires outputFile to be set; with it null, exists() throws NullPointerException.
     */
    protected final void deleteOutputFile() {
        if (this.outputFile.exists()) {
            this.outputFile.delete();
        }
        this.outputFile = null;
    }

    protected final void notifyListener() {
        if (this.listener != null) {
            this.listener.onRecordingFinished(this.outputFile);
        }
        this.outputFile = null;
    }

    public final File getOutputFile() {
        // Built only when outputDir is set and no file is pending; otherwise the current value,
        // possibly null, is returned.
        if (outputDir != null && this.outputFile == null) {
            this.outputFile = new File(outputDir.getAbsolutePath());
        }
        return this.outputFile;
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
    }
}

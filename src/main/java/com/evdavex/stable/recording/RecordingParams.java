package com.evdavex.stable.recording;

/**
 * Size and orientation of one video recording.
 */
public class RecordingParams {
    public int orientationHint;
    public int width;
    public int height;

    public RecordingParams(int width, int height, int orientationHint) {
        this.width = width;
        this.height = height;
        this.orientationHint = orientationHint;
    }
}

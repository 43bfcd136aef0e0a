package com.evdavex.stable.recording;

import java.io.File;

/**
 * Told when a recording was stopped and its file written.
 */
public interface RecordingListener {
    void onRecordingFinished(File file);
}

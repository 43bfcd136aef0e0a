/*
 * Wraps one AudioPlayer and one AudioRecorder, each built from the stored Context the first time a
 * call needs it. putValue starts a recording, with the format chosen from a file extension.
 * getSize and getIdentifier read the recorder's duration in seconds and its output path.
 * saveRecord and contains create the player if it is missing, while flush and release act only on
 * a player that already exists. The listener is kept in a field so it can be handed to a recorder
 * that is created later.
 */
package com.evdavex.stable.device3;

import android.content.Context;

import com.evdavex.stable.audio.AudioFormat;
import com.evdavex.stable.audio.AudioPlayer;
import com.evdavex.stable.audio.AudioRecorder;
import com.evdavex.stable.audio.PlaybackListener;

/**
 * The audio player and the audio recorder are each created lazily.
 */
public class DataStore {
    private Context context;
    private AudioPlayer player;
    private AudioRecorder recorder;
    private DataStoreListener listener;

    public DataStore(Context ctx) {
        context = ctx;
    }

    public interface DataStoreListener extends AudioRecorder.RecordingCallback {
    }

    /**
     * The recorder is made only by putValue; until then getSize returns 0 and getIdentifier an
     * empty string. A listener set before gets attached to it.
     */
    private final void ensureRecorder() {
        if (this.recorder == null) {
            this.recorder = new AudioRecorder(this.context);
            attachListener();
        }
    }

    private final void attachListener() {
        AudioRecorder audioRecorder = this.recorder;
        if (audioRecorder != null) {
            audioRecorder.setCallback(this.listener);
        }
    }

    public static abstract class DataStoreRecord extends PlaybackListener {
    }

    private final void ensurePlayer() {
        if (this.player == null) {
            this.player = new AudioPlayer(this.context);
        }
    }

    /**
     * Creates the player if needed, then sets the given object as its playback listener.
     */
    public final void saveRecord(DataStoreRecord save) {
        ensurePlayer();
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer != null) {
            audioPlayer.setListener(save);
        }
    }

    public final int getSize() {
        AudioRecorder audioRecorder = this.recorder;
        if (audioRecorder != null) {
            return audioRecorder.getDurationSeconds();
        }
        return 0;
    }

    public final String getIdentifier() {
        AudioRecorder audioRecorder = this.recorder;
        if (audioRecorder != null) {
            return audioRecorder.getOutputPath();
        }
        return "";
    }

    /**
     * Releases the player, then re-applies the stored listener to the recorder if there is one.
     * The recorder itself is kept.
     */
    public final void reload() {
        release();
        attachListener();
    }

    public final void flush() {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public final void release() {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Asks the player, created here if absent, whether filePath is its source.
     */
    public final boolean contains(String filePath) {
        ensurePlayer();
        return this.player.isSource(filePath);
    }

    /**
     * str is passed as the recording target, and fileType goes through AudioFormat.fromExtension.
     * The recorder and its listener are in place before recording starts.
     */
    public final void putValue(String str, String fileType) {
        ensureRecorder();
        this.recorder.startRecording(str, AudioFormat.fromExtension(fileType));
    }

    public final void setListener(DataStoreListener listener2) {
        this.listener = listener2;
        // Applied at once when the recorder exists, otherwise when ensureRecorder makes it.
        attachListener();
    }
}

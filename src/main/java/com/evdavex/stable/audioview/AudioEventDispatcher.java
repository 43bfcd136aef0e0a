/*
 * Gates script events for one audio element. Each event kind has its own flag, off by default, and
 * its fire method reaches the script handler only when that flag is set and a handler exists.
 * AudioPlayer calls the fire methods from its playback callbacks and its progress ticker.
 * AudioView sets the flags as event attributes are bound.
 */
package com.evdavex.stable.audioview;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.script.ScriptObject;

class AudioEventDispatcher {
    private boolean endedEnabled;
    private boolean errorEnabled;
    /**
     * A single instance per dispatcher, filled and passed for each event that carries data, namely
     * timeupdate and progress.
     */
    private final EventData eventData = new EventData();
    /**
     * May be null; every fire method checks it, so events are dropped silently when there is no
     * handler.
     */
    private ScriptObject eventHandler;
    private boolean pauseEnabled;
    private boolean playEnabled;
    private boolean progressEnabled;
    private boolean timeUpdateEnabled;
    private boolean waitingEnabled;

    public AudioEventDispatcher(ScriptObject eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setEndedEnabled(boolean endedEnabled) {
        this.endedEnabled = endedEnabled;
    }

    public void setErrorEnabled(boolean errorEnabled) {
        this.errorEnabled = errorEnabled;
    }

    public void setPauseEnabled(boolean pauseEnabled) {
        this.pauseEnabled = pauseEnabled;
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public void setTimeUpdateEnabled(boolean timeUpdateEnabled) {
        this.timeUpdateEnabled = timeUpdateEnabled;
    }

    public void setWaitingEnabled(boolean waitingEnabled) {
        this.waitingEnabled = waitingEnabled;
    }

    public void fireEnded() {
        if (this.endedEnabled && this.eventHandler != null) {
            this.eventHandler.invokeFunction("ended", null);
        }
    }

    public void firePause() {
        if (this.pauseEnabled && this.eventHandler != null) {
            this.eventHandler.fireEvent("pause", null);
        }
    }

    public void firePlay() {
        if (playEnabled && eventHandler != null) {
            eventHandler.fireEvent("play", null);
        }
    }

    /**
     * Both values are whole seconds, already divided down from milliseconds by
     * AudioPlayer.reportProgress.
     */
    public void fireTimeUpdate(int currentTime, int duration) {
        if (this.timeUpdateEnabled && this.eventHandler != null) {
            this.eventData.put("currentTime", Integer.valueOf(currentTime));
            this.eventData.put("duration", Integer.valueOf(duration));
            this.eventHandler.invokeFunction("timeupdate", this.eventData);
        }
    }

    public void fireError(String message) {
        if (this.errorEnabled && this.eventHandler != null) {
            this.eventHandler.invokeFunction("error", null);
        }
    }

    /**
     * percent is the player's buffering percentage and is sent under the key "buffered".
     */
    public void fireProgress(int percent) {
        if (this.progressEnabled && this.eventHandler != null) {
            this.eventData.put("buffered", Integer.valueOf(percent));
            this.eventHandler.invokeFunction("progress", this.eventData);
        }
    }
}

/*
 * Forwards playback events to one script listener, each event gated by its own flag. Every flag
 * starts false, so nothing is sent until a setter enables that event. Each dispatch method also
 * does nothing while the listener is null. Pause and play go through fireEvent, and the rest
 * through invokeFunction. The three events that carry data fill one shared EventData instance
 * before each call.
 */
package com.evdavex.stable.video;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.script.ScriptObject;

class PlaybackEventDispatcher {
    /**
     * The same object is passed for timeupdate, progress and loadedmetadata, and it is refilled
     * before each of those calls.
     */
    private final EventData eventData = new EventData();
    private ScriptObject listener;
    /**
     * Booleans default to false, so a newly created dispatcher sends no events at all.
     */
    private boolean endedEnabled;
    private boolean errorEnabled;
    private boolean pauseEnabled;
    private boolean playEnabled;
    private boolean progressEnabled;
    private boolean timeUpdateEnabled;
    private boolean waitingEnabled;
    private boolean metadataEnabled;

    public PlaybackEventDispatcher(ScriptObject listener) {
        this.listener = listener;
    }

    public void setEndedEnabled(boolean toggle) {
        endedEnabled = toggle;
    }

    public void setErrorEnabled(boolean toggle) {
        errorEnabled = toggle;
    }

    public void setMetadataEnabled(boolean toggle) {
        metadataEnabled = toggle;
    }

    public void setPauseEnabled(boolean toggle) {
        pauseEnabled = toggle;
    }

    public void setPlayEnabled(boolean toggle) {
        playEnabled = toggle;
    }

    public void setProgressEnabled(boolean toggle) {
        progressEnabled = toggle;
    }

    public void setTimeUpdateEnabled(boolean toggle) {
        timeUpdateEnabled = toggle;
    }

    public void setWaitingEnabled(boolean toggle) {
        waitingEnabled = toggle;
    }

    public void dispatchEnded() {
        if (endedEnabled && null != listener) {
            // Ended, error and waiting carry no payload, so null is passed in place of event data.
            listener.invokeFunction("ended", null);
        }
    }

    public void dispatchError() {
        if (errorEnabled && null != listener) {
            listener.invokeFunction("error", null);
        }
    }

    public void dispatchPause() {
        if (pauseEnabled && null != listener) {
            // Pause and play are sent with fireEvent, unlike the other events, which use
            // invokeFunction.
            listener.fireEvent("pause", null);
        }
    }

    public void dispatchPlay() {
        if (playEnabled && null != listener) {
            listener.fireEvent("play", null);
        }
    }

    public void dispatchWaiting() {
        if (waitingEnabled && null != listener) {
            listener.invokeFunction("waiting", null);
        }
    }

    public void dispatchTimeUpdate(int currentTime, int duration) {
        if (timeUpdateEnabled && null != listener) {
            // Both values are written before the call, so the listener sees the current time and
            // duration together, both ints as supplied by the caller.
            eventData.put("currentTime", currentTime);
            eventData.put("duration", duration);
            listener.invokeFunction("timeupdate", eventData);
        }
    }

    public void dispatchProgress(int buffered) {
        if (progressEnabled && null != listener) {
            // Only the buffered key is written here, into the same shared object that the other
            // data events use.
            eventData.put("buffered", buffered);
            listener.invokeFunction("progress", eventData);
        }
    }

    /**
     * The width, height and duration arrive together, so one loadedmetadata call reports all
     * three.
     */
    public void dispatchMetadata(int w, int h, int duration) {
        if (metadataEnabled && null != listener) {
            eventData.put("width", w);
            eventData.put("height", h);
            eventData.put("duration", duration);
            listener.invokeFunction("loadedmetadata", eventData);
        }
    }
}

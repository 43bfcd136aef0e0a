/*
 * Tracks, for one image view, whether script code has subscribed to its load and error events, and
 * turns a finished load into one "load" or "error" event. The view calls notifyLoaded or
 * notifyFailed when a request ends. setLoaded and setFailed cover subscriptions that arrive after
 * the view has already finished: they read the view's load state and fire at once. The notified
 * flag, set on the first dispatch, stops those late paths from firing a second time.
 */
package com.evdavex.stable.image3;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewUtils;

class ImageLoadStatus {
    private boolean loaded;
    private boolean failed;
    private boolean notified;
    private NetworkImageView view;
    private ScriptObject emitter;
    private ElementInfo holder;

    /**
     * The holder is read from the view once here and becomes the dataset of every event this
     * object sends.
     */
    public ImageLoadStatus(NetworkImageView imageView, ScriptObject emitter) {
        this.view = imageView;
        this.emitter = emitter;
        this.holder = ViewUtils.getViewState(imageView);
    }

    public void setFailed(boolean isFailed) {
        this.failed = isFailed;
        if (!notified && view.getLoadState() == NetworkImageView.LOAD_STATE_FAILED) {
            notifyFailed();
        }
    }

    public void setLoaded(boolean isLoaded) {
        this.loaded = isLoaded;
        if (!notified && view.getLoadState() == NetworkImageView.LOAD_STATE_LOADED) {
            Drawable drawable = view.getDrawable();
            // If there is no drawable, the reported size is 0x0; a size is converted as on a load.
            notifyLoaded(drawable != null ? StyleResolver.convertInt(drawable.getIntrinsicWidth()) : 0,
                    drawable != null ? StyleResolver.convertInt(drawable.getIntrinsicHeight()) : 0);
        }
    }

    public void notifyLoaded(int w, int h) {
        if (loaded) {
            dispatchEvent(true, w, h);
        }
    }

    public void notifyFailed() {
        if (failed) {
            dispatchEvent(false, 0, 0);
        }
    }

    private void dispatchEvent(boolean isSuccess, int w, int h) {
        // This is set before the emitter check, so a missing emitter still counts as notified and
        // blocks the late paths in setLoaded and setFailed.
        notified = true;
        if (emitter == null) {
            return;
        }
        EventData detail = new EventData();
        detail.setDataset(this.holder);
        detail.put("width", w);
        detail.put("height", h);
        // The index key is added only when the view has one; width and height are always present
        // and are 0 for errors.
        final Integer index = ViewUtils.getViewIndex(this.view);
        if (index != null) {
            detail.put("index", index);
        }
        emitter.fireEvent(isSuccess ? "load" : "error", detail);
    }
}

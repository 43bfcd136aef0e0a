/*
 * Ties a request key and its callback to the loader's shared list of in-flight requests.
 * Delivering a result converts it to a Drawable, removes this entry from the list and calls the
 * callback; a failed conversion or an error removes the entry and reports failure. Equality uses
 * the callback and key, so list removal treats two requests for the same key and callback as the
 * same entry.
 */
package com.evdavex.stable.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.image2.DrawableCompatHelper;
import com.evdavex.stable.image2.ImageError;
import com.evdavex.stable.image2.ImageResult;

import java.util.List;

class PendingRequest {
	private final Resources resources;
	private final List<Object> pendingRequests;
	private final String key;
	private final ImageLoader.ImageCallback callback;
	
	PendingRequest(Resources resources, List<Object> requests, String key, ImageLoader.ImageCallback callback) {
		this.resources = resources;
		this.pendingRequests = requests;
		this.key = key;
		this.callback = callback;
	}
	
	public void deliverResult(ImageResult result) {
		// A result that cannot become a Drawable is handled as an error.
		Drawable drawable = DrawableCompatHelper.toDrawable(result, key, resources);
		if (drawable != null) {
			// The entry leaves the list before the callback runs, so a callback that starts a new
			// load sees the list without it.
			pendingRequests.remove(this);
			callback.onResourceReady(drawable);
		} else {
			deliverError(null);
		}
    }
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PendingRequest that = (PendingRequest) o;
        // Both callback and key must be non-null here, or equals and hashCode throw
        // NullPointerException.
        return callback.equals(that.callback) 
                && key.equals(that.key);
    }
	
	@Override
    public int hashCode() {
        int result = callback.hashCode();
        result = 31 * result + key.hashCode();
        return result;
    }
	
	public void deliverError(ImageError error) {
		pendingRequests.remove(this);
		// The callback always gets a null Drawable; the ImageError is not passed on.
		callback.onLoadFailed(null);
	}
}

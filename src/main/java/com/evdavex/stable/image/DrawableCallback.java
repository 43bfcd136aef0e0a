package com.evdavex.stable.image;

import android.graphics.drawable.Drawable;

/**
 * An image callback that only wants the loaded drawable; failures are dropped.
 */
public abstract class DrawableCallback implements ImageLoader.ImageCallback {

	public abstract void onLoaded(Drawable drawable);

	@Override
	public final void onResourceReady(Drawable drawable) {
		onLoaded(drawable);
	}

	@Override
	public void onLoadFailed(Drawable drawable) {
	}
}

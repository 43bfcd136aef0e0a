/*
 * An image callback bound to one view: the constructor stores the load's key on the view under a
 * resource-id tag, and results are shown only while that tag still matches. A later ViewTarget on
 * the same view overwrites the tag, so replies to the earlier load are ignored; subclasses draw
 * through showResource and showFailed.
 */
package com.evdavex.stable.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pfl.nexparcel.R;

public class ViewTarget<T extends View> implements ImageLoader.ImageCallback {
	private final T view;
	private final String tag;
	
	public ViewTarget(T imageView, String key) {
		this.view = imageView;
		this.tag = key;
		applyTag();
	}
	
	@Override
	public void onLoadFailed(Drawable error) {
		if(matchesTag()) {
			showFailed(view, error);
		}
	}
	
	@Override
	public void onResourceReady(Drawable resource) {
		if(matchesTag()) {
			showResource(view, resource);
		}
	}
	
	protected void showFailed(T view, Drawable error) {
		
	}
	
	protected void showResource(T view, Drawable resource) {
		throw null;
	}
	
	private void applyTag() {
		view.setTag(R.color.primary_text_default_material_dark, tag);
	}
	
	private boolean matchesTag() {
		Object tag = view.getTag(R.color.primary_text_default_material_dark);
		// Matches when either side is null or the keys are equal, e.g. key "a" against a view now
		// tagged "b" is ignored.
		return tag == null || this.tag == null || this.tag.equals(tag);
	}
}

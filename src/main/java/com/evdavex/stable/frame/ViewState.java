package com.evdavex.stable.frame;

import com.evdavex.stable.animation2.AnimationFactory;
import com.evdavex.stable.prefs.CompatFlags;

public class ViewState {
	public int status, index;
	public long duration;
	private boolean locked;
	public void setLocked(boolean val) {
		this.locked = val;
	}
	public boolean isLocked() {
		return this.locked;
	}
	public boolean isUnset() {
		return this.status == -1;
	}
	public void applyDefaults() {
		if (CompatFlags.isForced()) {
			this.status = 2;
			this.index = 0;
			this.duration = 200;
		} else {
			this.status = 0;
			this.index = 0;
			this.duration = 300;
		}
	}
	public void reset() {
		this.status = -1;
		this.index = -1;
		this.duration = 300;
	}
	public ViewState mergeWith(ViewState state) {
		boolean useIncoming = state != null && state.isLocked();
		int mergedStatus = this.status;
		int mergedIndex = AnimationFactory.resolveStyle(this.index, -1);
		long mergedDuration = this.duration;
		if (useIncoming) {
			mergedStatus = state.status;
			mergedIndex = state.index;
			mergedDuration = state.duration;
		}
		return create(mergedStatus, mergedIndex, mergedDuration);
	}
	public static ViewState createReset() {
		ViewState state = new ViewState();
		state.reset();
		return state;
	}
	public static ViewState createDefault() {
		ViewState state = new ViewState();
		state.applyDefaults();
		return state;
	}
	public static ViewState create(int status, int index, long duration) {
		ViewState state = new ViewState();
		state.status = status;
		state.index = index;
		state.duration = duration;
		return state;
	}
}

/*
 * Accumulates top and bottom inset amounts and subtracts them from a view's margins. For example,
 * addBottomInset(10) then reduceBottomInset(4) leaves 6, and applyMargins then turns a
 * bottomMargin of 20 into 14.
 */
package com.evdavex.stable.navigation;

import android.view.ViewGroup;

public class MarginInsets {
	private int topInset = 0;
	private int bottomInset = 0;

	public void reduceBottomInset(int margin) {
		this.bottomInset -= margin;
	}

	public void addBottomInset(int margin) {
		this.bottomInset += margin;
	}

	public void reduceTopInset(int margin) {
		this.topInset -= margin;
	}

	public void addTopInset(int margin) {
		this.topInset += margin;
	}

	public void applyAndReset(ViewGroup.MarginLayoutParams lp) {
		this.applyMargins(lp);
		this.reset();
	}

	public void applyMargins(ViewGroup.MarginLayoutParams lp) {
		// A total of zero or below leaves that margin unchanged.
		if(this.topInset > 0) {
			lp.topMargin -= this.topInset;
		}

		if(this.bottomInset > 0) {
			lp.bottomMargin -= this.bottomInset;
		}

	}

	public void reset() {
		this.topInset = 0;
		this.bottomInset = 0;
	}
}

/*
 * LinearLayout base for tab bars that routes child clicks to one of two listeners and keeps a
 * hidden flag. A click from a view whose id is doubleTapId, and which DoubleTapGuard reports as a
 * quick second tap, goes to the tab listener. Every other click goes to the item listener together
 * with the view's tag.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.animation2.IdGenerator;
import com.evdavex.stable.frame.AppEnv;

public class BaseTabBar extends LinearLayout implements View.OnClickListener {
	public static final int baseId = IdGenerator.generateId();
	public static final int doubleTapId;
	private int viewId;
	private ItemClickListener itemClickListener;
	private TabClickListener tabClickListener;
	private boolean hidden;

	public BaseTabBar(Context context) {
		super(context);
		// getId is overridden to return this value instead of any id given through setId.
		this.viewId = ViewIds.obtain(this);
	}

	public static final int toPixels(int dps) {
		return AppEnv.pxToDp(dps);
	}

	/**
	 * Returns whether a tab listener was present to take the click.
	 */
	public boolean dispatchItemClick(View itemView) {
		if(this.tabClickListener != null) {
			this.tabClickListener.onTabClick(itemView.getId(), itemView);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getId() {
		return this.viewId;
	}

	@Override
	public void onClick(View v) {
		int sourceId = v.getId();
		// A doubleTapId click that is not a double tap falls to the item-listener branch; with no
		// item listener it is dropped.
		if(sourceId == doubleTapId && DoubleTapGuard.isDoubleTap(v)) {
			this.dispatchItemClick(v);
		} else if(this.itemClickListener != null) {
			this.itemClickListener.onItemClick(sourceId, v.getTag());
		}

	}

	public final void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public final void setTabClickListener(TabClickListener listener) {
		this.tabClickListener = listener;
	}

	public final void setHidden(boolean hide) {
		this.hidden = hide;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Here the animation flag is ignored and only the hidden state is recorded; TabBarView
	 * overrides this to animate.
	 */
	public void setHidden(boolean hide, boolean animation) {
		this.setHidden(hide);
	}

	public static final int dpToPx(int dpValue) {
		return AppEnv.dpToPx(dpValue);
	}

	static {
		doubleTapId = IdGenerator.generateId();
	}
}

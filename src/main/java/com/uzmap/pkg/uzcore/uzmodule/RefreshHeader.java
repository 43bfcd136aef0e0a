package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

/**
 * The header a window or frame shows while it is pulled down to refresh. The engine has a default
 * one; modules may register others by name (customRefreshHeader).
 */
public abstract class RefreshHeader {

	public boolean isDefault() {
		return false;
	}

	public abstract View onCreateView(Context context);

	public void onDestroyView() {
	}

	/** How far the header must be pulled to refresh, in px. */
	public abstract int getRefreshingThreshold(Context context);

	public abstract int getViewHeight(Context context);

	public abstract void onSetVisibility(int visibility);

	/** 0 pulling, 1 past the threshold. */
	public abstract void onStateChange(int state);

	public abstract void onScrollY(int scrollY);

	public abstract void onRefresh();

	public abstract void onForceRefresh();

	public abstract void onRelease();

	/** api.setRefreshHeaderInfo: texts, colours and images of the header. */
	public abstract void onSetRefreshInfo(UZModuleContext moduleContext);
}

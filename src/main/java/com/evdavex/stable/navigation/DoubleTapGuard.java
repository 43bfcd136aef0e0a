/*
 * Detects a second tap on the same view id within the system double-tap timeout, using static
 * fields shared by every caller. Also reports whether any descendant of a group returns true from
 * onScrollToTop.
 */
package com.evdavex.stable.navigation;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evdavex.stable.listener.ScrollViewListener;

// 双击检测工具
public class DoubleTapGuard {
	 static final int doubleTapTimeout;
	 static int lastTappedId;
	 static long lastTapTime;

	/**
	 * Always records this tap as the latest, so a third quick tap on the same id counts as a
	 * double tap again; a tap on a different id starts a new pair.
	 */
	public static boolean isDoubleTap(View view) {
		int previousId = lastTappedId;
		long previousTime = lastTapTime;
		int currentId = view.getId();
		long currentTime = SystemClock.elapsedRealtime();
		lastTappedId = currentId;
		lastTapTime = currentTime;
		return previousId == currentId && currentTime - previousTime < (long)doubleTapTimeout;
	}

	private static boolean isCheckedView(View view) {
		return view instanceof ScrollViewListener ? ((ScrollViewListener)view).onScrollToTop() : false;
	}

	public static boolean hasCheckedChild(ViewGroup parent) {
		// A one-element array lets the anonymous matcher set the result, because captured locals
		// must be effectively final.
		final Boolean[] hasChecked = new Boolean[]{Boolean.FALSE};
		ViewFinder.ViewMatcher matcher = new ViewFinder.ViewMatcher() {
			@Override
			public boolean isMatch(View view) {
				if(DoubleTapGuard.isCheckedView(view)) {
					hasChecked[0] = Boolean.TRUE;
					return true;
				} else {
					return false;
				}
			}
		};
		ViewFinder.searchChildren(parent, matcher);
		return hasChecked[0].booleanValue();
	}

	static {
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		lastTappedId = -1;
		lastTapTime = SystemClock.elapsedRealtime();
	}
}

package com.uzmap.pkg.uzcore;

import android.view.KeyEvent;

/**
 * Which keys a page gets: the system keys stay with the activity.
 */
public final class KeyDispatch {

	public enum NavigationAction {
		LONG_PRESS, BACK
	}

	private KeyDispatch() {
	}

	public static boolean isSystemKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_POWER:
			return true;
		}
		return false;
	}
}

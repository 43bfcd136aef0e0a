package com.evdavex.stable.device;

import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import java.util.Hashtable;

public class SoftInputHelper {
	private static SoftInputHelper instance;
	private InputMethodManager inputMethodManager;
	private Context context;

	private SoftInputHelper(Context context) {
		this.context = context;
		inputMethodManager = SystemServices.getInputMethodManager(context);
	}

	public static final SoftInputHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SoftInputHelper(context);
		}

		return instance;
	}

	/**
	 * Open soft keyboard
	 */
	public void showKeyboard(View input) {
		try {
			inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Close soft keyboard
	 */
	public void hideKeyboard(View input) {
		try {

			if (input != null && inputMethodManager != null) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final static Hashtable<String, Integer> MODES = new Hashtable<String, Integer>();
	static {
		MODES.put("auto", LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		MODES.put("resize", LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		MODES.put("pan", LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public static int parseSoftInputMode(String value) {
		Integer mode = MODES.get(value.toLowerCase());
		if (mode == null) {
			return -1;
		}

		return mode.intValue();
	}
}

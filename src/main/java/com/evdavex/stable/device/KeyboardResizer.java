package com.evdavex.stable.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.util.CacheKeys;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class KeyboardResizer implements OnGlobalLayoutListener {
	private static Hashtable<String, KeyboardResizer> instances = new Hashtable<String, KeyboardResizer>();

	private int navigationBarHeight;
	private boolean resizeEnabled;

	private View contentView;
	private InputMethodManager inputMethodManager;
	private List<OnHeightChangeListener> listeners;

	private LayoutParams layoutParams;

	private int lastOffset;
	private int lastVisibleBottom;
	private int originalHeight;

	private KeyboardResizer(FrameLayout layout) {
		contentView = layout.getChildAt(0);

		try {
			layoutParams = (LayoutParams) contentView.getLayoutParams();
			originalHeight = layoutParams.height;

			inputMethodManager = SystemServices.getInputMethodManager(contentView.getContext());
		} catch (Exception ex) {
			// if any problem happens when initialize some fields, this
			// KeyboardResizer
			// could not be used.
			ex.printStackTrace();
			return;
		}

		listeners = new ArrayList<OnHeightChangeListener>();

		ViewTreeObserver vo = contentView.getViewTreeObserver();
		vo.addOnGlobalLayoutListener(this);
	}

	public static void attach(Activity activity) {
		String key = keyOf(activity);
		if (instances.containsKey(key)) {
			KeyboardResizer kr = instances.get(key);

			// already attached, enable resizing and return.
			if (kr.isAttachedTo(activity)) {
				kr.resizeEnabled = true;
				return;
			}

			// disable current resizer.
			detach(activity);
		}

		// create a new resizer, but creation may fail.
		KeyboardResizer kr = createFor(activity);
		if (kr != null) {
			kr.resizeEnabled = true;
			instances.put(key, kr);
		} else {
			return;
		}
	}

	public static void addListener(Context context, OnHeightChangeListener listener) {
		if (listener == null) {
			return;
		}

		OnHeightChangeListener instance = listener;

		String key = keyOf(context);

		KeyboardResizer kr = instances.get(key);
		if (kr == null) {
			kr = createFor(context);
			if (kr != null) {
				instances.put(key, kr);
			}
		}

		// if no any KeyboardResizer could be created.
		if (kr == null) {
			return;
		}

		if (!kr.listeners.contains(instance)) {
			kr.listeners.add(instance);
		}
	}

	public static void removeListener(Context context, OnHeightChangeListener listener) {
		if (listener == null) {
			return;
		}

		KeyboardResizer kr = instances.get(keyOf(context));
		if (kr != null) {
			kr.listeners.remove(listener);
		}
	}

	public static void detach(Activity activity) {
		String key = keyOf(activity);
		KeyboardResizer kr = instances.remove(key);
		if (kr != null) {
			kr.release();
		}
	}

	@Override
	public void onGlobalLayout() {
		updateLayout();
	}

	private int getVisibleBottom() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}

	private void updateLayout() {
		final int currentVisibleBottom = this.getVisibleBottom();

		if (lastVisibleBottom == currentVisibleBottom) {
			// no any change.
			return;
		}

		final View rootView = contentView.getRootView();
		final int rootHeight = rootView.getHeight();

		int heightDifference = rootHeight - currentVisibleBottom;

		if (resizeEnabled) {
			if (heightDifference > rootHeight / 4) {
				layoutParams.height = rootHeight - heightDifference;
			} else {
				layoutParams.height = originalHeight;
			}
			contentView.requestLayout();
		}

		lastVisibleBottom = currentVisibleBottom;
		notifyOffset(heightDifference);
	}

	public boolean isAttachedTo(Activity activity) {
		FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
		if (layout != null && this.contentView == layout.getChildAt(0)) {
			return true;
		} else {
			return false;
		}
	}

	private static KeyboardResizer createFor(Context uiContext) {
		Context context = uiContext;
		Activity activity = ActivityUtil.getActivity(context);
		if (activity == null) {
			return null;
		}

		FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
		if (layout == null || layout.getChildCount() == 0) {
			return null;
		}

		KeyboardResizer kr = null;
		kr = new KeyboardResizer(layout);
		kr.navigationBarHeight = WindowUtils.getNavigationBarHeight(context);

		return kr;
	}

	public void release() {
		listeners = null;
		if (contentView != null) {
			if (resizeEnabled) {
				layoutParams.height = originalHeight;
				contentView.requestLayout();
			}

			ViewTreeObserver vo = contentView.getViewTreeObserver();
			vo.removeOnGlobalLayoutListener(this);
		}
	}

	private void notifyOffset(int offset) {
		offset = offset - navigationBarHeight;
		if (offset < 0) {
			offset = 0;
		}

		if (offset != lastOffset) {
			lastOffset = offset;

			View view = contentView.findFocus();
			if (view == null) {
				return;
			}

			if (!inputMethodManager.isActive(view)) {
				return;
			}

			for (OnHeightChangeListener listener : this.listeners) {
				listener.onHeightChanged(view, offset);
			}
		}
	}

	private static String keyOf(Object context) {
		return CacheKeys.objectHexHash(context);
	}

	public interface OnHeightChangeListener {
		void onHeightChanged(View triggerView, int keyboardHeight);
	}
}

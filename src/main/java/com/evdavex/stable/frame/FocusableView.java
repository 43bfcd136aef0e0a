package com.evdavex.stable.frame;

/**
 * A page view that can take the input focus.
 */
public interface FocusableView {

	boolean isFocused();

	boolean requestFocus();
}

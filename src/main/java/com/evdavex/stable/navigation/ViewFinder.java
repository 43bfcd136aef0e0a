package com.evdavex.stable.navigation;

import android.view.View;
import android.view.ViewGroup;

/**
 * Depth-first, pre-order search: a parent is tested before its children, and children are visited
 * in index order.
 */
public class ViewFinder {

	/**
	 * Abstract class for defining view matching conditions.
	 */
	public static abstract class ViewMatcher extends ViewFinder {

		/**
		 * Determines whether the given view matches a specific condition.
		 * 
		 * @param view
		 *            The view to check.
		 * @return True if the view matches the condition, false otherwise.
		 */
		public abstract boolean isMatch(View view);

		protected boolean matchView(View view) {
			return isMatch(view);
		}
	}

	/**
	 * Searches the view hierarchy starting from the given view using the
	 * provided matcher.
	 * 
	 * @param view
	 *            The starting view for the search. Can be null.
	 * @param matcher
	 *            The matcher to determine if a view meets the desired condition.
	 * @return True if a matching view is found in the view hierarchy,
	 *         otherwise false. If the start view is null, also false.
	 */
	public static boolean findMatch(View view, ViewMatcher matcher) {
		if (view == null)
			return false;

		// Check the current view
		if (matcher.matchView(view))
			return true;

		// If the view is a ViewGroup, recursively search its children
		if (view instanceof ViewGroup) {
			// A ViewGroup that matches returns before its children are visited.
			return searchChildren((ViewGroup) view, matcher);
		}

		return false;
	}

	/**
	 * Recursively searches all children of a ViewGroup.
	 * 
	 * @param viewGroup
	 *            The ViewGroup whose children are to be searched.
	 * @param matcher
	 *            The matcher used to check each child.
	 * @return True if a matching child is found, otherwise false.
	 */
	static boolean searchChildren(ViewGroup viewGroup, ViewMatcher matcher) {
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			// Returns at the first match, so the rest of the subtree is not visited.
			if (findMatch(child, matcher)) {
				return true;
			}
		}
		return false;
	}
}

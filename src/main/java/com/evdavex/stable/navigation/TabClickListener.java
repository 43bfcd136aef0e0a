package com.evdavex.stable.navigation;

import android.view.View;

/**
 * Told of a double tap on the view of a bar that scrolls the page back to the top.
 */
public interface TabClickListener {

	void onTabClick(int id, View view);
}

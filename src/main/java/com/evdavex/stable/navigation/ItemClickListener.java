package com.evdavex.stable.navigation;

/**
 * Told of a click on a button of a bar: its id and the tag of its view.
 */
public interface ItemClickListener {

	void onItemClick(int id, Object tag);
}

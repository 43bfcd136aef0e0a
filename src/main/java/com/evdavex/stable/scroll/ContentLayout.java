package com.evdavex.stable.scroll;

import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.ModuleContext;

/**
 * The single flex child of a scroller that holds all the children of a scroll-view.
 */
class ContentLayout extends FlexContainer {

	ContentLayout(ModuleContext host) {
		super(host);
	}

	/**
	 * The layout direction of the content, as View.setLayoutDirection takes it (2 inherits it from
	 * the scroll-view).
	 */
	void setDirection(int direction) {
		setLayoutDirection(direction);
	}
}

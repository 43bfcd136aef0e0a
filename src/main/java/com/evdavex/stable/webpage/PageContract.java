package com.evdavex.stable.webpage;

import com.evdavex.stable.module.NodeEvent;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * What a page's container does for the page: pull-to-refresh and touch requests.
 */
public interface PageContract {

	/** The page wants the touches (a child scrolls): pulling stops. */
	void onChildRequest();

	void onChildCancel();

	/** api.setRefreshHeaderInfo: the header's texts and colours. */
	void onNodeEvent(NodeEvent event, boolean isShow);

	/** Turns pull-to-refresh on with the call that is told each refresh. */
	void applyModuleContext(UZModuleContext moduleContext, boolean create);

	void startRefresh();

	void stopRefresh();

	void resetState();
}

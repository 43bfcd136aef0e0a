package com.evdavex.stable.navigation;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The back button of a navigation bar, when it has an icon of its own.
 */
public class BackButtonConfig extends NavButtonConfig {

	public BackButtonConfig(UZModuleContext context) {
		super(context);
	}
}

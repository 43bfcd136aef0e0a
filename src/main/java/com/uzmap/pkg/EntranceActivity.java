package com.uzmap.pkg;

import android.os.Bundle;

import com.evdavex.stable.config2.ConfigCallback;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.splash.PrivacyDialog;
import com.evdavex.stable.splash.SplashController;
import com.evdavex.stable.webclient.ErrorPageHtml;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.c;

/**
 * The app's launcher: starts the engine, shows the splash screen (and the privacy terms until
 * they are agreed to), then opens the start page that config.xml names in the root window.
 */
public class EntranceActivity extends UZAppActivity {
	private SplashController splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final WebviewManager manager = WebviewManager.initialize(getApplicationContext());
		manager.initWithContext(getApplicationContext());
		super.onCreate(savedInstanceState);
		splash = new SplashController(this);
		splash.showSplash(true);
		PrivacyDialog.showIfNeeded(this);
		manager.loadConfig(new ConfigCallback() {
			@Override
			public void onConfigLoaded(boolean ok, ConfigInfo info, String message) {
				if (isFinishing()) {
					return;
				}
				if (!ok || info == null) {
					info = ConfigInfo.forPage("data:" + ErrorPageHtml.buildBlankPage(message));
				}
				getCore().start(info);
				manager.runStartup();
			}
		});
	}

	@Override
	protected void onPageLoaded(c window) {
		if (splash != null && b.ROOT.equals(window.g())) {
			splash.dismissSplash(false, null);
		}
	}
}

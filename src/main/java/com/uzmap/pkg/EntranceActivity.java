package com.uzmap.pkg;

import android.app.Activity;
import android.os.Bundle;

import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.config2.ConfigCallback;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.debug.DebugFloatView;
import com.evdavex.stable.device4.SmartUpdateHandler;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.splash.PrivacyDialog;
import com.evdavex.stable.splash.SplashController;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.webclient.ErrorPageHtml;
import com.evdavex.stable.widget.PatchListener;
import com.evdavex.stable.widget.WidgetManager;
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
		// a loader build syncs its widget from the WiFi debug tool: the floating debug button
		if (AppConfig.isLoader()) {
			DebugFloatView.getInstance(this).addToWindow();
		}
		SmartUpdateHandler updates = new SmartUpdateHandler(new SmartUpdateHandler.Host() {
			@Override
			public Activity getActivity() {
				return EntranceActivity.this;
			}

			@Override
			public boolean requestRebootApp() {
				getCore().g("");
				return true;
			}

			@Override
			public boolean requestFinishApp(boolean quit) {
				finish();
				return true;
			}

			@Override
			public boolean isFromNativeSDK() {
				return false;
			}

			@Override
			public void onSmartUpdateFinish(boolean success, WidgetPackage wp) {
				Logger.logInfo("smart update " + (success ? "installed" : "failed"));
			}
		});
		manager.addNetworkListener(updates);
		manager.addRequestListener(updates);
		// The widget's files go from the APK to the data directory first (after an app update);
		// the config is read once they are in place.
		boolean ready = WidgetManager.checkAndRecover(new PatchListener() {
			@Override
			public void onComplete(boolean success, String message) {
				MainThread.postToMain(new Runnable() {
					@Override
					public void run() {
						loadConfig(manager);
					}
				});
			}
		});
		if (ready || !WidgetManager.isBusy()) {
			loadConfig(manager);
		}
	}

	private void loadConfig(final WebviewManager manager) {
		if (getCore().isStarted()) {
			return;
		}
		manager.loadConfig(new ConfigCallback() {
			@Override
			public void onConfigLoaded(boolean ok, ConfigInfo info, String message) {
				if (isFinishing() || getCore().isStarted()) {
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
		if (splash != null && (window == null || b.ROOT.equals(window.g()))) {
			splash.dismissSplash(false, null);
		}
	}
}

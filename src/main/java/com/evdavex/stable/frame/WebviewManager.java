package com.evdavex.stable.frame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.uzcore.UZPlatformBridge;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.List;

import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.config.ConfigRuntime;
import com.evdavex.stable.config2.ConfigCallback;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.config2.ConfigReader;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.ActivityMonitor;
import com.evdavex.stable.device4.SdkBootstrap;
import com.evdavex.stable.device4.SdkConfig;
import com.evdavex.stable.device4.SdkCore;
import com.evdavex.stable.images.CookieBridge;
import com.evdavex.stable.log.LogBackends;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.resource.KeyConfig;
import com.evdavex.stable.splash.PrivacyDialog;
import com.evdavex.stable.ui.UiResources;
import com.evdavex.stable.update2.DataHandler;
import com.evdavex.stable.update2.EventHandler;
import com.evdavex.stable.util.AppUtils;
import com.evdavex.stable.webclient.ErrorPageHtml;
import com.evdavex.stable.webframe.SdkLauncher;
import com.evdavex.stable.webview.WebViewHelper;
import com.evdavex.stable.widget.WidgetManager;

public class WebviewManager {
	private KeyConfig securityStore;
	private ConfigInfo loadedConfig;
	private ConfigInfo currentConfig;
	private com.uzmap.pkg.uzcore.uzmodule.c moduleManager;
	private UZPlatformBridge platformBridge;
	private SdkCore configLoader;
	private Context appContext;
	private boolean initialized;
	private static WebviewManager instance;
	private static boolean isMainProcess = true;

	private AppUtils.ProcessInfo settingsStore;

	private WebviewManager(Context context) {
		appContext = context;
		AppContext.getInstance(context);
	}

	private List<ApplicationDelegate> delegates;

	public static WebviewManager requireInstance() {
		if (instance == null) {
			throw new IllegalAccessError("SuperWebview do not initialize.");
		}
		return instance;
	}

	public static WebviewManager peekInstance() {
		return instance;
	}

	private SdkCore getConfigLoader() {
		if (configLoader == null) {
			configLoader = SdkCore.getInstance(appContext, new ConfigProvider());
		}
		return configLoader;
	}

	private AppUtils.ProcessInfo getSettingsStore() {
		if (settingsStore == null) {
			settingsStore = AppUtils.getProcessInfo(appContext);
		}
		return settingsStore;
	}

	private void initModules() {
		SdkBootstrap.init(appContext, getSettingsStore());
		AppEnv.getInstance(appContext);
		WidgetManager.init(appContext);
		APIEventCenter.init(appContext);
		SdkLauncher.initialize(appContext);
		UiResources.init(appContext);
		if (getSettingsStore().isMainProcess()) {
			ActivityMonitor.getInstance().init(appContext);
			platformBridge = UZPlatformBridge.a(appContext);
			platformBridge.b();
		}

		if (!getSettingsStore().isMainProcess()) {
			WebViewHelper.applyDataDirectorySuffix(appContext);
		}
	}

	private void initModuleManager() {
		if (moduleManager != null) {
			return;
		}
		moduleManager = ResourceLoader.loadModuleConfig(appContext);
	}

	private void initSecurityStore() {
		if (securityStore != null) {
			return;
		}
		securityStore = ResourceLoader.loadSecKeystore(appContext);
	}


	public final void addBridgeListener(BridgeListener listener) {
		registerBridgeListener(listener);
	}


	public final void attachContextIfNeeded(Context context) {
		if (getSettingsStore().isSubProcess())
			return;
		dispatchAttachBaseContext(context);
	}

	public final void initWithContext(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		appContext = context;
		AppContext.requireInstance().attachContext(context);
		if (getSettingsStore().isSubProcess())
			return;
		LogBackends.init(context);
		ConfigRuntime.init();
		isMainProcess = com.uzmap.pkg.uzcore.external.a.d(context);
		initModules();
		ConfigInfo info = resolveConfig();
		info.prepare(context);
		dispatchApplicationCreate(appContext);
	}

	public boolean isOfflineReady() {
		return AppEnv.peekInstance().isDefaultVersion();
	}

	public ConfigInfo getLoadedConfig() {
		return loadedConfig;
	}

	public Context getAppContext() {
		return appContext;
	}

	public final String getPlatformName() {
		if (platformBridge == null) {
			return "unknown";
		}
		return platformBridge.c();
	}


	public final com.uzmap.pkg.uzcore.uzmodule.c getModuleManager() {
		if (moduleManager == null) {
			initModuleManager();
		}
		return moduleManager;
	}

	public final String getPlatformVersion() {
		if (platformBridge == null) {
			return "unknown";
		}
		return platformBridge.d();
	}


	public final KeyConfig getSecurityStore() {
		if (AppConfig.isLoader()) {
			return KeyConfig.forName(currentConfig.widgetPath);
		}
		if (securityStore == null) {
			initSecurityStore();
		}
		return securityStore;
	}

	public final void destroy() {
		if (platformBridge != null) {
			platformBridge.a();
			platformBridge = null;
		}
		if (getConfigLoader() != null)
			getConfigLoader().onAppFinish();
		MainThread.clearHandler();

		CookieBridge.getInstance().stopSync();
	}

	public final void onPause() {
		if (getConfigLoader() != null)
			getConfigLoader().onAppPause();
	}

	public final void onResume() {
		if (getConfigLoader() != null)
			getConfigLoader().onAppResume();
	}

	public final void onStop() {
		if (getConfigLoader() != null)
			getConfigLoader().sendStartupReport();
	}

	public void clearCurrentConfig() {
		currentConfig = null;
	}

	public boolean isRunningOnline() {
		if (AppConfig.isLoader()) {
			return false;
		}
		if (AppEnv.peekInstance().isDefaultVersion()) {
			return true;
		}
		return false;
	}

	public final void runStartup() {
		if (PrivacyDialog.canSkipPrivacy() && getConfigLoader() != null) {
			Logger.logWarn("sw startupProcess.");
			getConfigLoader().startReports();
		}
	}

	public static WebviewManager initialize(Context context) {
		if (instance == null) {
			instance = new WebviewManager(context);
		}
		return instance;
	}

	public boolean isAppAvailable() {
		if (AvailabilityCheck.passes())
			return true;
		return com.uzmap.pkg.uzcore.uzmodule.c.a();
	}

	public final void loadConfig(ConfigCallback callback) {
		if (currentConfig == null || currentConfig.getEntry() == null) {
			Thread task = new ConfigParserThread(callback);
			task.start();
		} else
			callback.onConfigLoaded(true, currentConfig, null);
	}

	public void addNetworkListener(EventHandler handler) {
		if (getConfigLoader() != null) {
			getConfigLoader().addEventHandler(handler);
		}
	}

	public void addRequestListener(DataHandler listener) {
		if (getConfigLoader() != null) {
			getConfigLoader().addDataHandler(listener);
		}
	}

	private class ConfigParserThread extends Thread {

		final ConfigCallback callback;

		public ConfigParserThread(ConfigCallback apiCallback) {

			super("Nova-doConfigParser");
			callback = apiCallback;
		}

		private void parseConfig() {
			ConfigInfo info = resolveConfig();
			boolean success = false;
			ConfigInfo result = null;
			String message = null;
			if (info == null || info.getEntry() == null) {
				if (loadedConfig != null && AppConfig.isLoader()) {
					message = LocaleStrings.buildDebugPathMessage(loadedConfig.widgetPath);
				} else {
					message = isMainProcess ? LocaleStrings.manifestLoadFailed
							: LocaleStrings.signatureTampered;
				}

			} else {
				success = true;
				result = info;
			}
			if (callback != null) {
				final boolean tempVal = success;
				final ConfigInfo tempPlat = result;
				final String tempMsg = message;
				MainThread.postToMain(new Runnable() {
					@Override
					public void run() {
						callback.onConfigLoaded(tempVal, tempPlat, tempMsg);
					}
				});
			}
		}

		@Override
		public void run() {
			parseConfig();
		}
	};

	private ConfigInfo resolveConfig() {
		boolean smode = AppConfig.isSmodeEnabled();
		ConfigInfo info = ConfigReader.readConfig(smode);
		if (info == null) {
			// the error page config is returned without becoming the current config
			return ConfigInfo
					.forPage("data:"
							+ ErrorPageHtml.buildBlankPage(LocaleStrings.manifestLoadFailed));
		} else {
			loadedConfig = info;
			initModuleManager();
			if (AppConfig.isLoader()) {
				ConfigInfo other = ConfigReader.readConfigAt(info.widgetPath,
						false);
				if (other != null) {
					other.widgetPath = info.widgetPath;
					info = other;
				} else {
					boolean readyExt = PermissionManager
							.hasStoragePermissions(appContext);
					info.setPage("data:"
							+ ErrorPageHtml.buildHintPage(info.widgetPath, true, readyExt));
				}
				currentConfig = info;
				return info;
			}
			if (info != null && WidgetManager.isPackageReady()) {
				// the installed package (patches included) runs from the widget folder of the data directory
				String uri = "file://" + WidgetManager.getWidgetDir();
				ConfigInfo newInfo = ConfigReader.readPackageConfig(
						smode);
				if (newInfo != null) {
					newInfo.smode = info.smode = smode;
					newInfo.widgetPath = uri;
					info = newInfo;
				}
			}
		}
		currentConfig = info;
		return info;

	}

	public final void setVisible(boolean visible) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.a(visible);
	}


	public ConfigInfo getCurrentConfig() {
		return currentConfig;
	}

	private void ensureDelegates() {
		if (delegates == null) {

			delegates = getModuleManager().c();
		}
	}

	public final void onActivityFinished(Activity activity) {
		ensureDelegates();
		AppInfo info = currentConfig != null ? currentConfig.toAppInfo()
				: null;
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.onActivityFinish(activity);
			pd.onActivityFinish(activity, info);
		}
	}

	public final void onActivityPaused(Activity activity) {
		ensureDelegates();
		AppInfo info = currentConfig != null ? currentConfig.toAppInfo()
				: null;
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.onActivityPause(activity);
			pd.onActivityPause(activity, info);
		}
	}

	public final void onActivityResumed(Activity activity) {
		ensureDelegates();
		AppInfo info = currentConfig != null ? currentConfig.toAppInfo()
				: null;
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.onActivityResume(activity);
			pd.onActivityResume(activity, info);
		}
	}

	public final void onActivityCreated(Activity activity) {
		ensureDelegates();
		AppInfo info = currentConfig != null ? currentConfig.toAppInfo()
				: null;
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.onActivityCreate(activity, info);
		}
	}

	private final void dispatchAttachBaseContext(Context ctx) {
		ensureDelegates();
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.attachBaseContext(ctx);
		}
	}

	public final void dispatchApplicationCreate(Context ctx) {
		ensureDelegates();
		AppInfo info = currentConfig != null ? currentConfig.toAppInfo()
				: null;
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			if (getSettingsStore().isMainProcess()) {
				pd.onApplicationCreate(ctx, info);
			} else if (pd.supportMulti()) {

				pd.onApplicationCreate(ctx, info);
			}

		}
	}

	public final void onConfigurationChanged(Configuration config) {
		ensureDelegates();
		for (ApplicationDelegate delegate : delegates) {
			ApplicationDelegate pd = (ApplicationDelegate) delegate;
			pd.onConfigurationChanged(config);
		}
	}

	public final void addRequestListenerBridge(BridgeListener lis) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.b(lis);
	}

	public final void registerBridgeListener(BridgeListener listener) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.a(listener);
	}

	private class ConfigProvider extends SdkConfig {

		private String getCustomUserAgent() {
			return AppPrefs.getInstance().getPublishHost();
		}

		@Override
		public boolean isTestEnvironment() {
			return isAppAvailable() && !isOfflineReady();
		}

		@Override
		public String getCustomVersion() {
			return AppConfig.getAppId();
		}

		@Override
		public boolean isChannelEnabled() {
			return loadedConfig != null ? loadedConfig.channelEnabled : true;
		}

		@Override
		public boolean isVersionOverridden() {
			return AppConfig.isLoader();
		}

		@Override
		public String getAppKey() {
			return AppConfig.getEffectiveAppId();
		}

		@Override
		public String getAppId() {
			return AppConfig.getLoaderVersion();
		}

		@Override
		public String getAppChannel() {
			String userAgent = getCustomUserAgent();
			if (userAgent != null) {
				return userAgent;
			}
			return AppConfig.getAnalysisHost();
		}

		@Override
		public String getSdkType() {
			return AppConfig.getDescriptor();
		}

		@Override
		public String getBaseUrl() {
			String userAgent = getCustomUserAgent();
			if (userAgent != null) {
				return userAgent;
			}
			return AppConfig.getMamHost();
		}

		@Override
		public boolean isDebugEnabled() {
			return loadedConfig != null ? loadedConfig.debug : false;
		}

	}

}

/*
 * Prepares the shared AppContext. setup builds a FontConfig, marks it encrypted from AppConfig
 * unless running as a loader, stores it, and turns AppContext debug on when the SDK counts as
 * enabled.
 */
package com.evdavex.stable.webframe;

import android.content.Context;

import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.images.FontConfig;

final class SdkBootstrapHelper
{

	static void setup(Context context)
	{
		FontConfig config = new FontConfig(context);
		if (!isLocalMode())
		{
			boolean s = AppConfig.isSmodeEnabled();
			config.setEncrypted(s);
		}
		AppContext.getInstance(context).setConfig(config);
		if (isEnabled())
		{
			setEnabled(true);
		}
	}

	static boolean isLocalMode()
	{
		return AppConfig.isLoader();
	}
	
	public static boolean isEnabled()
	{
		// Enabled in loader mode regardless of AppEnv; otherwise only when AppEnv reports it is
		// installed.
		return SdkBootstrapHelper.isLocalMode() || SdkBootstrapHelper.isReady();
	}

	static void release()
	{
		AppContext context = AppContext.requireInstance();
		context.release();
	}

	static void setEnabled(boolean enable)
	{
		AppContext.setDebug(enable);
	}

	static boolean isReady()
	{
		return AppEnv.peekInstance().isInstalled();
	}
}

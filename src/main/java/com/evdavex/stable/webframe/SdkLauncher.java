/*
 * Guards SdkBootstrapHelper with a static flag, so setup runs once until shutdown and release runs
 * only after a successful setup.
 */
package com.evdavex.stable.webframe;

import android.content.Context;

public class SdkLauncher
{

	private static boolean initialized;

	public static void initialize(Context context)
	{
		if (initialized)
		{
			return;
		}
		SdkBootstrapHelper.setup(context);
		initialized = true;
	}

	public static void shutdown()
	{
		if (initialized)
		{
			SdkBootstrapHelper.release();
			initialized = false;
		}
	}
	
	public static boolean isActive()
	{
		return SdkBootstrapHelper.isEnabled();
	}
}

package com.evdavex.stable.widget2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.pfl.nexparcel.R;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.navigation.ArrowDrawable;

/**
 * The pictures the engine shows of its own: the app's icon, the splash screen and the arrow of
 * the pull-to-refresh header.
 */
public final class ResourceHelper {

	private ResourceHelper() {
	}

	/** The app's icon, or the system's default app icon. */
	public static int getIconResId() {
		Context context = AppContext.getAppContext();
		ApplicationInfo info = context != null ? context.getApplicationInfo() : null;
		return info != null && info.icon != 0 ? info.icon : android.R.drawable.sym_def_app_icon;
	}

	/** The splash screen when the app has no launcher image: its placeholder art. */
	public static Drawable getSplashDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.splash, context.getTheme());
	}

	public static Drawable getPullArrowDrawable(Context context) {
		return ArrowDrawable.create(0xFF6D6D6D, context.getResources());
	}
}

package com.evdavex.stable.screenshot;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.screen.ScreenCaptureHelper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotMonitor implements ScreenshotListener {
	
	/**
	 * The first context given wins; later calls reuse the instance it created.
	 */
	private static ScreenshotMonitor instance;
	/**
	 * Guarded by synchronizing on the list itself in add and remove.
	 */
	private List<ScreenshotListener> listeners = new ArrayList<ScreenshotListener>(); 
	private ScreenshotObserver observer;
	
	private boolean observing;
	
	private Context appContext;
	public ScreenshotMonitor(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public static final void forwardRequest(Activity activity, com.uzmap.pkg.uzcore.a webview, String elementId, String encoding, UZModuleContext moduleContext, String savePath) {
		ScreenCaptureHelper.captureView(activity, webview, elementId, encoding, moduleContext, savePath);
	}
	
	public static final void forwardRequestWithValue(Activity activity, com.uzmap.pkg.uzcore.a webview, String params, float saturation, UZModuleContext moduleContext) {
		ScreenCaptureHelper.applySaturation(activity, webview, params, saturation, moduleContext);
	}
	
	/**
	 * get instance
	 */
	public static ScreenshotMonitor getInstance(Context context) {
		// Not synchronized, so concurrent first calls can create separate instances.
		if(instance == null) {
			instance = new ScreenshotMonitor(context);
		}
		return instance;
	}
	
	/**
	 * start listening
	 */
	private void startObserving() {
		if(observer == null) {
			observer = new ScreenshotObserver(appContext.getContentResolver(), 
					this);
		}
		// Registering twice is harmless because the observer ignores a second register.
		observer.register();
		this.observing = true;
	}
	
	/**
	 * stop listening
	 */
	private void stopObserving() {
		if(observer != null) {
			observer.unregister();
		}
		this.observing = false;
	}
	
	/**
	 * remove listener, stops observing when none is left
	 */
	public final void removeListener(ScreenshotListener l) {
		synchronized (listeners) {
			listeners.remove(l);
			if(listeners.isEmpty()) {
				stopObserving();
			}
		}
	}
	
	/**
	 * @return whether it is observing
	 */
	public final boolean isObserving() {
		return this.observing;
	}
	
	/**
	 * add listener, starts observing if needed
	 */
	public final void addListener(ScreenshotListener l) {
		// Null listeners are ignored; duplicates are added only once.
		if(l == null) {
			return;
		}
		synchronized(listeners) {
			if(!listeners.contains(l)) {
				listeners.add(l);
			}
			// Observing starts with the first listener and stops in removeListener once the list
			// empties.
			if(!isObserving()) {
				startObserving();
			}
		}
	}
	
	/**
	 * 模块内可调用该方法使当前页禁止截屏
	 * @param context Window Context
	 * @param secure 是否安全，true时禁止截屏，false能截屏
	 */
	public static void setSecureWindow(Context context, boolean secure) {
		// Returns quietly when no activity can be found for the context.
		final Activity activity = ActivityUtil.getActivity(context);
		if(activity == null) {
			return;
		}
		// Window flags are changed on the UI thread, since the call may come from another thread.
		Runnable run = new Runnable() {
			public void run() {
				Activity curwin = ActivityUtil.getActivity(activity);
				boolean is_secure = secure;
				Window window = curwin.getWindow();
				if(!is_secure) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}else {
					window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
		};
		ActivityUtil.getActivity(activity).runOnUiThread(run);
	}
	
	@Override
	public void onScreenshot(String path) {
		// Iterates without the lock, so a listener added or removed meanwhile can disturb the
		// loop.
		List<ScreenshotListener> l = listeners;
		// Listeners receive a file URI form of the path, not the raw path.
		path = "file://" + path;
		for(ScreenshotListener sl : l) {
			sl.onScreenshot(path);
		}
	}
}

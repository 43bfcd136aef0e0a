package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.os.Build;

import com.evdavex.stable.frame.BridgeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform the engine runs on: its name and version, and whether the app is in view, for the
 * listeners that want to know.
 */
public final class UZPlatformBridge {
	private final List<BridgeListener> listeners = new ArrayList<BridgeListener>();
	private boolean visible;
	private boolean running;

	private UZPlatformBridge() {
	}

	public static UZPlatformBridge a(Context context) {
		return new UZPlatformBridge();
	}

	/** Starts: listeners are told from now on. */
	public void b() {
		running = true;
	}

	/** Stops: the listeners are dropped. */
	public void a() {
		running = false;
		listeners.clear();
	}

	public String c() {
		return "android";
	}

	public String d() {
		return Build.VERSION.RELEASE;
	}

	public void a(boolean visible) {
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		if (running) {
			for (BridgeListener listener : new ArrayList<BridgeListener>(listeners)) {
				listener.onVisibilityChanged(visible);
			}
		}
	}

	public void a(BridgeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void b(BridgeListener listener) {
		a(listener);
	}
}

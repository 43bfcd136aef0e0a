/*
 * Routes named page events to their registered handlers and switches the matching source on or off
 * as handlers come and go. Registering a handler stores it in the registry and then starts a
 * device monitor, a gesture bit, the keyboard watcher or a native watch for that name. Removing
 * the name drops its whole list and stops that source again. Shake, battery, screenshot, memory,
 * keyboard and gesture callbacks all end in fireEvent, which runs every handler stored under the
 * name. release and reset stop the sources and empty the registry.
 */
package com.evdavex.stable.webpage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evdavex.stable.device.ActivityMonitor;
import com.evdavex.stable.device2.BatteryEvent;
import com.evdavex.stable.device2.BatteryListener;
import com.evdavex.stable.device2.BatteryMonitor;
import com.evdavex.stable.device2.KeyboardEvent;
import com.evdavex.stable.device2.KeyboardListener;
import com.evdavex.stable.device2.MemoryListener;
import com.evdavex.stable.device2.ShakeListener;
import com.evdavex.stable.device2.ShakeVibrator;
import com.evdavex.stable.device2.TouchFeedback;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.SwipeDetector;
import com.evdavex.stable.screenshot.ScreenshotListener;
import com.evdavex.stable.screenshot.ScreenshotMonitor;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.gesture.Event;

import java.util.AbstractCollection;

public class EventManager {

	/**
	 * Bit set of gesture events that have handlers: bit 0 is tap, bits 2 to 5 are swipe left,
	 * right, up and down; the swipe detector reports only while a matching bit is set.
	 */
	private int flags;

	private ShakeListener shakeListener;
	private BatteryListener batteryListener;
	private ScreenshotListener screenshotListener;
	private MemoryListener memoryListener;
	/**
	 * Created once and added to the keyboard helper; its two switches decide whether it reports
	 * keyboardshow, keyboardhide or both.
	 */
	private KeyboardWatcher keyboardWatcher;

	private final EventRegistry registry;

	private Context context;

	private boolean scrollToBottom;

	/**
	 * Built on the first tap or swipe registration and kept afterwards; while it is null,
	 * handleTouch ignores touches.
	 */
	private SwipeDetector touchDetector;

	private TouchFeedback keyboardHelper;

	public EventManager(Context context) {
		this.context = context;
		this.registry = new EventRegistry();
	}

	@SuppressWarnings("unused")
    public void removeEvent(String evt) {
		if (StringUtils.isEmpty(evt)) {
			return;
		}

		disableEvent(evt);
	}

	private void disableEvent(String evt) {
		// Removal returns null for a name that was never stored, and then no source is touched.
		EventHandlerList h = registry.removeListeners(evt);
		if (h == null) {
			return;
		}

		switch (evt) {
		case "swipeleft":
			updateFlag(false, 1 << 2);
			break;
		case "swipeup":
			updateFlag(false, 1 << 4);
			break;
		case "swiperight":
			updateFlag(false, 1 << 3);
			break;
		case "swipedown":
			updateFlag(false, 1 << 5);
			break;
		case "scrolltobottom":
			setScrollToBottom(false);
			break;
		case "shake":
			setShakeEnabled(false);
			break;
		case "memorylow":
			setMemoryLowEnabled(false);
			break;
		case "tap":
			updateFlag(false, 1 << 0);
			break;
		case "keyboardshow":
			setKeyboardShowEnabled(false);
			break;
		case "keyboardhide":
			setKeyboardHideEnabled(false);
			break;
		case "batterystatus":
		case "batterylow":
			// The battery listener serves both names, so it stays on while the other name still
			// has an entry; hasEvent counts even an empty list here.
			if (hasEvent("batterylow") || hasEvent("batterystatus")) {
				return;
			}
			setBatteryListening(false);
			break;
		case "takescreenshot":
			setScreenshotListening(false);
			break;
		case "appidle":
			// Turning the watch off ignores the timeout, so 0 is passed.
			setAppIdleListening(false, 0);
			break;
		case "offline":
		case "online":
			// One network watch serves both events.
			if (listens("offline") || listens("online")) {
				return;
			}
			setNetworkListening(false);
			break;
		}
	}

	private void setNetworkListening(boolean on) {
		b.b(context).setNetworkWatching(this, on);
	}

	private void setAppIdleListening(boolean on, int timeout) {
		// A request to turn on without a positive timeout does nothing, so an appidle handler with
		// no timeout param is stored but starts no watch.
		if (on && timeout <= 0) {
			return;
		}

		//timeout is in seconds
		timeout = timeout * 1000;

		b.b(context).setIdleWatching(this, on, timeout);
	}

	public final void clearHandlers() {
		// Empties the registry only; sources that were switched on stay on, which is why release
		// stops them before calling this.
		registry.clear();
	}

	private void setKeyboardHideEnabled(boolean on) {
		// The watcher is shared by both keyboard events and attached only when first needed;
		// turning an event off keeps it attached and only stops it reporting that event.
		if (keyboardWatcher == null) {
			keyboardWatcher = new KeyboardWatcher();
			getKeyboardHelper().addListener(keyboardWatcher);
		}
		keyboardWatcher.setHideEnabled(on);
	}

	private void setKeyboardShowEnabled(boolean on) {
		if (keyboardWatcher == null) {
			keyboardWatcher = new KeyboardWatcher();
			getKeyboardHelper().addListener(keyboardWatcher);
		}
		keyboardWatcher.setShowEnabled(on);
	}

	private TouchFeedback getKeyboardHelper() {
		if (keyboardHelper == null) {
			keyboardHelper = new TouchFeedback(context);
		}

		return keyboardHelper;
	}

	/**
	 * Reports keyboard changes as keyboardshow, with the height in dp under h, or keyboardhide
	 * with no data, each only while its switch is on.
	 */
	private class KeyboardWatcher implements KeyboardListener {

		private boolean hideEnabled;
		private boolean showEnabled;

		final void setHideEnabled(boolean on) {
			hideEnabled = on;
		}

		final void setShowEnabled(boolean on) {
			showEnabled = on;
		}

		@Override
		public void onKeyboardChanged(KeyboardEvent event) {

			if (showEnabled && event.visible) {
				JsonWrapper j = new JsonWrapper();
				j.putInt("h", AppEnv.pxToDp(event.height));
				fireEvent("keyboardshow", j);
			}

			if (hideEnabled && !event.visible) {
				fireEvent("keyboardhide", null);
			}

		}

	}

	private void setMemoryLowEnabled(boolean on) {
		// Turning on reuses any existing listener; turning off unregisters it from the activity
		// monitor and drops it, so the next turn-on builds a new one.
		if (on) {
			if (memoryListener == null) {
				memoryListener = new MemoryListener() {

					@Override
					public void onTrimMemory(int level) {
						JsonWrapper json = new JsonWrapper();
						json.putInt("level", level);
						fireEvent("memorylow", json);
					}

				};
			}

			ActivityMonitor.getInstance().addListener(memoryListener);
		} else {
			if (memoryListener != null) {
				ActivityMonitor.getInstance().removeListener(memoryListener);
				memoryListener = null;
			}
		}
	}

	private void setShakeEnabled(boolean on) {
		if (on) {

			if (shakeListener == null) {
				shakeListener = new ShakeListener() {

					@Override
					public void onShake() {
						fireEvent("shake", null);
					}

				};
			}

			// The same listener object is kept so that removeListener can later find it in the
			// shared shake source.
			ShakeVibrator.getInstance(context).addListener(shakeListener);
		} else if (shakeListener != null) {
			ShakeVibrator.getInstance(context).removeListener(shakeListener);
			shakeListener = null;
		}
	}

	private void setScreenshotListening(boolean on) {
		if (on) {
			if (screenshotListener == null) {
				screenshotListener = new ScreenshotListener() {

					// Each screenshot is reported as takescreenshot with its path under url.
					@Override
					public void onScreenshot(String imagePath) {
						JsonWrapper json = new JsonWrapper();
						json.put("url", imagePath);
						fireEvent("takescreenshot", json);
					}
				};
			}

			ScreenshotMonitor.getInstance(context).addListener(
					screenshotListener);
		} else {
			if (screenshotListener != null) {
				ScreenshotMonitor.getInstance(context).removeListener(
						screenshotListener);

				screenshotListener = null;
			}
		}
	}

	private void setBatteryListening(boolean on) {
		if (on) {
			if (batteryListener == null) {
				batteryListener = new BatteryListener() {

					@Override
					public void onBatteryChanged(boolean outOfPower, BatteryEvent event) {
						JsonWrapper json = new JsonWrapper();
						json.putInt("level", event.level);
						json.putBoolean("isPlugged", event.plugged);
						if (!outOfPower) {
							fireEvent("batterystatus", json);
						} else {
							fireEvent("batterylow", json);
						}

					}

				};
			}

			BatteryMonitor.getInstance(context).addListener(batteryListener);
		} else {
			if (batteryListener != null) {
				BatteryMonitor.getInstance(context).removeListener(
						batteryListener);

				batteryListener = null;
			}
		}
	}

	private void setScrollToBottom(boolean on) {
		scrollToBottom = on;
	}

	/**
	 * The handler is stored before its source starts, so anything the source fires at once already
	 * finds it; a name with no case below is only stored.
	 */
	private void enableEvent(EventHandler handler) {
		String evt = handler.getEventName();
		if (StringUtils.isEmpty(evt)) {
			return;
		}

		// For a non-sticky name this replaces any earlier handlers of that name.
		registry.register(evt, handler);

		switch (evt) {
		case "swipeleft":
			updateFlag(true, 1 << 2);
			break;
		case "swipeup":
			updateFlag(true, 1 << 4);
			break;
		case "swiperight":
			updateFlag(true, 1 << 3);
			break;
		case "swipedown":
			updateFlag(true, 1 << 5);
			break;
		case "scrolltobottom":
			setScrollToBottom(true);
			break;
		case "shake":
			setShakeEnabled(true);
			break;
		case "memorylow":
			setMemoryLowEnabled(true);
			break;
		case "tap":
			updateFlag(true, 1 << 0);
			break;
		case "keyboardshow":
			setKeyboardShowEnabled(true);
			break;
		case "keyboardhide":
			setKeyboardHideEnabled(true);
			break;
		case "batterystatus":
		case "batterylow":
			setBatteryListening(true);
			break;
		case "takescreenshot":
			setScreenshotListening(true);
			break;
		case "offline":
		case "online":
			setNetworkListening(true);
			break;
		case "appidle":
			// The handler's timeout param is in seconds; setAppIdleListening converts it.
			setAppIdleListening(true, handler.getIntParam("timeout"));
			break;
		case "noticeclicked":
			notifyNoticeClicked();
			break;
		case "appintent":
			notifyAppIntent();
			break;
		}
	}

	private void notifyAppIntent() {
		b.b(context).dispatchPending("appintent");
	}

	private void notifyNoticeClicked() {
		b.b(context).dispatchPending("noticeclicked");
	}

	public final void registerHandler(EventHandler handler) {
		enableEvent(handler);
	}

	public final boolean hasEvent(String evt) {
		// True for any stored name, including the empty list that getListeners or fireEvent leaves
		// behind.
		return registry.hasListeners(evt);
	}

	/** A handler of the page listens for the event (not just the empty list a fired event leaves). */
	private boolean listens(String evt) {
		return hasEvent(evt) && !getListeners(evt).isEmpty();
	}

	/**
	 * Setting a gesture bit also makes sure the swipe detector exists; clearing one leaves the
	 * detector in place, and its callbacks then find no bit.
	 */
	private void updateFlag(boolean on, int flag) {
		if (on) {
			addFlags(flag);
			initTouchDetector();
		} else {
			removeFlags(flag);
		}
	}

	private void initTouchDetector() {
		if (touchDetector != null) {
			return;
		}

		int slop = ViewConfiguration.get(context).getScaledTouchSlop();

		touchDetector = new SwipeDetector(slop, AppEnv.density) {

            @Override
			public void onSwipe(String direction) {
				// Any one swipe bit lets every direction through, and the direction name is used
				// as the event name; with only a swipeleft handler, a right swipe still looks up
				// swiperight and finds it empty.
				if (hasSwipeFlags()) {
					fireEvent(direction, null);
				}
			}

            @Override
			public void onTap() {
				if (hasTapFlag()) {
					fireEvent("tap", null);
				}
			}


		};
	}

	public final EventHandlerList getListeners(String type) {
		// Creates and stores an empty list when the name has none, so the result is never null.
		return registry.getListeners(type);
	}

	public void dispatchEvent(String evt, JsonWrapper params) {
		// The wrapper is unwrapped to its JSON value; null params give null data.
		Object data = null;
		if (params != null) {
			data = params.getJson();
		}
		fireEvent(evt, data);
	}

	public boolean fireEvent(String event, Object data) {
		// Handlers run in list order; the result is false only when none are stored, and is true
		// whatever the handlers return.
		AbstractCollection<EventHandler> listeners = getListeners(event);

		if (listeners.isEmpty()) {
			return false;
		}

		for (EventHandler handler : listeners) {
			handler.onEvent(data);
		}

		return true;
	}

	public void addFlags(int flags) {
		// Same effect as this.flags |= flags. Example: flags 0b0101 plus 0b0110 gives 0b0111.
		this.flags |= (flags & ~this.flags);
	}

	public boolean hasFlags(int flags) {
		// True if any bit of the mask is set, not only when all of them are.
		return (this.flags & flags) != 0;
	}

	private boolean hasSwipeFlags() {
		// any of the four swipe directions
		return hasFlags((1 << 2) | (1 << 3) | (1 << 4) | (1 << 5));
	}

	private boolean hasTapFlag() {
		return hasFlags(1 << 0);
	}

	public boolean isIdle() {
		// Idle when neither the tap bit nor any swipe bit is set.
		return !(hasTapFlag() || hasSwipeFlags());
	}

	public void removeFlags(int flags) {
		this.flags &= ~flags;
	}

    public boolean getScrollToBottom() {
        return scrollToBottom;
    }

    /**
     * Touches reach the detector only once a gesture handler exists, and false is always returned,
     * so the touch is not consumed here.
     */
    public final boolean handleTouch(MotionEvent event) {
		if (touchDetector != null) {
			touchDetector.onTouchEvent(event);
		}

		return false;
	}

    public final boolean handleGesture(Event action) {
        if (action == null) {
            return false;
        }

        // A gesture counts as handled when its event name has a registry entry, even an empty one.
        boolean handled = hasEvent(action.eventName);

        // A long press is also fired to the page's handlers, yet false is returned for it.
        if (handled && action == Event.LONG_PRESS) {
            fireEvent(action.eventName, null);

            return false;
        } else {
            return handled;
        }
    }

	/**
	 * Every monitor a handler turned on is turned off; the handlers are cleared last.
	 */
	public final void release() {
		setShakeEnabled(false);
		setBatteryListening(false);
		setScreenshotListening(false);
		setMemoryLowEnabled(false);
		if (keyboardHelper != null) {
			keyboardHelper.clearListeners();
			keyboardWatcher = null;
		}
		// These checks read the registry, so they must come before clearHandlers; the network and
		// idle watches are stopped only if a page handler uses them.
		if (listens("offline") || listens("online")) {
			setNetworkListening(false);
		}
		if (listens("appidle")) {
			setAppIdleListening(false, 0);
		}
		clearHandlers();
	}

	/** A new document in the page: the listeners of the old one go. */
	public final void reset() {
		release();
		// Clearing the bits makes isIdle true; the swipe detector object stays and is reused.
		flags = 0;
		scrollToBottom = false;
	}

	/** No gesture is listened for, so touches need not be tracked. */
	public final boolean isBlocked() {
		return isIdle();
	}

	/**
	 * Implemented by page handlers: getEventName gives the registry key, isSticky decides between
	 * append and replace, getIntParam supplies options such as the appidle timeout, and onEvent
	 * receives the fired data.
	 */
	public interface EventHandler {
		boolean onEvent(Object params);

		String getEventName();

		int getIntParam(String key);

		boolean isSticky();
	}

}

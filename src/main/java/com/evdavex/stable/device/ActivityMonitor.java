/*
 * Keeps one process-wide monitor that, once init is handed the Application, registers a lifecycle
 * callback and a memory callback with it and forwards all seven activity lifecycle events, plus
 * trim-memory requests of level 60 and up, to every registered ActivityListener. The lifecycle
 * callback also records whether the EntranceActivity instance is resumed, and isInForeground
 * reports that flag. Below API 14 init registers nothing, so listeners receive no events and
 * isInForeground answers true. Listeners may be added or removed at any time, and each is held at
 * most once.
 */
package com.evdavex.stable.device;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.CallbackList;
import com.uzmap.pkg.EntranceActivity;

import java.util.Iterator;

public class ActivityMonitor {

    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static ActivityMonitor instance;
    /**
     * Matched by exact class in isEntranceActivity, so an instance of a subclass of
     * EntranceActivity does not count as the entrance activity.
     */
    private final static Class<?> entranceActivityClass = EntranceActivity.class;
    private Application application;
    /**
     * Stays null until init runs on API 14 or later; the null check in init keeps repeated init
     * calls from registering a second copy.
     */
    private MemoryCallbacks componentCallbacks;
    private CallbackList<ActivityListener> listeners = new CallbackList<>();
    /**
     * Also read by isInForeground; while null (before init) the monitor answers true.
     */
    private LifecycleCallbacks lifecycleCallbacks;

    private ActivityMonitor() {
    }

    /**
     * Application.ActivityLifecycleCallbacks and registerActivityLifecycleCallbacks exist only
     * from API 14 (ICE_CREAM_SANDWICH), so older devices get no tracking at all.
     */
    private static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public final void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Answers true whenever tracking is unavailable: on a legacy device or before init. Otherwise
     * it returns the flag set by the entrance activity's last resume or pause.
     */
    public final boolean isInForeground() {
        if (isLegacyDevice()) {
            return true;
        }
        if (lifecycleCallbacks != null) {
            return lifecycleCallbacks.isResumed();
        }
        return true;
    }

    public static ActivityMonitor getInstance() {
        if (instance == null) {
            instance = new ActivityMonitor();
        }
        return instance;
    }

    /**
     * Compares getClass() with EntranceActivity.class. The argument must be non-null.
     */
    private static boolean isEntranceActivity(Object obj) {
        return entranceActivityClass == obj.getClass();
    }

    /**
     * The context must be the Application object itself; the cast throws ClassCastException for an
     * Activity or any other Context. A later call with another Application only replaces the
     * field, because both callbacks already exist and are not registered again.
     */
    public final void init(Context context) {
        if (isLegacyDevice()) {
            return;
        }
        application = (Application) context;
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new LifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (componentCallbacks == null) {
            componentCallbacks = new MemoryCallbacks();
            application.registerComponentCallbacks(componentCallbacks);
        }
    }

    /**
     * The contains check makes adding the same listener twice a no-op, so it receives each event
     * once.
     */
    public final void addListener(ActivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private class MemoryCallbacks implements android.content.ComponentCallbacks2 {
        @Override
        public void onTrimMemory(int level) {
            // Only forward trim requests of moderate level or higher
            if (level >= 60) {
                // 60 is ComponentCallbacks2.TRIM_MEMORY_MODERATE, so 60 and 80 (COMPLETE) are
                // forwarded, while 20 (UI_HIDDEN) and 40 (BACKGROUND) are dropped without logging.
                Logger.logAtLevel(5, "System trim memory for level: " + level);
                // The call sits in the loop's update clause and the body is empty, so each pass
                // calls next() once after hasNext() succeeds and hands that listener the level.
                for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onTrimMemory(level))
                    ;
            }
        }

        /**
         * Configuration changes and onLowMemory are not forwarded; listeners hear about memory
         * only through onTrimMemory.
         */
        @Override
        public void onConfigurationChanged(Configuration config) {
        }

        @Override
        public void onLowMemory() {
        }
    }

    /**
     * Forwards each lifecycle callback unchanged to every listener. Pause and resume of the
     * entrance activity also update the flag behind isInForeground.
     */
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        // Tracks whether the entrance activity is currently resumed
        private boolean resumed = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onCreated(activity, bundle))
                ;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onDestroyed(activity))
                ;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pauses and resumes of other activities leave the flag as it was.
            if (isEntranceActivity(activity)) {
                // The flag changes before the listeners run, so a listener that calls
                // isInForeground from onPaused already sees false.
                resumed = false;
            }
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onPaused(activity))
                ;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isEntranceActivity(activity)) {
                // Set before notifying, so a listener that calls isInForeground from onResumed
                // already sees true.
                resumed = true;
            }
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onResumed(activity))
                ;
        }

        public boolean isResumed() {
            return resumed;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onSaveState(activity, bundle))
                ;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onStarted(activity))
                ;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((ActivityListener) iterator.next()).onStopped(activity))
                ;
        }
    }

    /**
     * Mirrors the Application lifecycle callbacks one for one, plus onTrimMemory, which only
     * receives levels of 60 or more.
     */
    public interface ActivityListener {
        void onCreated(Activity p1, Bundle p2);

        void onDestroyed(Activity p1);

        void onPaused(Activity p1);

        void onResumed(Activity p1);

        void onSaveState(Activity p1, Bundle p2);

        void onStarted(Activity p1);

        void onStopped(Activity p1);

        void onTrimMemory(int p1);
    }

}

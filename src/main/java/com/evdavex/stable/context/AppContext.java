/*
 * Keeps one process-wide AppContext, plus static state shared by all callers: a weak reference to
 * an Android Context, a debug flag, and a FontConfig held on the instance. getInstance creates the
 * instance on its first call and attaches the given context. requireInstance throws until that has
 * happened. getAppContext returns null before any context is attached, or once the referenced
 * context has been collected.
 */
package com.evdavex.stable.context;

import android.content.Context;

import com.evdavex.stable.images.FontConfig;
import com.evdavex.stable.referer.AndroidReferer;

import java.lang.ref.WeakReference;

public final class AppContext {
    private static boolean debugEnabled;
    private static WeakReference<Context> contextRef;
    private static AppContext instance;
    private FontConfig config;

    private AppContext() {
    }


    /**
     * Only the first call uses its argument. Later calls return the existing instance and ignore
     * the context passed in.
     */
    public static AppContext getInstance(Context context) {
        if (instance == null) {
            instance = new AppContext();
            instance.attachContext(context);
        }
        return instance;
    }

    public static AppContext requireInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call AppContext.initialize at first!");
        }
        return instance;
    }

    public static Context getAppContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Dereferences getAppContext directly, so a context must already be attached and still be
     * reachable.
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public FontConfig getConfig() {
        return config;
    }


    public void release() {
        AndroidReferer.init();
    }


    /**
     * Replaces the single static reference, so every static reader sees the context passed most
     * recently.
     */
    public void attachContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebug(boolean debugEnabled) {
        AppContext.debugEnabled = debugEnabled;
    }

    public void setConfig(FontConfig config) {
        this.config = config;
    }
}

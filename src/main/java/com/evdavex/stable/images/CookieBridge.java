/*
 * Wraps the platform WebView cookie store in a lazily created singleton, choosing the API 21+
 * CookieManager calls or the older CookieSyncManager path by SDK level. Every public operation
 * except stopSync first runs initManagers, which creates the managers once and turns on cookie
 * acceptance, including file-scheme cookies. Writes are followed by a flush, or by a sync on older
 * releases. setCookie moves itself onto the main thread before it touches the store.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.prefs.MainThread;

public class CookieBridge {

    private CookieManager cookieManager;

    private CookieSyncManager syncManager;

    /**
     * Single shared instance, created on first getInstance with the application context from
     * AppContext.
     */
    private static CookieBridge instance = null;
    private Context appContext;

    private CookieBridge(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to whatever
        // Activity or Service was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * True on API 21 (LOLLIPOP) and above; every branch here uses it to pick the newer
     * CookieManager calls over CookieSyncManager.
     */
    private boolean useCookieManager() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Synchronized so two threads making the first call at the same time still create only one
     * instance.
     */
    public static final synchronized CookieBridge getInstance() {
        if (instance == null) {
            instance = new CookieBridge(AppContext.getAppContext());
        }
        return instance;
    }

    public final void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        // On older releases nothing happens, because the per-WebView third-party setting exists
        // only from API 21.
        if (useCookieManager()) {
            initManagers();
            cookieManager.setAcceptThirdPartyCookies(webview, accept);
        }
    }

    public final void clearCookies() {
        initManagers();
        if (useCookieManager()) {
            // A null callback means the result of the asynchronous removal is not reported.
            cookieManager.removeAllCookies(null);
        }
        // The legacy removeAllCookie runs on every SDK level, after the asynchronous removal on
        // newer ones, and the flush then persists the empty store.
        cookieManager.removeAllCookie();
        flushCookies();
    }

    public final void stopSync() {
        // Only the pre-21 path has a sync manager to stop; it is also null if createInstance
        // failed during init.
        if (!useCookieManager() && syncManager != null) {
            syncManager.stopSync();
        }
    }

    public final void flushCookies() {
        initManagers();
        if (useCookieManager()) {
            cookieManager.flush();
        } else if (syncManager != null) {
            syncManager.sync();
        }
    }

    public final void setCookie(final String url, final String value) {
        setCookie(url, value, null);
    }

    public final void setCookie(final String url, final String value, final ValueCallback callback) {
        // A null value is dropped silently and the callback is never called.
        if (value == null) return;
        // Off the main thread the same call, with the same arguments, is re-posted to the main
        // thread and this call returns at once; the callback then fires from that later run.
        if (!MainThread.isMainThread()) {
            MainThread.postToMain(new Runnable() {
                @Override
                public void run() {
                    setCookie(url, value, callback);
                }
            });
            return;
        }
        initManagers();
        if (useCookieManager()) {
            // Flushes only after the store reports success; a null or false result is logged with
            // the url, and the caller's callback receives that raw result either way.
            ValueCallback flushCallback = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean success) {
                    if (success == null || !success) {
                        Logger.logAtLevel(Log.ERROR, "Native SetCookie Err >> " + url);
                    } else {
                        flushCookies();
                    }
                    if (callback != null) {
                        callback.onReceiveValue(success);
                    }
                }
            };
            cookieManager.setCookie(url, value, flushCallback);
        } else {
            // Older path: the set is synchronous, so it flushes straight away and always reports
            // true to the callback.
            cookieManager.setCookie(url, value);
            flushCookies();

            if (callback != null) {
                callback.onReceiveValue(true);
            }
        }
    }

    public final String getCookie(String s) {
        initManagers();
        // CookieManager.getCookie returns null when no cookie matches the url.
        return cookieManager.getCookie(s);
    }

    private synchronized void initManagers() {
        // Runs once, the first time either manager is needed (the HTTP workers may ask at once);
        // a CookieSyncManager failure is ignored, so syncManager may stay null.
        if (cookieManager == null && syncManager == null) {
            try {
                syncManager = CookieSyncManager.createInstance(appContext);
            } catch (Exception e) {
            }
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            CookieManager.setAcceptFileSchemeCookies(true);

            if (!useCookieManager()) {
                // On pre-21 devices, session and expired cookies are purged once, when the
                // managers are first created.
                cookieManager.removeSessionCookie();
                cookieManager.removeExpiredCookie();
            }
        }
    }

}

/*
 * Builds and records user-agent strings for WebViews. The base is the WebView's own string, else
 * the platform default, else a fixed fallback; extra tokens are appended once each, and a global
 * override can replace the whole value. applyUserAgent sets the string on the WebView and records
 * it under a WebShare tag, so getUserAgentForTag can return it later. Any other lookup falls back
 * to getUserAgent, which caches its first result.
 */
package com.evdavex.stable.images;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class UserAgentManager {
    /**
     * Ordered tokens; empty values are rejected, and the same token may be added twice, but each
     * one is appended at most once because of the substring checks below.
     */
    private static List<String> extraAgents = new ArrayList<String>();
    private static String cachedUserAgent = null;
    private static String globalUserAgent;
    /**
     * Built from device fields once at class load; used only when the platform default cannot be
     * read.
     */
    private static final String defaultUserAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
            + "; " + Build.MODEL
            + " Build/" + Build.ID
            + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 Mobile Safari/537.36";

    private static Hashtable<String, String> webviewAgents = new Hashtable<String, String>();

    public static void addExtraAgent(String value) {
        if (!StringUtils.isEmpty(value)) {
            extraAgents.add(value);
        }
    }

    public static final String getUserAgentForWebView(WebView webview) {
        if (webview == null) {
            Logger.logWarning("getUserAgentForWebView method in, but WebView is null. return getGlobalUserAgent()");
            return getUserAgent();
        }
        String str = webview.getSettings().getUserAgentString();
        String userAgent = StringUtils.isEmpty(str) ? getDefaultUserAgent() : str;
        // Extra tokens take priority, and globalUserAgent is not consulted on this branch: base
        // "X" with extras ["A", "B"] gives "X A B".
        if (extraAgents.size() > 0) {
            for (String s1 : extraAgents) {
                // A substring test, so a token already present anywhere in the string is not added
                // again.
                if (!userAgent.contains(s1)) {
                    userAgent += " " + s1;
                }
            }
            return userAgent;
        } else if (globalUserAgent != null) {
            return globalUserAgent;
        }
        return userAgent;
    }

    public static boolean hasCustomAgent() {
        return extraAgents.size() > 0 || globalUserAgent != null;
    }

    public static void setGlobalUserAgent(String agentString) {
        globalUserAgent = agentString;
    }

    public static void appendUserAgent(WebView webview, String agentString) {
        if (webview == null) {
            Logger.logWarning("appendUserAgentForWebView method in, but WebView is null.");
            return;
        }
        String userAgent = webview.getSettings().getUserAgentString();
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = getDefaultUserAgent();
        }
        // The same substring test, so calling this twice with one token appends it only once.
        if (!userAgent.contains(agentString)) {
            userAgent = userAgent + " " + agentString;
        }

        applyUserAgent(webview, userAgent);
    }

    public static void refreshUserAgent(WebView webView) {
        applyUserAgent(webView, getUserAgentForWebView(webView));
    }

    public static void setUserAgentForWebView(WebView webview, String userAgent) {
        if (webview == null) {
            Logger.logWarning("setUserAgentForWebView method in, but WebView is null.");
            return;
        }

        // A null userAgent skips the token loop and is passed through as is.
        if (extraAgents.size() > 0 && userAgent != null) {
            Iterator<String> iterator = extraAgents.iterator();
            while (iterator.hasNext()) {
                String extraAgent = iterator.next();
                if (!userAgent.contains(extraAgent)) {
                    userAgent += " " + extraAgent;
                }
            }
        }
        applyUserAgent(webview, userAgent);
    }

    public static final String getUserAgent() {
        // The first computed value is kept for the life of the process, so later calls to
        // setGlobalUserAgent or addExtraAgent do not change what this returns.
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        } else {
            // A global override is used exactly as set, without the extra tokens.
            String ua = globalUserAgent;
            if (ua == null) {
                ua = getDefaultUserAgent();
                Iterator<String> iterator2 = extraAgents.iterator();
                while (iterator2.hasNext()) {
                    String s = iterator2.next();
                    if (!ua.contains(s)) {
                        ua = ua + " " + s;
                    }
                }
            }
            cachedUserAgent = ua;
            return ua;
        }
    }

    private static String getDefaultUserAgent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Any exception falls through to the fixed fallback string.
                return WebSettings.getDefaultUserAgent(AppContext.getAppContext());
            } catch (Exception e) {
            }
        }
        return defaultUserAgent;
    }

    private static void applyUserAgent(WebView webview, String userAgent) {
        webview.getSettings().setUserAgentString(userAgent);
        // The tag links the WebView to its string, so getUserAgentForTag can find it without the
        // WebView.
        String tag = WebShare.makeWebviewTag(webview);
        webviewAgents.put(tag, userAgent);
    }

    public static final String getUserAgentForTag(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return getUserAgent();
        }
        // The tag goes through WebShare.revertWebviewTag before lookup; a tag with no entry falls
        // back to getUserAgent.
        String key = WebShare.revertWebviewTag(tag);
        String agent = webviewAgents.get(key);
        return agent != null ? agent : getUserAgent();
    }

    public static final void removeUserAgent(WebView webview) {
        String tag = WebShare.makeWebviewTag(webview);
        webviewAgents.remove(tag);
    }


}

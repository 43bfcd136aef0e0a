package com.evdavex.sdk;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * State the engine's web views share: the tag that names each web view, and the hook through
 * which the host app may answer a web view's requests itself.
 */
public final class WebShare {

    private static final String TAG_PREFIX = "wv-";

    private WebShare() {
    }

    /**
     * A request of a web view, as handed to shouldInterceptRequest.
     */
    public static final class ResRequest {
        public final String webviewTag;
        public final String url;
        public final boolean forMainFrame;
        public final boolean hasGesture;
        public final String method;
        public final Map<String, String> headers;

        ResRequest(String webviewTag, String url, boolean forMainFrame, boolean hasGesture, String method,
                   Map<String, String> headers) {
            this.webviewTag = webviewTag;
            this.url = url;
            this.forMainFrame = forMainFrame;
            this.hasGesture = hasGesture;
            this.method = method;
            this.headers = headers;
        }
    }

    /**
     * The tag of a web view: stable for the view's life and distinct between live views.
     */
    public static String makeWebviewTag(WebView webview) {
        return TAG_PREFIX + Integer.toHexString(System.identityHashCode(webview));
    }

    /**
     * The web view tag inside a text that carries one (such as a user agent ending with it);
     * a text without one is returned as it is.
     */
    public static String revertWebviewTag(String text) {
        int index = text.lastIndexOf(TAG_PREFIX);
        return index >= 0 ? text.substring(index).trim() : text;
    }

    public static ResRequest makeRESRequest(WebView webview, String url, boolean forMainFrame, boolean hasGesture,
                                            String method, Map<String, String> headers) {
        return new ResRequest(makeWebviewTag(webview), url, forMainFrame, hasGesture, method, headers);
    }

    /**
     * The host app's own answer to a request; the engine has no request handler of the host app,
     * so every request goes on to the engine's loaders (null).
     */
    public static WebResourceResponse shouldInterceptRequest(WebView webview, ResRequest request) {
        return null;
    }

    /**
     * Whether the API script resource was already handed to the app's pages; none is recorded,
     * so pages get every resource.
     */
    public static boolean isResLoadeds(String appId, String name) {
        return false;
    }
}

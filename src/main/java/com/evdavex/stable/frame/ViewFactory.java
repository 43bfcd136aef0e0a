/*
 * Builds the web view for a page and the frame that holds it. createView picks the web view class,
 * and createHandler wraps an existing web view in a frame chosen by its tag and links the two both
 * ways, so the view has to exist before createHandler is called.
 */
package com.evdavex.stable.frame;

import android.content.Context;

import com.evdavex.stable.webclient.WebViewHost;
import com.evdavex.stable.webframe.WebPageFrame;
import com.evdavex.stable.webpage.FrameHost;
import com.evdavex.stable.webpage.PageFrame;
import com.uzmap.pkg.uzcore.UZWebView;

public class ViewFactory {

    public static PageFrame createHandler(Context context, UZWebView webView, String tag) {

        PageFrame container = null;
        // Only the "api-swipe" tag gets a FrameView; any other tag, null included, gets a
        // WebFrame.
        if ("api-swipe".equals(tag)) {
            container = new FrameView(context);
        } else {
            container = new WebFrame(context);
        }

        container.attachView(webView, tag);
        // The back link lets the web view reach its container.
        webView.setContainer(container);

        return container;
    }

    public static UZWebView createView(Context context, FrameHost host, int type, String tag, boolean isDefaultFrame) {
        UZWebView webView = null;
        if (isDefaultFrame) {
            webView = new WebPageFrame(type, context, host);
            // The default frame also sets the host's level to 0.
            host.setLevel(0);
        } else {
            webView = new WebViewHost(type, context, host);
        }
        webView.setName(tag);
        return webView;
    }
}

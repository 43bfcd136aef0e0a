package com.evdavex.stable.widget5;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.util.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The built-in "frame" of a native page: a web view that loads the url (with the given headers) or
 * the data once it is attached, and again whenever they change after that. The page finds its
 * parameters as api.pageParam once loaded. A pull-to-refresh header and a progress bar are the
 * engine window's; this view shows neither.
 */
public class DefaultWebView extends WebView implements FrameSettings {
    private final Map<String, String> headers = new HashMap<>();
    private String name;
    private String url;
    private String data;
    private String pageParam = "{}";
    private boolean loaded;

    public DefaultWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("window.api = window.api || {}; api.pageParam = " + pageParam
                        + ";", null);
            }
        });
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        loaded = false;
        if (isAttachedToWindow()) {
            loadContent();
        }
    }

    @Override
    public void setData(String content) {
        this.data = content;
        loaded = false;
        if (isAttachedToWindow()) {
            loadContent();
        }
    }

    @Override
    public void setHeaders(FrameItem headers) {
        JSONObject json = headers.asJSONObject();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            this.headers.put(key, json.optString(key));
        }
    }

    @Override
    public void setPageParam(FrameItem pageParam) {
        this.pageParam = pageParam.toJsonString();
    }

    @Override
    public void setProgress(FrameItem progress) {
    }

    @Override
    public void setCustomRefreshHeader(String header) {
    }

    /**
     * "never" turns the edge effect off, "scrolls" keeps it for content that scrolls, anything
     * else always shows it.
     */
    @Override
    public void setOverScrollMode(String mode) {
        if ("never".equals(mode)) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if ("scrolls".equals(mode)) {
            setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        } else {
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
    }

    @Override
    public void setBounces(boolean enabled) {
        setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setAvm(boolean enabled) {
    }

    @Override
    public void setHScrollBarEnabled(boolean enabled) {
        setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVScrollBarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    /**
     * Without editing the page's text cannot be selected by a long press.
     */
    @Override
    public void setAllowEdit(boolean allow) {
        setLongClickable(allow);
    }

    @Override
    public void setReload(boolean reload) {
        if (reload && isAttachedToWindow()) {
            reload();
        }
    }

    @Override
    public void setReserved(boolean bounceBack) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loadContent();
        }
    }

    /**
     * Data wins over the url, which then only serves as the base of the data's links.
     */
    private void loadContent() {
        loaded = true;
        if (!StringUtils.isEmpty(data)) {
            loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
        } else if (!StringUtils.isEmpty(url)) {
            loadUrl(url, headers);
        }
    }

    @Override
    public String toString() {
        return "[frame]";
    }
}

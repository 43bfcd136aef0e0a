/*
 * A frame container that hosts a single PageView and forwards lifecycle, navigation, loading and
 * script calls to it. bindWebView must run first: it stores the page and adds it as content. Until
 * then, the getters return null or false and most other calls do nothing. On devices above
 * JELLY_BEAN_MR1 with a bound page, layer type is read from and written to the page view rather
 * than this frame.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.webpage.BaseFrame;
import com.uzmap.pkg.uzcore.PageView;

public class FrameView extends BaseFrame  {

    private PageView webView;

    public FrameView(Context context) {
        super(context);
    }

    @Override
    public void bindWebView(PageView v, String url) {
        webView = v;
        // PageView is cast to View here and in the layer methods, so the bound object must also be
        // a View.
        addContent((View) v);
    }

    @Override
    public PageView getWebView() {
        return webView;
    }

    @Override
    public String getFrameName() {
        return webView != null ? webView.getName() : null;
    }

    @Override
    public int getLayerType() {
        // The page view's layer type is reported, so the frame and its content are treated as one
        // layer.
        if (DeviceInfo.apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
            return((View)webView).getLayerType();
        } else
            return super.getLayerType();
    }

    @Override
    public String getPageUrl() {
        return webView != null ? webView.getPageUrl() : null;
    }

    @Override
    public void setLayerType(int layer, Paint p) {
        if (DeviceInfo.apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1 && webView != null) {
            ((View) webView).setLayerType(layer, p);
        } else
            super.setLayerType(layer, p);
    }

    @Override
    public String toString() {
        // Produces text such as "frameh[main]@1b2c3d", or "frameh[null]@..." before a page is
        // bound.
        return new StringBuilder().append("frameh[").append(webView != null ? webView.getName() : "null").append("]@").append(Integer.toHexString(hashCode())).toString();
    }

    @Override
    public void pause() {
        if (webView!=null){
            webView.pause();
        }
    }

    @Override
    public void reload() {
        if (webView!=null){
            // Reload reopens the current URL with no parameters; a missing URL is opened as an
            // empty string.
            String url=webView.getPageUrl();
            if (url==null){
                url="";
            }
            webView.openUrl(url,(JsonWrapper2) null);
        }
    }

    @Override
    public void resume() {
        if (webView!=null){
            webView.resume();
        }
    }

    @Override
    public boolean canGoBack() {
        return webView!=null&&webView.canNavigateBack();
    }

    @Override
    public void setPaused(boolean isPause) {
        if (webView!=null){
            webView.setPaused(isPause);
        }
    }

    @Override
    public void attachChild(View v, boolean toScene, boolean inFront) {
        // With toScene the view is added to this frame; otherwise the page places it, in front or
        // behind depending on inFront.
        if (toScene){
            addView(v);
        }else {
            webView.attachChild(v, inFront);
        }
    }

    @Override
    public void loadUrl(String url, JsonWrapper2 params) {
        if (webView!=null){
            webView.openUrl(url,params);
            // The load is flagged as started only when a page exists to open the URL.
            setLoadStarted(true);
        }
    }

    @Override
    public void loadScript(String v,String p) {
        if (webView!=null){
            // The script text and the second argument go to the page, with null as the third
            // argument.
            webView.evaluate(v,p,null);
        }
    }
}

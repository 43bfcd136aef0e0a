/*
 * Reports a view's new bounds to its script callback as a "resize" event. When a layout pass
 * changes any edge, a one-shot pre-draw listener is added. Just before the next draw it removes
 * itself and sends left, top, width and height, each converted by pxToFloat. Views without a
 * callback are skipped.
 */
package com.evdavex.stable.bridge;

import android.view.View;
import android.view.ViewTreeObserver;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;

public class LayoutResizeListener implements View.OnLayoutChangeListener {
    private final ModuleContext host;

    public LayoutResizeListener(ModuleContext host) {
        this.host = host;
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // A layout whose bounds are unchanged sends nothing.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver observer = view.getViewTreeObserver();
                    if (observer.isAlive()) {
                        // isAlive is checked because removing from a dead observer throws. The
                        // listener has to be removed so the event fires once per change.
                        observer.removeOnPreDrawListener(this);
                    }

                    LayoutResizeListener.this.reportResize(view, left, top, right, bottom);
                    // Returning true lets the draw go ahead.
                    return true;
                }
            });
        }
    }

    private void reportResize(View view, float left, float top, float right, float bottom) {
        ScriptObject handler = this.host.getObjectStore().typeOf(view);
        if (handler != null) {
            float l = StyleResolver.pxToFloat(left);
            float t = StyleResolver.pxToFloat(top);
            // Width and height come from the edge differences; for example, left 10 and right 110
            // px gives pxToFloat(100).
            float w = StyleResolver.pxToFloat(right - left);
            float h = StyleResolver.pxToFloat(bottom - top);
            EventData data = new EventData();
            data.put("left", l);
            data.put("top", t);
            data.put("width", w);
            data.put("height", h);
            handler.invokeFunction("resize", data);
        }
    }
}

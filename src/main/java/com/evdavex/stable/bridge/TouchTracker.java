/*
 * Turns touches on one target view into script events: touchstart, touchmove, touchend or
 * touchcancel, plus longpress from a GestureDetector. The callback and dataset are read from the
 * target once, at construction. Every event reuses one EventData, sets raw screen x and y
 * converted to dp and rounded to two places, and is sent only if the callback declares that event.
 * After a long press, onTouch returns true for the rest of that gesture.
 */
package com.evdavex.stable.bridge;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.image.PageHost;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchTracker extends BaseTouchListener {
    final View target;
    private final PageHost env;
    private boolean longPressed;
    /**
     * Shared by every dispatch, so detail values from an earlier event stay until they are
     * overwritten.
     */
    private final EventData eventData = new EventData();
    private final Map<String, Object> coords = new HashMap<>();
    final List<Map<String, Object>> coordsList;
    private final Rect hitRect;
    final View rootView;
    final int[] location;
    private final GestureDetector detector;
    private final ScriptObject handler;
    private final ElementInfo dataset;

    public TouchTracker(PageHost env, View target) {
        this.coordsList = Collections.singletonList(this.coords);
        this.hitRect = new Rect();
        this.target = target;
        this.env = env;
        this.handler = env.getObjectStore().typeOf(target);
        this.rootView = env.getRootView();
        this.location = new int[2];
        this.detector = new GestureDetector(env.getContext(), new TouchTracker.LongPressDetector());
        this.dataset = ViewUtils.getViewState(target);
    }

    private void resetLongPress() {
        this.longPressed = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees each event first, so onLongPress can set longPressed before the return
        // below.
        this.detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts out unconsumed.
                this.resetLongPress();
                this.dispatch("touchstart", event);
            break;
            case MotionEvent.ACTION_UP:
                this.onTouchUp(view, event);
            break;
            case MotionEvent.ACTION_MOVE:
                this.dispatch("touchmove", event);
            break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel always reports touchcancel, wherever the pointer is.
                this.dispatch("touchcancel", event);
        }

        // Once a long press has fired, the remaining events of that gesture are consumed.
        return this.longPressed;
    }

    private void onTouchUp(View view, MotionEvent event) {
        view.getHitRect(this.hitRect);
        // Gives the touch position in the parent's coordinates to match getHitRect; for example, a
        // view at x 100 with event x 20 gives 120.
        int x = Math.round(view.getX() + event.getX());
        int y = Math.round(view.getY() + event.getY());
        // Releasing outside the view's bounds reports touchcancel instead of touchend.
        if (this.hitRect.contains(x, y)) {
            this.dispatch("touchend", event);
        } else {
            this.dispatch("touchcancel", event);
        }

    }

    private void dispatch(String eventName, MotionEvent event) {
        if (this.handler.hasEvent(eventName)) {
            this.eventData.setDataset(this.dataset);
            double x = roundDp(event.getRawX());
            double y = roundDp(event.getRawY());
            this.eventData.put("x", x);
            this.eventData.put("y", y);
            this.handler.invokeFunction(eventName, this.eventData);
        }

    }

    private void handleLongPress(MotionEvent event) {
        this.longPressed = true;
        if (this.handler.hasEvent("longpress")) {
            // Haptic feedback plays only when a script listens for longpress.
            this.target.performHapticFeedback(0);
            this.dispatch("longpress", event);
        }

    }

    /**
     * Converts pixels through pxToFloat and returns the value with two decimals as a double.
     */
    static double roundDp(float px) {
        float dp = StyleResolver.pxToFloat(px);
        BigDecimal exact = new BigDecimal(dp);
        // Rounds half up; e.g. 12.345 dp becomes 12.35. new BigDecimal(float) takes the exact
        // binary value, so values near .5 may round down.
        BigDecimal rounded = exact.setScale(2, RoundingMode.HALF_UP);
        return rounded.doubleValue();
    }

    private class LongPressDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            TouchTracker.this.handleLongPress(event);
        }
    }
}

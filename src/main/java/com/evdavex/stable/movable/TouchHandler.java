/*
 * Turns a movable view's touches, position changes and scale changes into script events. The
 * constructor looks up the view's script object as the listener and captures its element state,
 * which becomes the dataset of every touch-move event. onTouch sends the current touch-move event
 * name with screen and view-relative coordinates. fireChange and fireScale send "change" and
 * "scale" only when their flags are on and a listener exists. Coordinates pass through
 * StyleResolver, and touch coordinates are rounded to two decimals.
 */
package com.evdavex.stable.movable;

import android.view.MotionEvent;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 触控事件处理器
 */
class TouchHandler {
    /**
     * Indexed by the source argument of fireChange: 0 touch, 1 touch-out-of-bounds, 2
     * out-of-bounds, 3 friction, 4 empty. Any other index throws ArrayIndexOutOfBoundsException.
     */
    static final String[] sources = {"touch", "touch-out-of-bounds", "out-of-bounds", "friction", ""};

    private ModuleContext context;
    private final ElementInfo bounds;
    /**
     * A single instance is refilled and resent on every change event instead of being rebuilt.
     */
    private final EventData changeData = new EventData();

    private ScriptObject listener;

    // 是否监听 change 事件
    private boolean changeEnabled;
    // 是否监听 htouchmove 事件
    boolean touchOutOfBounds;
    // 是否监听 vtouchmove 事件
    boolean moveInertia;
    // 是否监听 scale 事件
    private boolean moveEnabled;

    /**
     * Stays "touchmove" until setDirection picks the h or v variant.
     */
    private String eventName = "touchmove";

    private EventData moveData;

    public TouchHandler(ModuleContext context, MovableView view) {
        this.context = context;
        this.listener = context.getObjectStore().typeOf(view);
        this.bounds = ViewUtils.getViewState(view);
    }

    public void setChangeEnabled(boolean enabled) {
        changeEnabled = enabled;
    }

    public void setTouchOutOfBounds(boolean outside) {
        touchOutOfBounds = outside;
        // moveData is created here, in setMoveInertia, or lazily by fireEvent.
        if (moveData == null) {
            moveData = new EventData();
        }
    }

    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
    }

    public void setMoveInertia(boolean inertia) {
        moveInertia = inertia;
        if (moveData == null) {
            moveData = new EventData();
        }
    }

    /**
     * 根据移动方向选择触发的 touchmove 事件名
     *
     * @param direction 移动方向, 2 为水平, 其余按垂直处理
     */
    public void setDirection(int direction) {
        // onTouch reads this name on every call, so changing the direction redirects later moves
        // with no other state to update.
        eventName = (direction == 2 ? "h" : "v") + "touchmove";
    }

    /**
     * 处理触控
     */
    public boolean onTouch(MotionEvent me) {
        fireEvent(eventName, me);
        // Always returns false, whether or not an event was sent.
        return false;
    }

    /**
     * 触发变更事件
     */
    public final void fireChange(int source, int left, int top, int width, int height) {
        if (changeEnabled && listener != null) {
            int x = StyleResolver.convertInt(left);
            int y = StyleResolver.convertInt(top);
            changeData.put("x", x);
            changeData.put("y", y);
            changeData.put("source", sources[source]);
            listener.invokeFunction("change", changeData);
        }
    }

    /**
     * Sends "scale" {x, y, scale} when scale listening is on.
     */
    public final void fireScale(int left, int top, float scale) {
        if (moveEnabled && listener != null) {
            EventData scaleData = new EventData();
            scaleData.put("x", StyleResolver.convertInt(left));
            scaleData.put("y", StyleResolver.convertInt(top));
            scaleData.put("scale", scale);
            listener.invokeFunction("scale", scaleData);
        }
    }

    private void fireEvent(String event, MotionEvent me) {
        // moveData is created here when neither setTouchOutOfBounds nor setMoveInertia has run.
        if (listener.hasEvent(event)) {
            if (moveData == null) {
                moveData = new EventData();
            }
            moveData.setDataset(bounds);
            // Raw coordinates are relative to the screen and go to clientX/clientY; getX/getY are
            // relative to the view and go to pageX/pageY.
            double x = roundPx(me.getRawX());
            double y = roundPx(me.getRawY());
            moveData.put("clientX", x);
            moveData.put("clientY", y);
            double pageX = roundPx(me.getX());
            double pageY = roundPx(me.getY());
            moveData.put("pageX", pageX);
            moveData.put("pageY", pageY);
            listener.invokeFunction(event, moveData);
        }
    }

    /**
     * Converts with StyleResolver.pxToFloat, then rounds half up to two decimals through
     * BigDecimal. For example, a converted 0.125, which is exactly representable, becomes 0.13.
     */
    static double roundPx(float v) {
        v = StyleResolver.pxToFloat(v);
        BigDecimal bg = new BigDecimal(v);
        return bg.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

}

/*
 * Registers the "movable-view" component and routes its event attributes. createView builds a
 * MovableView on the host, and getAccessor supplies one shared MovableViewAttributes.
 * handleCustomAttr turns the change, htouchmove, vtouchmove and scale attributes into flags on a
 * TouchHandler, which is created lazily and stored on the view; other attribute names go to the
 * base class. A view never given one of these four attributes keeps a null handler, so its touch
 * input is not forwarded.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class MovableViewComponent extends ViewComponent2<MovableView> {

    private final MovableViewAttributes attributes;

    public MovableViewComponent(ModuleContext context) {
        super(context);
        attributes = new MovableViewAttributes(context);
    }

    @Override
    public String getName() {
        return "movable-view";
    }

    @Override
    public MovableView createView(JsonMap props) {
        return new MovableView(getHost());
    }

    @Override
    public MovableViewAttributes getAccessor(MovableView view) {
        return attributes;
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap options = new JsonMap();
        options.setValue("width", "10px");
        options.setValue("height", "10px");
        return options;
    }

    @Override
    public void handleCustomAttr(String prefix, MovableView view, String name, boolean value) {
        switch (name) {
            case "change": {
                applyChangeEvent(view, value);
                break;
            }
            case "htouchmove": {
                applyHorizontalTouchMove(prefix, view, value);
                break;
            }
            case "vtouchmove": {
                applyVerticalTouchMove(prefix, view, value);
                break;
            }
            case "scale": {
                applyScaleEvent(view, value);
                break;
            }
            default: {
                super.handleCustomAttr(prefix, view, name, value);
            }
        }
    }

    private void applyScaleEvent(MovableView view, boolean value) {
        // Scale reports are gated by the handler's moveEnabled flag, which fireScale checks.
        getHandler(view).setMoveEnabled(value);
    }

    private void applyVerticalTouchMove(String prefix, MovableView view, boolean value) {
        // Besides storing the flag, setMoveInertia (like setTouchOutOfBounds) makes sure the
        // handler's touch-move event data object exists.
        getHandler(view).setMoveInertia(value);
    }

    private void applyChangeEvent(MovableView view, boolean value) {
        getHandler(view).setChangeEnabled(value);
    }

    private void applyHorizontalTouchMove(String prefix, MovableView view, boolean value) {
        getHandler(view).setTouchOutOfBounds(value);
    }

    /**
     * Creates the handler on first use and attaches it to the view, so later attributes and
     * MovableView.onTouch all share one instance.
     */
    private TouchHandler getHandler(MovableView view) {
        TouchHandler handler = view.getTouchHandler();
        if (handler == null) {
            handler = new TouchHandler(getHost(), view);
            view.setTouchHandler(handler);
        }
        return handler;
    }

}

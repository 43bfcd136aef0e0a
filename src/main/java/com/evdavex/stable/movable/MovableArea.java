package com.evdavex.stable.movable;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.evdavex.stable.container.ContainerHost;
import com.evdavex.stable.container.ContainerItem;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

/**
 * 可移动区域: the area its movable-view children are dragged in. Children are placed at absolute
 * positions; a drag moves the child under the finger along its allowed directions, kept inside the
 * area unless it may go out of bounds (then it springs back when let go), and with inertia it
 * glides on after a fling. A pinch scales the child (anywhere in the area with scale-area).
 */
public class MovableArea extends HitAreaLayout implements ContainerHost {
    // fireChange sources, as TouchHandler.sources names them
    private static final int SOURCE_TOUCH = 0;
    private static final int SOURCE_TOUCH_OUT_OF_BOUNDS = 1;
    private static final int SOURCE_OUT_OF_BOUNDS = 2;
    private static final int SOURCE_FRICTION = 3;

    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    private final int touchSlop;
    private boolean scaleArea;
    private View active;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private View settling;
    private int settleSource;

    public MovableArea(ModuleContext context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new OverScroller(getContext());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (active instanceof MovableView) {
                    MovableView view = (MovableView) active;
                    if (view.isScaleEnabled()) {
                        view.setScale(view.getScale() * detector.getScaleFactor());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Whether a pinch anywhere in the area scales the child (not only one that starts on it).
     */
    public void setScaleArea(boolean scaleArea) {
        this.scaleArea = scaleArea;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ContainerItem) {
            ((ContainerItem) child).setContainer(this);
            // Movable children are placed by position, not by the flex flow.
            FlexContainer.asFlexItem(child).setPositionType(2);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == active) {
            active = null;
        }
    }

    @Override
    public void setChildPosition(View child, int x, int y) {
        LayoutNode node = FlexContainer.asFlexItem(child);
        node.setPositionLeft(x);
        node.setPositionTop(y);
        // Moved at once; the next layout pass puts it at the same place.
        child.offsetLeftAndRight(x - child.getLeft());
        child.offsetTopAndBottom(y - child.getTop());
        invalidate();
    }

    private View findItemAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ContainerItem && child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getLeft() + ((ContainerItem) child).getScaledWidth()
                    && y >= child.getTop() && y < child.getTop() + ((ContainerItem) child).getScaledHeight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                // The drag is taken from the children once the finger moved past the slop.
                return active != null && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop);
            default:
                return false;
        }
    }

    private void startGesture(MotionEvent event) {
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        dragging = false;
        View item = findItemAt(downX, downY);
        active = item != null && ((ContainerItem) item).isScrollable() ? item : null;
        if (active == null && scaleArea) {
            // A pinch outside every child still scales the top one.
            for (int i = getChildCount() - 1; i >= 0 && active == null; i--) {
                if (getChildAt(i) instanceof MovableView) {
                    active = getChildAt(i);
                }
            }
        }
        if (active != null) {
            scroller.forceFinished(true);
            settling = null;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startGesture(event);
        }
        if (active == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        velocityTracker.addMovement(event);
        ContainerItem item = (ContainerItem) active;
        item.onTouch(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && item.isScrollable()) {
                    moveBy(active, event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                release(active, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                active = null;
                break;
        }
        return true;
    }

    private void moveBy(View view, float dx, float dy) {
        ContainerItem item = (ContainerItem) view;
        boolean horizontal = item.isAllowedDirection(2);
        boolean vertical = item.isAllowedDirection(1);
        if (!horizontal) {
            dx = 0;
        }
        if (!vertical) {
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        if (!dragging) {
            dragging = true;
            item.setTouchDirection(Math.abs(dx) >= Math.abs(dy) ? 2 : 1);
        }
        int x = Math.round(view.getLeft() + dx);
        int y = Math.round(view.getTop() + dy);
        int source = SOURCE_TOUCH;
        if (item.isOutOfBounds()) {
            if (x != clampX(view, x) || y != clampY(view, y)) {
                source = SOURCE_TOUCH_OUT_OF_BOUNDS;
            }
        } else {
            x = clampX(view, x);
            y = clampY(view, y);
        }
        if (x != view.getLeft() || y != view.getTop()) {
            setChildPosition(view, x, y);
            item.fireChange(source, x, y, item.getScaledWidth(), item.getScaledHeight());
        }
    }

    private int clampX(View view, int x) {
        int max = getWidth() - ((ContainerItem) view).getScaledWidth();
        return max < 0 ? Math.min(0, Math.max(max, x)) : Math.max(0, Math.min(max, x));
    }

    private int clampY(View view, int y) {
        int max = getHeight() - ((ContainerItem) view).getScaledHeight();
        return max < 0 ? Math.min(0, Math.max(max, y)) : Math.max(0, Math.min(max, y));
    }

    /**
     * When let go, a child out of bounds springs back inside; one with inertia glides on.
     */
    private void release(View view, float velocityX, float velocityY) {
        ContainerItem item = (ContainerItem) view;
        int x = view.getLeft();
        int y = view.getTop();
        int inX = clampX(view, x);
        int inY = clampY(view, y);
        if (inX != x || inY != y) {
            settling = view;
            settleSource = SOURCE_OUT_OF_BOUNDS;
            scroller.startScroll(x, y, inX - x, inY - y);
            postInvalidateOnAnimation();
        } else if (dragging && item.isInertia()) {
            int maxX = Math.max(0, getWidth() - item.getScaledWidth());
            int maxY = Math.max(0, getHeight() - item.getScaledHeight());
            settling = view;
            settleSource = SOURCE_FRICTION;
            scroller.fling(x, y, item.isAllowedDirection(2) ? Math.round(velocityX) : 0,
                    item.isAllowedDirection(1) ? Math.round(velocityY) : 0, 0, maxX, 0, maxY);
            postInvalidateOnAnimation();
        }
        dragging = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (settling != null && scroller.computeScrollOffset()) {
            ContainerItem item = (ContainerItem) settling;
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            setChildPosition(settling, x, y);
            item.fireChange(settleSource, x, y, item.getScaledWidth(), item.getScaledHeight());
            postInvalidateOnAnimation();
        } else {
            settling = null;
        }
    }

    @Override
    public String toString() {
        return "[movable-area]";
    }
}

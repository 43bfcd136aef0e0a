/*
 * A draggable, scalable child of a container. It stores movement settings (direction code,
 * inertia, bounds, disabled), positions itself by asking its ContainerHost to place it, and scales
 * itself through a ScaleAnimator. Position requests made before attachment are held in
 * initialX/initialY and applied once the view is attached; later requests are clamped and then
 * applied on a posted runnable that reads and clears targetX/targetY. Touch input, change reports
 * and scale reports go to an optional TouchHandler, which is set from outside and may be null.
 * Positions take effect only after setContainer has supplied a host.
 */
package com.evdavex.stable.movable;

import android.view.MotionEvent;

import com.evdavex.stable.container.ContainerHost;
import com.evdavex.stable.container.ContainerItem;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

public class MovableView extends HitAreaLayout implements ContainerItem {

    private final float initialScale = 1f;
    private boolean scaleEnabled;
    private boolean inertia;
    private boolean outOfBounds;
    private boolean disabled;
    /**
     * Direction codes match MovableViewAttributes.parseDirection: 0 all, 1 vertical, 2 horizontal,
     * 3 none. The default 3 makes the view not scrollable.
     */
    private int direction = 3;
    private int damping = 20;
    private int offsetX;
    private int offsetY;
    /**
     * Pixel positions waiting for the next posted placement. A null value keeps that axis at its
     * current edge.
     */
    private Integer targetX = null;
    private Integer targetY = null;
    /**
     * Positions requested while detached. The attach runnable consumes them and resets them to
     * null.
     */
    private Integer initialX = null;
    private Integer initialY = null;
    private float friction = 0.02f;
    private float scaleMin = 0.5f;
    private float scaleMax = 10;
    /**
     * The scale factor currently in effect, which setScale keeps within scaleMin..scaleMax.
     */
    private float scale = initialScale;
    private ScaleAnimator animator = null;
    private boolean animation = true;

    private TouchHandler touchHandler;
    private ContainerHost container;

    public MovableView(ModuleContext context) {
        super(context);
    }

    void setTouchHandler(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    TouchHandler getTouchHandler() {
        return touchHandler;
    }

    private ScaleAnimator getAnimator() {
        if (animator == null) {
            animator = new ScaleAnimator(this);
        }
        return new ScaleAnimator(this);
    }

    @Override
    public void setContainer(ContainerHost container) {
        this.container = container;
    }

    @Override
    public void onTouch(MotionEvent me) {
        if (touchHandler != null) {
            touchHandler.onTouch(me);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 处理初始化位置
        post(new Runnable() {
            @Override
            public void run() {
                if (initialX != null || initialY != null) {
                    if (initialX != null) {
                        int x = clampX(initialX, true);
                        targetX = x;
                        offsetX = x;
                        initialX = null;
                    }
                    if (initialY != null) {
                        int y = clampY(initialY, true);
                        targetY = y;
                        offsetY = y;
                        initialY = null;
                    }
                    // Runs even when only one axis was given. Unless set earlier, the other target
                    // stays null, so applyPendingPosition keeps that axis at its current left or
                    // top.
                    applyPendingPosition();
                }
            }
        });
    }

    @Override
    public void fireChange(int source, int left, int top, int width, int height) {
        if (touchHandler != null) {
            touchHandler.fireChange(source, left, top, width, height);
        }
    }

    @Override
    public void setTouchDirection(int direction) {
        if (touchHandler != null) {
            touchHandler.setDirection(direction);
        }
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public boolean isAllowedDirection(int direction) {
        // Code 0 ("all") allows every direction. Otherwise only an exact match passes, so a
        // vertical view (1) fails the horizontal check with 2.
        return direction == this.direction || this.direction == 0;
    }

    @Override
    public boolean isInertia() {
        return inertia;
    }

    @Override
    public boolean isScrollable() {
        // Scrollable for every direction code except 3, and only while not disabled;
        // setEnabled(false) also sets disabled.
        return direction != 3 && !disabled;
    }

    @Override
    public boolean isOutOfBounds() {
        return outOfBounds;
    }

    @Override
    public int getScaledWidth() {
        // The result truncates toward zero: a measured width of 101 at scale 1.5 gives 151.
        return (int) (getMeasuredWidth() * scale);
    }

    @Override
    public int getScaledHeight() {
        return (int) (getMeasuredHeight() * scale);
    }

    // 应用位置更新
    private void applyPendingPosition() {
        // With no container the targets stay set and nothing is posted. A later call made after
        // setContainer will place the view.
        if (container == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // 如果待更新的位置信息都为空，不执行位置更新操作
                if (targetX == null && targetY == null) {
                    return;
                }
                // A missing or negative target keeps the current edge. For example, a clamp result
                // of -20 (view wider than its parent) leaves the view where it is.
                int x = getLeft();
                if (targetX != null && targetX >= 0) {
                    x = targetX;
                }
                int y = getTop();
                if (targetY != null && targetY >= 0) {
                    y = targetY;
                }
                container.setChildPosition(MovableView.this, x, y);
                // Clearing both targets lets several position requests posted in a row collapse
                // into one placement. Later runnables find both targets null and return.
                targetX = null;
                targetY = null;
            }
        });
    }

    public void setPositionX(int x) {
        // A detached view only records the request. An attached view clamps it with the direction
        // check, so a view whose direction excludes horizontal keeps its current left.
        if (isAttachedToWindow()) {
            x = clampX(x, false);
            targetX = x;
            offsetX = x;
            applyPendingPosition();
        } else {
            initialX = x;
        }
    }

    public void setPositionY(int y) {
        if (isAttachedToWindow()) {
            y = clampY(y, false);
            targetY = y;
            offsetY = y;
            applyPendingPosition();
        } else {
            initialY = y;
        }
    }

    /**
     * Only the right edge is limited. With a 300px parent and a 100px scaled width, x 250 becomes
     * 200 while x 50 stays 50, and nothing bounds a negative x. With no container the parent width
     * counts as 0, so x becomes minus the scaled width.
     */
    private int clampX(int x, boolean ignoreDirection) {
        if (!ignoreDirection) {
            if (!isAllowedDirection(2)) {
                x = getLeft();
            }
        }
        int w = getScaledWidth();
        int parentWidth = container != null ? container.getWidth() : 0;
        if (x + w > parentWidth) {
            x = parentWidth - w;
        }
        return x;
    }

    /**
     * Same rule as clampX on the vertical axis, using direction code 1 and the container height.
     */
    private int clampY(int y, boolean ignoreDirection) {
        if (!ignoreDirection) {
            if (!isAllowedDirection(1)) {
                y = getTop();
            }
        }
        int h = getScaledHeight();
        int parentHeight = container != null ? container.getHeight() : 0;
        if (y + h > parentHeight) {
            y = parentHeight - h;
        }
        return y;
    }

    /**
     * 移动方向 all 任意方向 vertical 垂直方向 horizontal 水平方向 none 不可移动
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 设置是否启用惯性
     */
    public void setInertia(boolean inertia) {
        this.inertia = inertia;
    }

    /**
     * 设置缩放倍数 scale-max the maximum scale 放大时的最大倍数
     *
     * @param scaleMax 缩放值
     */
    public void setScaleMax(float scaleMax) {
        // Re-applying the current scale re-clamps it under the new maximum, animating down if it
        // now exceeds that maximum.
        this.scaleMax = scaleMax;
        setScale(scale);
    }

    public void setDamping(int damping) {
        this.damping = damping;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the disabled flag, which isScrollable reads, in step with the platform enabled
        // state.
        setDisabled(!enabled);
    }

    /**
     * Takes a whole percentage: 5 becomes 0.05, and zero or negative input falls back to 2, giving
     * 0.02.
     */
    public void setFriction(int friction) {
        if (friction <= 0) {
            friction = 2;
        }
        this.friction = friction / 100f;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setOutOfBounds(boolean outOfBounds) {
        this.outOfBounds = outOfBounds;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    boolean isScaleEnabled() {
        return scaleEnabled;
    }

    float getScale() {
        return scale;
    }

    /**
     * scale-min (Float) the minimum scale 缩小时的最小倍数
     */
    public void setScaleMin(float scaleMin) {
        this.scaleMin = scaleMin;
        setScale(scale);
    }

    public void setScale(float scale) {
        // Clamps first: with the default range 0.5 to 10, a request of 12 becomes 10 and a request
        // of 0.2 becomes 0.5.
        if (scale < scaleMin) {
            scale = scaleMin;
        } else if (scale > scaleMax) {
            scale = scaleMax;
        }
        if (this.scale != scale) {
            // The animation runs from 1 to the ratio of new to old scale, pivoting on the top-left
            // corner, so going from 2 to 4 animates 1 to 2. The ratio must be computed before
            // this.scale is overwritten, or it would always be 1.
            this.getAnimator()
                    .scaleTo(1, scale / this.scale, 1, scale / this.scale)
                    .setEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // When the animation ends, the layout bounds are resized to the
                            // measured size times the new scale, and ScaleAnimator then clears the
                            // animation.
                            updateBounds();
                        }
                    })
                    .start();
            // The field changes immediately, before the animation finishes, so getScaledWidth and
            // the fireScale report already use the new value.
            this.scale = scale;
            if (touchHandler != null) {
                touchHandler.fireScale(getLeft(), getTop(), scale);
            }
        }
    }

    /**
     * Resizes in place from the current left and top, so growth extends right and downward,
     * matching the top-left pivot of the animation.
     */
    private void updateBounds() {
        int w = getScaledWidth();
        int h = getScaledHeight();
        setRight(getLeft() + w);
        setBottom(getTop() + h);
    }

    public void setAnimationEnabled(boolean animation) {
        this.animation = animation;
    }

    @Override
    public String toString() {
        return "[movable-view]";
    }

}

package com.evdavex.stable.touch;

import android.content.Context;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.transition.InterpolatorFactory;
import com.evdavex.stable.flex.LayoutNode;

/**
 * Container that orders child drawing by z-index and installs touch delegates
 * for absolutely positioned children that lie outside its bounds.
 */
public class HitAreaLayout extends FlexContainer {

    private HitAreaManager hitAreas;

    public HitAreaLayout(ModuleContext context) {
        super(context);

        initView();
    }

    private void initView() {
        // Children may draw outside the bounds; delegates make those parts touchable.
        setClipChildren(false);
        setFocusableInTouchMode(false);

        // Needed for getChildDrawingOrder to be consulted.
        setChildrenDrawingOrderEnabled(true);

        hitAreas = new HitAreaManager(this);

        setOnHierarchyChangeListener(new HierarchyListener());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == NO_ID){
            child.setId(View.generateViewId());
        }

        super.addView(child, index, params);

        // An enabled child inherits this container's enabled state; a disabled child stays
        // disabled.
        if (child.isEnabled() == true){
            child.setEnabled(this.isEnabled());
        }
    }

    private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener{

        private final Set<View> orderedViews = new HashSet<>();
        private final Set<View> absoluteViews = new HashSet<>();

        @Override
        public void onChildViewAdded(View parent, View child) {
            LayoutNode lnode = FlexContainer.asFlexItem(child);

            // Checks are made when the child is added, so a later change of z-index or position
            // type leaves the counts unchanged.
            int zindex = lnode.getZIndex();
            if (zindex != 0){
                orderedViews.add(child);
                hitAreas.onOrderedViewAdded(child);
            }
            if (lnode.getPositionType() > 1){
                absoluteViews.add(child);
                hitAreas.onAbsoluteViewAdded(child);
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            LayoutNode lnode = FlexContainer.asFlexItem(child);

            int zindex = lnode.getZIndex();
            if (orderedViews.remove(child)){
                hitAreas.onOrderedViewRemoved(child);
            }
            // What was counted on add is what is uncounted here, so the counts return to zero.
            if (absoluteViews.remove(child)){
                hitAreas.onAbsoluteViewRemoved(child);
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return hitAreas.drawingOrder(childCount, index);
    }

    public HitAreaLayout(Context context){
        super(context);

        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        hitAreas.onLayout();
    }

    @Override
    public void requestLayout() {
        // Notified before the layout request is passed up.
        InterpolatorFactory.apply((View) this);

        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[container]";
    }

    /**
     * 2 for the backdrop of a modal dialog; in every mode touches on the empty parts pass to the
     * window, whose dialog cancels on a tap outside its content.
     */
    private int touchMode;

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Keeps the content clear of a bar drawn over the bottom of the container.
     */
    public void setBottomInset(int inset) {
        setPaddingBottom(inset);
    }

    private CompositeTouchDelegate touchDelegate;

    @Override
    public void setTouchDelegate(TouchDelegate delegate) {
        // All delegates set on this view are gathered into one composite created on first use;
        // later calls add to it rather than replace it.
        if (touchDelegate == null){
            touchDelegate = new CompositeTouchDelegate(this);
            super.setTouchDelegate(touchDelegate);
        }
        touchDelegate.addDelegate(delegate);
    }
}

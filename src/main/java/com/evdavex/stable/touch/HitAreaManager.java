/*
 * Handles two jobs for one container: drawing children in z-index order, and giving touch
 * delegates to absolutely positioned children that reach past their parent. The container's
 * hierarchy listener adjusts the counters as children come and go. Each layout calls onLayout,
 * which rebuilds the sorted child list and then, for each absolute child, posts a task. That task
 * measures the child's hit rectangle, finds the ancestor that must catch its touches, and
 * installs, moves or switches off a delegate there. The delegates map keeps one binding per view,
 * so a later layout updates a delegate instead of stacking a new one.
 */
package com.evdavex.stable.touch;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout2.FlexContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

final class HitAreaManager {

    private int orderedCount = 0;
    private int absoluteCount = 0;

    private final ViewGroup container;

    private List<View> sortedChildren;

    /**
     * Keyed by child view, so a later layout finds and reuses the binding it made before.
     */
    private HashMap<View, HitAreaBinding> delegates;

    HitAreaManager(ViewGroup container){
        this.container = container;
        sortedChildren = new ArrayList<>();
        delegates = new HashMap<>();
    }


    final void onAbsoluteViewRemoved(View view){
        // The removal path of updateHitArea runs at once instead of being posted.
        absoluteCount--;
        // A removed view switches off the delegate it had on the parent it was bound to, then
        // drops the binding.
        updateHitArea(view, true, 0);
    }

    final void onOrderedViewAdded(View view){
        orderedCount++;
    }

    final void onOrderedViewRemoved(View view){
        orderedCount--;
        // The view is dropped at once, so drawing before the next layout never looks up a child
        // that has left the container.
        sortedChildren.remove(view);
    }

    final boolean hasOrderedViews(){
        return orderedCount > 0;
    }

    private void refreshChildOrder() {
        sortedChildren.clear();

        if (hasOrderedViews()) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                FlexContainer.FlexLayoutParams lp = (FlexContainer.FlexLayoutParams) child.getLayoutParams();
                // Stores each child's current position in its layout params, so after sorting the
                // view in sorted slot k holds the child index to draw k-th. For example, A (z 2),
                // B (z 0) and C (z 1) get 0, 1, 2, sort to B, C, A, and draw as 1, 2, 0.
                lp.zIndex = i;
                sortedChildren.add(child);
            }

            // Collections.sort is stable, so children with equal z-index keep their child order.
            Collections.sort(sortedChildren, zOrderComparator);
        }
    }

    final void onAbsoluteViewAdded(View view){
        absoluteCount++;
    }

    private int drawingIndex(int childCount, int index) {
        if (sortedChildren.isEmpty() == true) {
            return index;
        } else {
            // If the list and the child count disagree, slots outside the list draw the last
            // child.
            if (index < childCount && index < sortedChildren.size()) {
                View child = sortedChildren.get(index);
                FlexContainer.FlexLayoutParams lp = (FlexContainer.FlexLayoutParams) child.getLayoutParams();

                return lp.zIndex;
            }
            return childCount - 1;
        }
    }

    /**
     * Walks up from child until an ancestor is a RootContainer or is missing, clips its children,
     * or contains the rectangle. The rectangle is shifted in place at each step, so the caller's
     * Rect ends up changed.
     */
    static ViewGroup findClippingParent(View child, Rect abounds) {
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent instanceof RootContainer || parent == null) {
            return parent;
        }

        Rect cro = abounds;

        // Moves the rectangle from child's coordinates into parent's coordinates.
        cro.offset(child.getLeft(), child.getTop());

        // A rectangle whose left and top are both non-negative stops the walk here; its right and
        // bottom edges are not checked.
        if (cro.left >= 0 && cro.top >= 0) {
            return parent;
        }

        Rect aBounds = new Rect();
        aBounds.left = parent.getLeft();
        aBounds.top = parent.getTop();
        aBounds.right = parent.getRight();
        aBounds.bottom = parent.getBottom();

        boolean contains = aBounds.contains(cro);

        boolean clip = parent.getClipChildren();
        if (clip == true || contains == true) {
            return parent;
        } else {
            // The parent neither clips nor contains the rectangle, so the search repeats one level
            // up with the shifted rectangle.
            return findClippingParent(parent, cro);
        }
    }

    final void onLayout(){
        refreshChildOrder();

        refreshHitAreas();
    }

    final boolean hasAbsoluteViews(){
        return absoluteCount > 0;
    }

    final int drawingOrder(int childCount, int index) {
        if (this.hasOrderedViews() == false) {
            return index;
        }
        return this.drawingIndex(childCount, index);
    }

    private void updateHitArea(final View view, final boolean remove, final int zIndex){
        if (remove == true) {
            HitAreaBinding binding = delegates.remove(view);
            if (binding != null) {
                binding.deactivate();
            }
            return;
        }
        // Runs later through the view's message queue rather than inside onLayout, so the hit
        // rectangle is read after this layout call returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);

                // findTouchParent may shift the bounds in place while it walks up, so the delegate
                // gets the rectangle as that walk left it.
                ViewGroup viewGroup = HitAreaManager.findTouchParent(view, bounds);
                if (viewGroup != null) {
                    HashMap<View, HitAreaBinding> map = delegates;
                    HitAreaBinding binding = map.get(view);
                    if (binding != null) {
                        // Same ancestor: only the existing delegate's rectangle and index move.
                        if (viewGroup == binding.parent) {
                            binding.updateBounds(bounds, zIndex);

                            return;
                        }

                        // Parent changed: the old delegate is switched off on its former parent
                        // before the new one is made.
                        binding.deactivate();
                        map.remove(view);
                    }

                    HitAreaDelegate delegate = new HitAreaDelegate(bounds, view, zIndex);
                    binding = new HitAreaBinding(view, viewGroup, delegate);
                    binding.activate();
                    map.put(view, binding);
                }
            }
        });

    }

    /**
     * Returns the ancestor that needs a touch delegate for the view, or null when the
     * direct parent already contains or clips the bounds.
     */
    static ViewGroup findTouchParent(View view, Rect bounds) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            Rect clipBounds = new Rect();
            clipBounds.left = 0;
            clipBounds.top = 0;
            clipBounds.right = parent.getWidth();
            clipBounds.bottom = parent.getHeight();

            boolean contains = clipBounds.contains(bounds);
            boolean clip = parent.getClipChildren();

            // Only a parent that neither clips nor fully holds the rectangle needs an ancestor.
            // For a 200x100 parent without clipping, bounds (-20, 10, 40, 60) go up the tree,
            // while (10, 10, 40, 60) return null.
            if (clip == false && contains == false) {
                return findClippingParent(parent, bounds);
            }
        }

        return null;
    }

    private static final ZOrderComparator zOrderComparator = new ZOrderComparator();

    private static class ZOrderComparator implements Comparator<View> {

        @Override
        public int compare(View lhs, View rhs) {
            LayoutNode lnodeLhs = FlexContainer.asFlexItem(lhs);
            LayoutNode lnodeRhs = FlexContainer.asFlexItem(rhs);

            // Ascending z-index order, so higher values sort later and are drawn on top.
            return lnodeLhs.getZIndex() - lnodeRhs.getZIndex();
        }
    }


    /**
     * creating absolute view hit area
     */
    private void refreshHitAreas(){
        if (hasAbsoluteViews() == false){
            return;
        }

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            LayoutNode lnode = FlexContainer.asFlexItem(child);
            // This is the same position-type test the container's listener uses when counting
            // absolute views.
            if (lnode.getPositionType() > 1) {
                int usage = lnode.getZIndex();
                updateHitArea(child, false, usage);
            }
        }
    }

    /**
     * Ties one view to the ancestor holding its delegate, so a later layout can tell whether that
     * ancestor has changed.
     */
    class HitAreaBinding {

        final View view;
        final HitAreaDelegate delegate;
        final ViewGroup parent;

        HitAreaBinding(View view, ViewGroup parent, HitAreaDelegate delegate){
            this.view = view;
            this.delegate = delegate;
            this.parent = parent;
        }

        final void activate(){
            delegate.setEnabled(true);
            // On a HitAreaLayout this adds the delegate to its composite delegate instead of
            // replacing the earlier ones.
            parent.setTouchDelegate(delegate);
        }

        /**
         * A touch delegate cannot be taken off a view, so it stops passing touches instead.
         */
        final void deactivate(){
            delegate.setEnabled(false);
        }

        final void updateBounds(Rect bounds, int zIndex){
            delegate.updateBounds(bounds, zIndex);
        }
    }
}

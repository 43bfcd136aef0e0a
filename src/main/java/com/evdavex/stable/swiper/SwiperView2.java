/*
 * Hosts a paging view, SwiperView, that fills this frame, plus an optional dot indicator pinned to
 * the bottom. SwiperItem children are kept out of the normal view tree: addView and removeView
 * divert them into the pager and into a key-indexed SparseArray, while other views are added as
 * usual. A requested page index that cannot be shown yet is held in pendingIndex until loadData or
 * addItem provides enough pages. The previous and next margins become pager padding, and when
 * snapping applies, that padding shifts to one side at the first and last pages.
 */
package com.evdavex.stable.swiper;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.evdavex.stable.indicator.Indicator;
import com.evdavex.stable.listview.ItemListener;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;

import java.util.ArrayList;
import java.util.List;

public class SwiperView2 extends FrameLayout {
    private final ModuleContext context;
    /**
     * Created in initViews during construction. Every setter below relies on it being non-null.
     */
    private SwiperView pager;
    /**
     * Holds the first non-reusable item added, or the most recent reusable one. getFirstView and
     * hasItems read it.
     */
    private SwiperItem firstItem;
    /**
     * Null means the margin was never set. hasMargins relies on this to tell "unset" apart from an
     * explicit 0.
     */
    private Integer nextMargin;
    private Integer previousMargin;
    private boolean snapToEdge = false;
    /**
     * Holds the last offset recorded by onPageScrolled, which relayout reuses. It only changes
     * while canSnap holds.
     */
    private float positionOffset = 0;
    /**
     * Supplies the key for each item in the items array. Keys only grow, so one freed by
     * removeItem is never reused.
     */
    private int itemCounter = 0;
    /**
     * Index waiting for its page (data or items) to arrive; -1 means none is pending.
     */
    private int pendingIndex = -1;
    private SparseArray<SwiperItem> items = new SparseArray<>();
    private Indicator indicator;
    private boolean indicatorDotsEnabled;

    public SwiperView2(ModuleContext context) {
        super(context.getContext());
        this.context = context;
        initViews();
    }

    /**
     * Remembered so loadData or addItem can apply it again, because setting the position before
     * its page exists does not stick.
     */
    public void setInitialItem(int index) {
        this.pendingIndex = index;
        // The jump is also attempted at once, in case enough pages already exist.
        setCurrentItem(index);
    }

    public final void setDisplayMultipleItems(int viewsCount) {
        // The count only reaches the adapter for a horizontal pager.
        if (!pager.isVertical()) {
            pager.getAdapter().setPageWidth(viewsCount);
        }
    }

    public final void setDuration(int duration) {
        pager.setDuration(duration);
    }

    public final void setIndicatorActiveColor(int color) {
        if (indicator != null) {
            indicator.setActiveColor(color);
        }
    }

    public final void setInterval(int interval) {
        pager.setAutoPlayInterval(interval);
    }

    public final void setVertical(boolean vertical) {
        pager.setVertical(vertical);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }
    public int getItemCount() {
        return pager.getCount();
    }

    public void loadData(List data) {
        pager.setData(data);
        // Any pending index is consumed here whether or not it fits. For example, with
        // pendingIndex 3 and two rows of data there is no jump, yet pendingIndex is still reset;
        // null data clears it as well.
        if(pendingIndex >= 0) {
            if(data != null && pendingIndex < data.size()) {
                setCurrentItem(pendingIndex);
            }
            pendingIndex = -1;
        }
    }

    public void insertItems(int position, List data) {
        pager.insertData(position, data);
    }

    public void removeItem(SwiperItem swiperItem) {
        // SparseArray.indexOfValue compares with ==, so only this exact item instance is found.
        // The pager is asked to remove the item even when it is not in the array.
        int pos = this.items.indexOfValue(swiperItem);
        if (pos >= 0) {
            this.items.removeAt(pos);
        }
        pager.removeItem(swiperItem);
    }

    public void removeItems(int position, int count) {
        pager.removeItems(position, count);
    }

    protected SparseArray<SwiperItem> getItems() {
        return this.items;
    }

    public boolean getClipToPadding() {
        return pager.getClipToPadding();
    }

    public void setClipToPadding(boolean clipToPadding) {
        pager.setClipToPadding(clipToPadding);
    }

    public int getOffscreenPageLimit() {
        return pager.getOffscreenPageLimit();
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        pager.setSwipeEnabled(swipeEnabled);
    }

    public void setTransitionEnabled(boolean isEnabled) {
        pager.setDispatchTransition(isEnabled);
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void applyStyle(String styleId) {
        pager.applyEffect(context, styleId);
    }

    public void applyOverScrollMode(int mode) {
        pager.setOverScrollMode(mode);
    }

    public final void setIndicatorDots(boolean indicatorDots) {
        // Repeating the current value does nothing. The indicator is built only the first time the
        // dots are turned on, and turning them off just records the flag.
        if (indicatorDots != indicatorDotsEnabled) {
            indicatorDotsEnabled = indicatorDots;
            if (indicatorDots && indicator == null) {
                indicator = new Indicator(getContext());
                int size = StyleResolver.fontIdToPx(5);
                indicator.setInactiveColor(0x4d000000);
                indicator.setActiveColor(0xff000000);
                indicator.setDotSize((float) size);
                // Full width, own height, pinned 15dp above the bottom.
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = StyleResolver.fontIdToPx(15);
                indicator.setLayoutParams(params);
                addView(indicator);
                // The indicator is attached to the pager after it has joined this frame.
                indicator.attachToPager(pager);
            }
        }
    }

    public final void setCircular(boolean incomparable) {
        pager.setLooping2(incomparable);
        // The padding is only recomputed when looping turns on with a margin set, because canSnap
        // turns false once the pager loops.
        if(incomparable && hasMargins()) {
            relayout();
        }
    }

    public final void setAutoplay(boolean autoplay) {
        pager.setAutoPlayEnabled(autoplay);
    }

    public final void setNextMargin(int margin) {
        // Every call recomputes the padding, even when the value is unchanged.
        nextMargin = Integer.valueOf(margin);
        relayout();
    }

    public final void setPreviousMargin(int margin) {
         previousMargin = Integer.valueOf(margin);
         relayout();
    }

    public final void setSnapToEdge(boolean value) {
        snapToEdge = value;
    }

    public boolean isVertical() {
        return pager.isVertical();
    }

    protected View getFirstView() {
        return firstItem == null ? null : firstItem.createView();
    }

    public final boolean canSnap () {
        // Snapping requires the flag, a non-looping pager and at least two pages. For example,
        // snapToEdge true, no looping and one item gives false, so centered padding is used.
        return snapToEdge && !pager.isLooping() && getItemCount() >= 2;
    }

    public void addItem(SwiperItem child) {
        int key = itemCounter++;
        // The key comes from itemCounter, not from the item's position in the pager.
        items.put(key, child);
        pager.addItem(child);
        // Unlike loadData, the pending index is kept while it is still out of range. For example,
        // with pendingIndex 2 the first two adds leave it pending, and the third add (count 3)
        // jumps to it and clears it.
        if (pendingIndex >= 0 && pendingIndex < getItemCount()) {
            setCurrentItem(pendingIndex);
            pendingIndex = -1;
        }
    }

    boolean hasMargins() {
        return nextMargin != null || previousMargin != null;
    }

    int getNextMargin() {
        return nextMargin != null ? nextMargin.intValue() : 0;
    }

    int getPreviousMargin() {
        return previousMargin != null ? previousMargin.intValue() : 0;
    }

    public void setOnItemClickListener(ItemListener listener) {
        pager.setItemListener(listener);
    }

    @Override
    public void removeView(View view) {
        // SwiperItem children live in the pager, so removing one goes through removeItem rather
        // than the view tree.
        if(view instanceof SwiperItem) {
            removeItem((SwiperItem) view);
            invalidateIndicator();
        }else {
            super.removeView(view);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof SwiperItem) {
            SwiperItem viewPageItem = ((SwiperItem)child);
            // A reusable item replaces firstItem every time and is neither owned by this view nor
            // added to the pager.
            if(viewPageItem.getReusable()) {
                this.firstItem = ((SwiperItem) child);
            }else {
                // The first non-reusable item becomes firstItem only if no item has claimed it
                // yet.
                if(this.firstItem == null) {
                    this.firstItem = ((SwiperItem) child);
                }
                viewPageItem.setOwner(this);
                this.addItem((SwiperItem) child);
                invalidateIndicator();
            }
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if(params != null) {
            // The width is forced to MATCH_PARENT on the passed object itself, whatever the caller
            // asked for.
            params.width = LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(params);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setCurrentItem(int position) {
        // Defaults updateFromPager to true.
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean updateFromPager) {
        pager.setCurrentItem2(position, updateFromPager);
    }

    protected boolean hasItems() {
        return firstItem != null;
    }

    public void clearItems() {
        // An empty list is handed over rather than null, and the item keys stay where itemCounter
        // left them.
        pager.setData(new ArrayList<>());
        items.clear();
    }

    final void onPageScrolled(int position, float positionOffset) {
        // Offsets are neither tracked nor acted on unless snapping applies.
        if(!canSnap()) {
            return;
        }
        this.positionOffset = positionOffset;
        applyOffsetPadding(position, positionOffset);
    }

    private void initViews() {
        pager = new SwiperView(getContext(), context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(params2);
        applyOverScrollMode(context.getOverScrollMode());
        addView(pager);
        pager.setAdapter(new SwiperAdapter(context, this));
    }

    private final void applyOffsetPadding(int position, float offset) {
        // lastIndex is count minus 2 because the final scroll runs between pages count-2 and
        // count-1. For example, with 5 items lastIndex is 3. Position 0 at offset 0.3 gives end
        // padding, position 3 at offset 0.7 gives start padding, and position 2 at offset 0.4
        // gives centered padding. Position 2 at offset 0 changes nothing.
        int lastIndex = getItemCount() - 2;
        boolean firstIndex = position == 0;
        boolean last = position == lastIndex;
        if(firstIndex) {
            if(offset < 0.5f) {
                applyEndPadding();
            }else {
                applyCenterPadding();
            }
        }else if(last) {
            if(offset > 0.5f) {
                applyStartPadding();
            }else {
                applyCenterPadding();
            }
        }else if(offset > 0.0f) {
           applyCenterPadding();
        }
    }

    private void relayout() {
        // Clipping is turned off so pages are drawn into the padding, and at least two offscreen
        // pages are kept so the neighbours showing there exist.
        if(getClipToPadding()) {
            setClipToPadding(false);
        }
        if(getOffscreenPageLimit() < 2) {
            setOffscreenPageLimit(2);
        }
        if(!canSnap()) {
            applyCenterPadding();
        }else {
            applyOffsetPadding(getCurrentItem(), positionOffset);
        }
    }


    private final void applyStartPadding() {
        boolean vertical = pager.isVertical();
        int paddingStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int paddingEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int margin1 = getPreviousMargin();
        int margin2 = getNextMargin();
        // All the margin goes on the start side. For example, previous 20 and next 30 give padding
        // 50 at the start and 0 at the end.
        int padding = margin1 + margin2;
        // setPadding is only called when the current padding differs, which avoids a new layout
        // pass on every scroll frame.
        if(paddingStart != padding || paddingEnd != 0) {
            if(vertical) {
                pager.setPadding(0, padding,0, 0 );
            }else {
                pager.setPadding(padding, 0,0, 0 );
            }
        }
    }

    private final void applyCenterPadding() {
        boolean vertical = pager.isVertical();
        int paddingStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int paddingEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int startPadding = getPreviousMargin();
        int endPadding = getNextMargin();
        // Each margin stays on its own side. For example, previous 20 and next 30 give start 20
        // and end 30.
        if(paddingStart != startPadding || paddingEnd != endPadding) {
            if(vertical) {
                pager.setPadding(0, startPadding,0, endPadding );
            }else {
                pager.setPadding(startPadding, 0,endPadding, 0 );
            }
        }
    }

    private final void applyEndPadding() {
        boolean vertical = pager.isVertical();
        int paddingStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int paddingEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int margin1 = getPreviousMargin();
        int margin2 = getNextMargin();
        // This mirrors applyStartPadding: previous 20 and next 30 put 50 on the end side and 0 on
        // the start side.
        int padding = margin1 + margin2;
        if (paddingStart != 0 || paddingEnd != padding) {
            if (vertical) {
                pager.setPadding(0, 0, 0, padding);
            } else {
                pager.setPadding(0, 0, padding, 0);
            }
        }
    }

    private void invalidateIndicator() {
        if(indicator != null) {
            // postInvalidate is used so the dots are redrawn after items are added or removed.
            indicator.postInvalidate();
        }
    }

    @Override
    public String toString() {
        return "[swiper]";
    }

}

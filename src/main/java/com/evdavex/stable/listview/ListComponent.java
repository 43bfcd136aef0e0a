/*
 * Hosts a RecyclerView-based list inside a pull-to-refresh layout; ListViewModule creates it and
 * ListViewManager configures it. The constructor's init builds the ListRecycler, layout manager,
 * ScrollDispatcher and CachedListAdapter in that order, and the other methods rely on the recycler
 * existing. Children passed to addView are sorted by type: CellView templates are kept locally for
 * createCell, header and footer cells go to the adapter, and refresh header views become the pull
 * header or footer. Scroll callbacks feed the ScrollDispatcher, refresh callbacks feed the
 * optional RefresherState, and data changes are forwarded to the ListAdapter.
 */
package com.evdavex.stable.listview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.refresh.RefreshHeaderView;
import com.evdavex.stable.refresh.RefreshLayout;
import com.evdavex.stable.refresh.StackLayout;
import com.evdavex.stable.scroll.RefresherState;
import com.evdavex.stable.listener.ScrollViewListener;
import com.evdavex.stable.textstyle.StyleResolver;

import java.util.ArrayList;
import java.util.List;

public class ListComponent extends RefreshLayout implements ScrollViewListener {
    /**
     * Computed once when the class loads. scrollToIndexAligned uses it as the edge gap and as the
     * unit for its fallback row height.
     */
    static final int DEFAULT_MARGIN = StyleResolver.fontIdToPx(5);
    private RefresherState stateListener;
    private ScrollDispatcher scrollHelper;
    private ListRecycler recyclerView;
    private String cellType;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Cell templates in the order they were added. The first one is the fallback for any type id
     * that matches none of them.
     */
    private List<CellView> cells = new ArrayList();
    /**
     * The scroll-top and scroll-left property handlers read this to choose smooth or instant
     * scrolling.
     */
    private boolean scrollWithAnimation = false;

    public ListComponent(ModuleContext context) {
        super(context);
        this.init(context);
    }

    private void notifyScrollHelper() {
        // After the data is replaced, the dispatcher restarts its tracked offsets. This does
        // nothing if no dispatcher is attached.
        if (this.scrollHelper != null) {
            this.scrollHelper.resetScroll();
        }

    }

    private final int getHorizontalRange() {
        // A range of 0 or less, as before anything is laid out, falls back to the view's own
        // width. getVerticalRange does the same with the height.
        int range = this.recyclerView.computeHorizontalScrollRange();
        return range > 0 ? range : this.getWidth();
    }

    private final int getVerticalRange() {
        int range = this.recyclerView.computeVerticalScrollRange();
        return range > 0 ? range : this.getHeight();
    }

    /**
     * Empty templates give null. The default type id, or a single template, gives the first one;
     * otherwise the first matching template wins. For example, with templates A (type 3) and B
     * (type 7), id 7 gives B and id 9 falls back to A.
     */
    private CellView findCell(int typeId) {
        if (this.cells.isEmpty()) {
            return null;
        } else if (ListAdapter.defaultTypeId != typeId && 1 != this.cells.size()) {
            for (CellView cell : cells) {
                if (cell.matchesTypeId(typeId)) {
                    return cell;
                }
            }

            return (CellView) this.cells.get(0);
        } else {
            return (CellView) this.cells.get(0);
        }
    }

    void clearLayoutListener() {
        this.recyclerView.setScrollListener(null);
    }

    /**
     * Wrapped in a one-element array so callers get the same shape as layouts that report a
     * position per span. The layout manager must be a LinearLayoutManager or the cast throws.
     */
    protected int[] computeFirstVisiblePositions() {
        return new int[]{((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition()};
    }

    /**
     * Same one-element shape and LinearLayoutManager requirement as the first-visible variant.
     */
    protected int[] computeLastVisiblePositions() {
        return new int[]{((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition()};
    }

    public final ListAdapter getListLayout() {
        RecyclerView.Adapter<?> adapter = this.getRecyclerView().getAdapter();
        // Null when some other adapter type is installed, rather than an exception.
        if (!(adapter instanceof ListAdapter)) {
            return null;
        } else {
            return (ListAdapter) adapter;
        }
    }

    public String getCellType() {
        return this.cellType;
    }

    public int getItemCount() {
        // Counts whatever the installed adapter reports, which is the position space that
        // scrollToIndex and scrollToLast use.
        return this.recyclerView.getAdapter().getItemCount();
    }

    public final int[] getFirstVisiblePositions() {
        return this.computeFirstVisiblePositions();
    }

    public final int[] getLastVisiblePositions() {
        return this.computeLastVisiblePositions();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        if (this.layoutManager == null) {
            throw new IllegalArgumentException("mLayoutManager");
        } else {
            return this.layoutManager;
        }
    }

    public RecyclerView getRecyclerView() {
        if (this.recyclerView == null) {
            throw new IllegalArgumentException("mRecyclerView");
        } else {
            return this.recyclerView;
        }
    }

    public RefresherState getStateListener() {
        return this.stateListener;
    }

    public int getContentHeight() {
        // While isIdle() is true, the height is the view height and the width (below) comes from
        // the horizontal range; otherwise the height comes from the vertical range. Only one axis
        // reports a scroll extent at a time.
        return this.isIdle() ? this.getHeight() : this.getVerticalRange();
    }

    public ScrollDispatcher getScrollHelper() {
        return this.scrollHelper;
    }

    public int getContentWidth() {
        return this.isIdle() ? this.getHorizontalRange() : this.getWidth();
    }

    public final int getScrollOffsetX() {
        // The dispatcher's X is reported only while isIdle() is true and its Y only while it is
        // false, matching the axis choice in onScrollUp and onScrollDown. Both need a non-null
        // scrollHelper.
        return this.isIdle() ? this.scrollHelper.getScrollX() : 0;
    }

    public final int getScrollOffsetY() {
        return this.isIdle() ? 0 : this.scrollHelper.getScrollY();
    }

    protected boolean hasCells() {
        return this.cells.size() > 0;
    }

    public boolean isScrollWithAnimation() {
        return this.scrollWithAnimation;
    }

    void attachDefaultListener() {
        this.recyclerView.addScrollListener(ScrollListeners.defaultListener());
    }

    public final void setLayoutListener(ListAdapter adapter) {
        this.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void addView(View child, int index) {
        // ViewGroup.addView(View) forwards here with index -1, so init's recycler and every child
        // pass through this routing. CellView templates are only stored in cells, never attached
        // as children.
        if (child instanceof CellView) {
            this.addCell((CellView) child);
        } else if (child instanceof HeaderCell) {
            this.addHeader((HeaderCell) child, index);
        } else if (child instanceof FooterCell) {
            this.addFooter((FooterCell) child, index);
        } else if (child instanceof RefreshHeaderView) {
            this.addWrapperView((RefreshHeaderView) child);
        } else {
            super.addView(child, index);
        }
    }

    public void scrollToOffset(int x, int y, boolean animated) {
        // Turns the absolute target into a delta from the dispatcher's tracked offset. At tracked
        // (0, 300), a target of (0, 100) scrolls by (0, -200).
        int dx = x - this.scrollHelper.getScrollX();
        int dy = y - this.scrollHelper.getScrollY();
        if (animated) {
            this.recyclerView.smoothScrollBy(dx, dy);
        } else {
            this.recyclerView.scrollBy(dx, dy);
        }

    }

    @Override
    protected boolean canPullUp() {
        // Footer pulling is allowed only once the list can't scroll any further down.
        return !this.recyclerView.canScrollVertically(1);
    }

    public final void updateRange(int index, int count) {
        this.getListLayout().refreshItems(index, count);
    }

    public final void deleteRange(int index, int count) {
        this.getListLayout().removeItems(index, count);
    }

    public void scrollToFirst(boolean animated) {
        this.scrollToIndex(0, animated);
    }

    public void scrollToLast(boolean animated) {
        // With no items this passes position -1.
        this.scrollToIndex(this.getItemCount() - 1, animated);
    }

    public void setBounces(boolean enabled) {
        this.setRefreshEnabled(enabled);
    }

    /**
     * The back-to-top gesture is taken only while refreshing, by scrolling to the top. Otherwise it
     * is left to other handlers.
     */
    @Override
    public boolean onScrollToTop() {
        if (this.recyclerView != null && this.isRefreshing()) {
            this.scrollToFirst(true);
            return true;
        } else {
            return false;
        }
    }

    public void setRefresherTriggered(boolean triggered) {
        this.setHeaderRefreshing(triggered);
    }

    public void setScrollBarVisible(boolean visible) {
        this.recyclerView.setVerticalScrollBarEnabled(visible);
    }

    public void setScrollEnabled(boolean enabled) {
        this.recyclerView.setScrollEnabled(enabled);
    }

    public void setScrollWithAnimation(boolean animated) {
        this.scrollWithAnimation = animated;
    }

    protected CellView createCell(int typeId) {
        // Finds the template with findCell and builds the row view from it with createView; the
        // aspect ratio is then set to the float sentinel from getUnsetSize.
        ComponentNode template = this.findCell(typeId);
        CellView cell = template != null ? (CellView) template.createView() : null;
        ((CellView) cell).setAspectRatio(this.getUnsetSize());
        return cell;
    }

    public void setItemCacheSize(int size) {
        this.recyclerView.setItemCacheSize(size);
    }

    public void setListOverScrollMode(int mode) {
        this.recyclerView.setOverScrollMode(mode);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setRefresherBackground(int color) {
        this.setHeaderColorValue(color);
    }

    public void setRefresherThreshold(int threshold) {
        this.setHeaderThreshold(threshold);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        // The reference is kept for the visible-position and offset helpers, which cast it to
        // LinearLayoutManager.
        this.layoutManager = manager;
        this.recyclerView.setLayoutManager(manager);
    }

    @Override
    protected boolean canPullDown() {
        // Header pulling is allowed only at the very top, where upward scrolling is impossible.
        return !this.recyclerView.canScrollVertically(-1);
    }

    protected void scrollToPositionWithOffset(int position, int offset) {
        ((LinearLayoutManager) this.layoutManager)
                .scrollToPositionWithOffset(position, offset);
    }

    protected View getChildView(int position) {
        return ((RecyclerView.LayoutManager) this.layoutManager)
                .findViewByPosition(position);
    }

    @Override
    protected void onHeaderRefreshing() {
        // Header and footer refresh and release events reach script only after ListViewModule has
        // put a RefresherState on this view.
        if (this.stateListener != null) {
            this.stateListener.fireRefresh();
        }

    }

    @Override
    protected void onHeaderReleased() {
        if (this.stateListener != null) {
            this.stateListener.fireRestore();
        }

    }

    public void setRefresherEnabled(boolean enabled) {
        this.enableHeader(enabled);
    }

    public void setCellType(String type) {
        this.cellType = type;
    }

    @Override
    protected void onFooterRefreshing() {
        if (this.stateListener != null) {
            this.stateListener.start();
        }

    }

    public final void scrollToIndexWithOffset(int index, int gravity, boolean animated) {
        ListAdapter adapter = this.getListLayout();
        // Shifts a data index past the header rows to get an adapter position. Integer.MIN_VALUE
        // tells the alignment to pick its default offset.
        this.scrollToIndexAligned(adapter.getHeaderCount() + index, gravity, Integer.MIN_VALUE, animated);
    }

    public final void scrollToIndexAligned(int position, int gravity, int offset, boolean animated) {
        // gravity values: 48 top, 17 center, 80 bottom, 0 none
        switch (gravity) {
            case 0:
                // Gravity 0 ignores both offset and the animated flag and always smooth-scrolls to
                // the position.
                this.scrollToIndex(position, true);
                return;
            case 48:
                // A negative offset counts as unset. Top alignment leaves a DEFAULT_MARGIN gap.
                if (offset < 0) {
                    offset = DEFAULT_MARGIN;
                }
                break;
            case 17:
                if (offset < 0) {
                    // Center uses half the view height and also removes the recycler's scroll
                    // listener.
                    offset = this.getHeight() / 2;
                }
                this.clearLayoutListener();
                break;
            case 80:
                if (offset < 0) {
                    // Bottom alignment measures the row if it is laid out, or else assumes a row
                    // eight margins tall, then leaves one margin below it. For example, height
                    // 1000, row 120 and margin 10 give 870. It then re-adds the default scroll
                    // listener.
                    View child = this.layoutManager.findViewByPosition(position);
                    int childHeight = child != null ? child.getHeight() : DEFAULT_MARGIN * 8;
                    offset = this.getHeight() - childHeight - DEFAULT_MARGIN;
                }
                this.attachDefaultListener();
                break;
        }
        // Any offset still at 0 or below, including an unknown gravity with no offset, becomes
        // Integer.MIN_VALUE. That is LinearLayoutManager's INVALID_OFFSET, so the list scrolls to
        // the position without a fixed offset. The animated flag isn't used on this path.
        this.scrollToPositionWithOffset(position, offset <= 0 ? Integer.MIN_VALUE : offset);
    }

    public final void removeCells(List<Integer> indexes) {
        this.getListLayout().removeItemsAt(indexes);
    }

    @Override
    protected void onScrollUp(int dx, int dy) {
        if (this.scrollHelper != null) {
            // The same dy goes to the X slot while isIdle() is true and to the Y slot otherwise.
            // onScrollDown does the same.
            if (this.isIdle()) {
                this.scrollHelper.updateScroll(dy, 0);
            } else {
                this.scrollHelper.updateScroll(0, dy);
            }
        }

    }

    @Override
    protected void onFooterReleased() {
        if (this.stateListener != null) {
            this.stateListener.stop();
        }

    }

    public void scrollToIndex(int position, boolean animated) {
        if (animated) {
            this.recyclerView.smoothScrollToPosition(position);
        } else {
            this.recyclerView.scrollToPosition(position);
        }

    }

    public final void appendCells(List items) {
        this.getListLayout().setItems(items);
        // Runs after the items are set, so scroll tracking starts fresh for the new data.
        this.notifyScrollHelper();
    }

    public final void insertCells(int index, List items) {
        this.getListLayout().insertItems(index, items);
    }

    public final void updateCell(int index, Object item) {
        this.getListLayout().updateItem(index, item);
    }

    public void setScrollHelper(ScrollDispatcher helper) {
        // Unregisters the old dispatcher first so a swap doesn't leave it listening. Passing null
        // only detaches.
        if (this.scrollHelper != null) {
            this.recyclerView.removeScrollHelper(this.scrollHelper);
        }

        this.scrollHelper = helper;
        if (helper != null) {
            this.recyclerView.addScrollHelper(this.scrollHelper);
        }

    }

    public void setStateListener(RefresherState listener) {
        this.stateListener = listener;
    }

    public void setItemCallback(ItemListener listener) {
        this.getListLayout().setItemListener(listener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        this.recyclerView.addItemDecoration(decoration);
    }

    // (float) Integer.MIN_VALUE
    public float getUnsetSize() {
        return -2.1474836E9F;
    }

    public int getWrapContentSize() {
        // Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
        return -2;
    }

    public int getMatchParentSize() {
        // Same value as ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    private void addHeader(HeaderCell header, int index) {
        this.getListLayout().addHeader(header, index);
    }

    private void addFooter(FooterCell footer, int index) {
        this.getListLayout().addFooter(footer, index);
    }

    private void addWrapperView(RefreshHeaderView wrapper) {
        // Turning bounces on enables pulling, so adding any refresh view makes it usable.
        this.setBounces(true);
        // Type 0 becomes the pull-down header; any other type becomes the footer.
        if (wrapper.getType() == 0) {
            this.setHeader(wrapper);
        } else {
            this.setFooter(wrapper);
        }

    }

    private void addCell(CellView cell) {
        this.cells.add(cell);
    }

    protected boolean isOverlapEnabled() {
        return false;
    }

    public void setLowerThreshold(int threshold) {
    }

    public void setUpperThreshold(int threshold) {
    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    protected void onScrollDown(int dx, int dy) {
        if (this.scrollHelper != null) {
            if (this.isIdle()) {
                this.scrollHelper.updateScroll(dy, 0);
            } else {
                this.scrollHelper.updateScroll(0, dy);
            }
        }

    }

    protected void init(ModuleContext context) {
        this.setEnabled(false);
        // Every later step needs the recycler, so it is built first. The over-scroll mode and item
        // cache size come from the host's settings.
        this.recyclerView = new ListRecycler(this.getContext());
        StackLayout.LayoutParams params = new StackLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.recyclerView.setLayoutParams(params);
        this.addView(this.recyclerView);
        this.setListOverScrollMode(this.getHost().getOverScrollMode());
        this.setItemCacheSize(this.getHost().getItemCacheSize());
        // The layout manager goes in before the dispatcher and adapter, so the position and scroll
        // helpers have it from the start.
        this.setLayoutManager(new ListLayoutManager(this));
        this.setScrollHelper(new ScrollDispatcher(this.getHost(), this));
        this.setLayoutListener(new CachedListAdapter(context, this));
        this.attachDefaultListener();
    }

    @Override
    public String toString() {
        return "[list-view]";
    }
}

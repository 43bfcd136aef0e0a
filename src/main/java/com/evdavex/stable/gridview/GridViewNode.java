/*
 * A list component that lays its items out in a staggered grid and keeps the layout manager and
 * the spacing decoration in step. init creates both, and the spacing, inset and orientation
 * setters write into them, so init must run before those setters. The column count comes either
 * from an explicit count, which then blocks width-based changes, or from dividing the available
 * width by the column width. The width-based count is worked out on attach and whenever the column
 * width changes.
 */
package com.evdavex.stable.gridview;

import android.graphics.RectF;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.evdavex.stable.listview.LayoutMode;
import com.evdavex.stable.listview.ListComponent;
import com.evdavex.stable.listview.ScrollDispatcher;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;

public class GridViewNode extends ListComponent {

    private GridItemDecoration itemDecoration;

    private StaggeredGridLayoutManager layoutManager2;
    /**
     * Integer.MIN_VALUE marks columnWidth and explicitColumnCount as not set; the attach and
     * width-setting code tests for it.
     */
    private int columnWidth = Integer.MIN_VALUE;
    private int explicitColumnCount = Integer.MIN_VALUE;
    private float aspectRatio = -2.1474836E9F;
    LayoutMode stretchMode = LayoutMode.NONE;

    public GridViewNode(ModuleContext c) {
        super(c);
    }

    /**
     * Returns early when the count is unchanged; otherwise it gives the decoration and the layout
     * manager the same count.
     */
    private void updateColumns(int countNum) {
        if (countNum == layoutManager2.getSpanCount()) {
            return;
        }
        itemDecoration.setSpanCount(countNum);
        layoutManager2.setSpanCount(countNum);
        // The cells' spacing depends on the count: their offsets are taken again (with a layout).
        getRecyclerView().invalidateItemDecorations();
    }

    private int getSpanCount() {
        return layoutManager2.getSpanCount();
    }

    /**
     * 根据可用宽度和列宽计算列数
     */
    private void recalcColumns() {
        int totalSpacing = itemDecoration.getTotalSpacing();
        // Example: width 1000, spacing 40, column width 240 gives (1000-40)/240 = 4 columns. A
        // result of zero or less keeps the current count. A column width of zero also keeps the
        // current count.
        if (columnWidth == 0) {
            return;
        }
        int count = (getWidth() - totalSpacing) / columnWidth;
        if (count <= 0) {
            return;
        }
        updateColumns(count);
    }

    private void applyOrientation(int orientation) {
        itemDecoration.setOrientation(orientation);
        layoutManager2.setOrientation(orientation);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        itemDecoration.setVerticalSpacing(verticalSpacing);
    }

    @Override
    protected final int[] computeLastVisiblePositions() {
        final int spanCount = getSpanCount();
        // Allocates one slot per span, with at least one slot, because the layout manager reports
        // one position per span.
        final int[] out = new int[(spanCount <= 0) ? 1 : spanCount];
        layoutManager2.findLastVisibleItemPositions(out);
        return out;
    }

    @Override
    public float getUnsetSize() {
        return this.aspectRatio;
    }

    @Override
    public int getMatchParentSize() {
        return columnWidth;
    }

    @Override
    protected final int[] computeFirstVisiblePositions() {
        final int spanCount = getSpanCount();
        final int[] out = new int[(spanCount <= 0) ? 1 : spanCount];
        layoutManager2.findFirstVisibleItemPositions(out);
        return out;
    }

    protected final int getColumnCount() {
        return getSpanCount();
    }

    /**
     * Mode 0 maps to orientation 0 (horizontal), and every other mode maps to 1 (vertical).
     */
    @Override
    public void onModeChanged(int mode) {
        applyOrientation(mode == 0 ? 0 : 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when a column width was given. The count is worked out later through post, and
        // not at all if an explicit count has been set by then.
        if (columnWidth != Integer.MIN_VALUE) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (explicitColumnCount == Integer.MIN_VALUE) {
                        recalcColumns();
                    }
                }
            });
        }
    }

    /**
     * Once an explicit count is stored, later setColumnWidth calls return without effect.
     */
    public final void setExplicitColumnCount(int countNum) {
        this.explicitColumnCount = countNum;
        updateColumns(countNum);
    }

    public final void setColumnWidth(int width) {
        if (explicitColumnCount != Integer.MIN_VALUE) {
            return;
        }
        // Recalculates the columns only when the width actually changes.
        final boolean widthChanged = columnWidth != width;
        this.columnWidth = width;
        if (widthChanged) {
            recalcColumns();
        }
    }

    public void setAspectRatio(float ratio1) {
        this.aspectRatio = ratio1;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.itemDecoration.setHorizontalSpacing(horizontalSpacing);
    }

    public void setStretchMode(LayoutMode stretchMode) {
        this.stretchMode = stretchMode;
    }

    public void setInsets(RectF insets) {
        itemDecoration.setInsets(insets);
    }

    @Override
    protected void init(ModuleContext c) {
        super.init(c);
        // The layout manager and decoration must exist before the spacing and orientation calls
        // below, which write into them. The default spacing is 10 converted by fontIdToPx.
        layoutManager2 = new GridViewLayoutManager();
        setLayoutManager(layoutManager2);
        itemDecoration = new GridItemDecoration();
        addItemDecoration(itemDecoration);
        int defaultSpacing = StyleResolver.fontIdToPx(10);
        setVerticalSpacing(defaultSpacing);
        setHorizontalSpacing(defaultSpacing);
        applyOrientation(1);
        setScrollHelper(new ScrollDispatcher(getHost(), this));
    }

    @Override
    protected void scrollToPositionWithOffset(int pos, int offset) {
        layoutManager2.scrollToPositionWithOffset(pos, offset);
    }

    @Override
    protected boolean isOverlapEnabled() {
        return true;
    }
}

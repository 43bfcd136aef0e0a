/*
 * Computes per-cell spacing for a staggered grid whose adapter has header rows. Each cell that
 * does not span the full width gets side offsets carved from the span spacing. The first data row
 * gets the leading inset and the last data row gets the trailing inset. The owning node pushes
 * span count, spacings, insets and orientation through the setters, and must do so before layout
 * asks for offsets. It also reads back getTotalSpacing to size its columns.
 */
package com.evdavex.stable.gridview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.evdavex.stable.listview.ListAdapter;

class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Spacings are kept as floats and truncated to int in getItemOffsets. spanCount is used as a
     * divisor there, so it must stay non-zero.
     */
    private float verticalSpacing = -2.1474836E9F;
    private float horizontalSpacing = -2.1474836E9F;
    private int spanCount = 1;

    void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    private RectF insets;
    private int orientation;

    /**
     * Orientation 1 is StaggeredGridLayoutManager.VERTICAL; any other value takes the horizontal
     * branch.
     */
    private boolean isVertical() {
        return orientation == 1;
    }

    void setInsets(RectF insets) {
        this.insets = insets;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires a StaggeredGridLayoutManager (or a subclass) on the list, and the
        // lines below require a ListAdapter as its adapter.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // A full-span item (a header or footer row) gets no spacing.
        if (layoutParams.isFullSpan()) {
            outRect.setEmpty();
            return;
        }
        // Subtracting headerCount from this position gives the data index used by the first-row
        // and last-row checks.
        int childViewPosition = layoutParams.getViewLayoutPosition();

        int headerCount = ((ListAdapter) parent.getAdapter()).getHeaderCount();
        int dataCount = ((ListAdapter) parent.getAdapter()).getDataCount();

        int spaceSize;
        int spanIndex = layoutParams.getSpanIndex();
        int insetBottom = (int) (null != insets ? insets.bottom : 0);
        int insetLeft = (int) (null != insets ? insets.left : 0);
        int insetRight = (int) (null != insets ? insets.right : 0);
        int insetTop = (int) (null != insets ? insets.top : 0);
        int column = spanCount;
        int hSpacing = (int) horizontalSpacing;
        int vSpacing = (int) verticalSpacing;

        //1.Vertical
        if (isVertical()) {
            // With side insets, each cell's left offset is the spacing minus its share and its
            // right offset is its share, so the outer edges get a full spacing. For spacing 30 and
            // 3 columns this gives (30,10), (20,20), (10,30). The inset amounts only choose this
            // branch.
            if (insetLeft > 0 || insetRight > 0) {
                spaceSize = hSpacing - spanIndex * hSpacing / column;
                outRect.left = spaceSize;
                spaceSize = (spanIndex + 1) * hSpacing / column;
                outRect.right = spaceSize;
            } else {
                // Without side insets, the outer edges get nothing and each gap between columns
                // adds up to one spacing. For spacing 30 and 3 columns this gives (0,20), (10,10),
                // (20,0).
                spaceSize = spanIndex * hSpacing / column;
                outRect.left = spaceSize;
                spaceSize = hSpacing - (spanIndex + 1) * hSpacing / column;
                outRect.right = spaceSize;
            }
            //add top inset for header
            if (isWithinLimit(childViewPosition, headerCount, column)) {
                float itemTop = insetTop > 0 ? insetTop : 0f;
                outRect.top = roundPixels(itemTop);
            }
            float itemBottom = (float) vSpacing;
            outRect.bottom = roundPixels(itemBottom);
            //add bottom inset for footer
            if (canFitNext(childViewPosition - headerCount, column, dataCount)) {
                float itemBottom2 = insetBottom > 0 ? insetBottom : 0f;
                outRect.bottom = roundPixels(itemBottom2);
            }
        } else {  //2. Horizontal
            //setup top  and bottom for horizontal
            if (insetTop > 0 || insetBottom > 0) {
                // Same split as the vertical branch, applied across the scroll axis with the
                // vertical spacing and the top and bottom insets.
                spaceSize = vSpacing - spanIndex * vSpacing / column;
                outRect.top = spaceSize;
                spaceSize = (spanIndex + 1) * vSpacing / column;
                outRect.bottom = spaceSize;
            } else {
                spaceSize = spanIndex * vSpacing / column;
                outRect.top = spaceSize;
                spaceSize = vSpacing - (spanIndex + 1) * vSpacing / column;
                outRect.bottom = spaceSize;
            }
            //add left inset for header
            if (isWithinLimit(childViewPosition, headerCount, column)) {
                float itemBottom = insetLeft > 0 ? insetLeft : 0f;
                outRect.left = roundPixels(itemBottom);
            }

            float itemBottom1 = (float) hSpacing;
            outRect.right = roundPixels(itemBottom1);
            //add right inset for footer
            if (canFitNext(childViewPosition - headerCount, column, dataCount)) {
                float itemBottom2 = insetRight > 0 ? insetRight : 0f;
                outRect.right = roundPixels(itemBottom2);
            }
        }
    }

    /**
     * Returns the gaps between spans plus both cross-axis insets, rounded to pixels. For example,
     * spacing 10, 4 spans and insets of 16 and 16 give 30 + 32 = 62.
     */
    int getTotalSpacing() {
        float totalSpacingHorizontal = horizontalSpacing * (spanCount - 1) + getInsetSum();
        return roundPixels(totalSpacingHorizontal);
    }

    /**
     * 是否处于最后一行
     */
    private boolean canFitNext(int childViewPosition, int column, int dataCount) {
        // True when the row holding this data index is the last one. With 7 items in 3 columns,
        // index 6 is in row 2, whose end 9 reaches 7, so it is true; index 5 ends at 6, so it is
        // false.
        int row = childViewPosition / column;
        int maxNum = row * column + column;
        return maxNum >= dataCount;
    }

    private float getInsetSum() {
        if (this.insets == null) {
            return 0;
        }
        float total;
        if (isVertical()) {
            total = insets.left + insets.right;
        } else {
            total = insets.top + insets.bottom;
        }
        return total;
    }

    private static int roundPixels(float num) {
        return Math.round(num);
    }

    /**
     * 是否处于第一行
     */
    private boolean isWithinLimit(int childViewPosition, int headerCount, int column) {
        // True for the first `column` data positions after the headers; with 2 headers and 3
        // columns, that is positions 2, 3 and 4.
        return childViewPosition - headerCount < column;
    }
}

package com.evdavex.stable.gridview;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The layout of a grid-view: columns of cells, vertical until the grid is set horizontal; its span
 * count follows the column count or width.
 */
class GridViewLayoutManager extends StaggeredGridLayoutManager {

    GridViewLayoutManager() {
        super(1, VERTICAL);
    }
}

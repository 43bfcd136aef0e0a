package com.evdavex.stable.boxmodel;

/**
 * A radius for each corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
 */
public class CornerValues extends SideValues {
}

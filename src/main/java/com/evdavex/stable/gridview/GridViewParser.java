/*
 * Maps a parsed element's grid attributes onto a GridViewNode. applyProperty picks a parser by
 * attribute name, and each parser reads the value under that same key, converts lengths to pixels
 * and calls the node's setter. Unknown names fall through to the list parser. Reads work the same
 * way, with column-count answered from the node's current span count.
 */
package com.evdavex.stable.gridview;

import android.graphics.RectF;

import com.evdavex.stable.listview.LayoutMode;
import com.evdavex.stable.listview.ListComponent;
import com.evdavex.stable.listview.ListViewManager;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.ValueParser;

public class GridViewParser extends ListViewManager {


    public GridViewParser(ModuleContext c) {
        super(c);
    }

    private void parseColumnCount(GridViewNode node, JsonMap params) {
        // Absent, zero or negative counts are ignored, which leaves any width-based count in
        // charge.
        Integer columnCount = params.getInteger("column-count");
        if (null != columnCount && columnCount > 0) {
            node.setExplicitColumnCount(columnCount);
        }
    }

    private void parseColumnWidth(GridViewNode node, JsonMap param) {
        Float columnWidth = param.getFloat("column-width");
        if (columnWidth != null) {
            // The pixel width is truncated to int before it reaches the node; the spacing parsers
            // below do the same.
            node.setColumnWidth((int) StyleResolver.floatToPx(columnWidth));
        }
    }

    private void parseVerticalSpacing(GridViewNode node, JsonMap params) {
        Float verticalSpacing = params.getFloat("vertical-spacing");
        if (verticalSpacing != null) {
            node.setVerticalSpacing((int) StyleResolver.floatToPx(verticalSpacing));
        }
    }

    private void parseHorizontalSpacing(GridViewNode node, JsonMap param) {
        Float horizontalSpacing = param.getFloat("horizontal-spacing");
        if (null != horizontalSpacing) {
            node.setHorizontalSpacing((int) StyleResolver.floatToPx(horizontalSpacing));
        }
    }

    private void parseStretchMode(GridViewNode node, JsonMap param) {
        // Runs even when the value is absent; the node gets whatever fromName returns for the
        // string that was read.
        node.setStretchMode(LayoutMode.fromName(param.getString("stretch-mode")));
    }

    /**
     * 解析 inset：1、2、3 或 4 个值，顺序同 CSS
     */
    private void parseInset(GridViewNode node, JsonMap param) {
        // Each part goes through resolveDimension. Four parts give top, right, bottom, left; two
        // give vertical then horizontal, so "8 16" sets top and bottom from 8 and both sides from
        // 16. One part sets all sides; otherwise the first three parts give top, then left and
        // right, then bottom. A null split leaves the insets unchanged.
        String insetStr = param.getString("inset");
        String[] parts = ValueParser.splitValues(insetStr);
        if (parts == null) {
            return;
        }
        RectF insets = new RectF();
        if (4 == parts.length) {
            insets.top = resolveDimension(parts[0]);
            insets.right = resolveDimension(parts[1]);
            insets.bottom = resolveDimension(parts[2]);
            insets.left = resolveDimension(parts[3]);
        } else if (2 == parts.length) {
            float top = resolveDimension(parts[0]);
            insets.top = top;
            insets.bottom = top;
            float right = resolveDimension(parts[1]);
            insets.left = right;
            insets.right = right;
        } else if (1 == parts.length) {
            float all = resolveDimension(parts[0]);
            insets.top = all;
            insets.bottom = all;
            insets.left = all;
            insets.right = all;
        } else {
            float top = resolveDimension(parts[0]);
            insets.top = top;
            float right = resolveDimension(parts[1]);
            insets.left = right;
            insets.right = right;
            float bottom = resolveDimension(parts[2]);
            insets.bottom = bottom;
        }
        node.setInsets(insets);
    }


    @Override
    protected void applyProperty(String attr, JsonMap params, ListComponent component) {
        // The cast assumes every component handled here is a GridViewNode, as the factory creates.
        GridViewNode node = (GridViewNode) component;
        switch (attr) {
            case "column-count":
                parseColumnCount(node, params);
                return;
            case "aspect-ratio":
                parseAspectRatio(node, params);
                return;
            case "column-width":
                parseColumnWidth(node, params);
                return;
            case "vertical-spacing":
                parseVerticalSpacing(node, params);
                return;
            case "horizontal-spacing":
                parseHorizontalSpacing(node, params);
                return;
            case "inset":
                parseInset(node, params);
                return;
            case "stretch-mode":
                parseStretchMode(node, params);
                return;
            default:
                super.applyProperty(attr, params, component);
                return;
        }
    }

    private Object getColumnCountValue(ListComponent node) {
        return ((GridViewNode) node).getColumnCount();
    }

    @Override
    public Object getProperty(ListComponent component, String property) {
        // Reports the live span count from the layout manager, not a stored attribute value.
        return property.equals("column-count") ? getColumnCountValue(component) : super.getProperty(component, property);
    }


    private void parseAspectRatio(GridViewNode node, JsonMap param) {
        // The ratio is stored as given, with no pixel conversion.
        Float ratio = param.getFloat("aspect-ratio");
        if (ratio != null) {
            node.setAspectRatio(ratio);
        }
    }
}

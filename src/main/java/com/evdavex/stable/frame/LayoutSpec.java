/*
 * Turns a JSON attribute set (x, y, w, h and four margins, each parsed as a CSS pixel string) into
 * Android layout parameters for either a RelativeLayout-style overlay or a FrameLayout. The
 * constructor parses the attributes once into the public int fields. toRelativeParams and
 * toFrameParams then read those fields, and hasAttr decides whether a view is anchored to the
 * bottom or right edge. mergeFrom copies only the fields the other spec set explicitly. A spec
 * built from ready-made RelativeLayout params skips parsing and hands those params back as they
 * are.
 */
package com.evdavex.stable.frame;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.stable.navigation.OverlayLayout;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class LayoutSpec {

    private JsonContext attrs;
    public int left;
    public int top;
    public int width;
    public int height;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    private RelativeLayout.LayoutParams relativeParams;
    public boolean fixed = false;

    public LayoutSpec(JsonContext attrs) {
        this.attrs = attrs;
        parseAttrs();
    }

    private LayoutSpec parseAttrs() {
        // Without an attribute object the view fills its parent, and every offset and margin stays
        // 0.
        if (!hasAttrs()) {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
            height = FrameLayout.LayoutParams.MATCH_PARENT;
            return this;
        }
        left = parsePixel(attrs.optString("x", "0"));
        top = parsePixel(attrs.optString("y", "0"));
        // Size defaults to "auto"; the resulting int depends on UZCoreUtil.parseCssPixel.
        width = parsePixel(attrs.optString("w", "auto"));
        height = parsePixel(attrs.optString("h", "auto"));
        marginTop = parsePixel(attrs.optString("marginTop", "0"));
        marginLeft = parsePixel(attrs.optString("marginLeft", "0"));
        marginRight = parsePixel(attrs.optString("marginRight", "0"));
        marginBottom = parsePixel(attrs.optString("marginBottom", "0"));
        return this;
    }

    private int parsePixel(String str) {
        return UZCoreUtil.parseCssPixel(str);
    }

    public RelativeLayout.LayoutParams toRelativeParams(int rootWidth, int rootHeight) {
        // Only the LayoutParams constructor sets this; params built below are not stored, so each
        // call creates a new object.
        if (relativeParams != null) {
            return relativeParams;
        }

        OverlayLayout.OverlayLayoutParams params = LayoutUtils.newRelativeParams(width, height);
        params.setPinned(fixed);

        int right = width + left;
        // If the box reaches past the root's right edge, the right margin becomes negative by the
        // overflow; e.g. left 300, width 200 and root width 400 give -100.
        if (right > rootWidth) {
            params.rightMargin = rootWidth - right;
        } else {
            params.rightMargin = marginRight;
        }

        int bottom = height + top;

        if (bottom > rootHeight) {
            params.bottomMargin = rootHeight - bottom;
        } else if (bottom == 0) {
            top = top + 1;
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = marginBottom;
        }

        params.leftMargin = left + marginLeft;
        params.topMargin = top + marginTop;

        // Anchors to the parent's bottom only when marginBottom is given without marginTop, so the
        // bottom margin places the view.
        if (!hasAttr("marginTop") && hasAttr("marginBottom")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        if (!hasAttr("marginLeft") && hasAttr("marginRight")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        return params;
    }

    public FrameLayout.LayoutParams toFrameParams() {
        FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(width, height);
        final int l = left + marginLeft;
        final int t = top + marginTop;

        // Right gravity applies only when marginRight is given without marginLeft.
        if (hasAttr("marginRight") && !hasAttr("marginLeft")) {
            params.gravity = Gravity.RIGHT;
        }
        if (hasAttr("marginBottom") && !hasAttr("marginTop")) {
            // Adds BOTTOM to a RIGHT gravity already set above; -1 means no gravity has been set
            // yet.
            params.gravity = params.gravity != -1 ? (params.gravity | Gravity.BOTTOM) : Gravity.BOTTOM;
        }
        params.leftMargin = l;
        params.topMargin = t;
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;

        return params;
    }

    public boolean isOffscreen(int rootWidth, int rootHeight) {
        // Offscreen when the area is zero or a top or left margin exceeds the root size;
        // MATCH_PARENT (-1) in both dimensions gives an area of 1, so it is not offscreen.
        return width * height == 0 || marginTop > rootHeight || marginLeft > rootWidth;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * False for a missing attribute object or an empty name; otherwise true when the key holds a
     * non-null value.
     */
    public boolean hasAttr(String name) {
        if (attrs != null && !StringUtils.isEmpty(name)) {
            return !attrs.isNull(name);
        }
        return false;
    }

    public boolean hasAttrs() {
        return attrs != null;
    }

    public LayoutSpec(RelativeLayout.LayoutParams params) {
        this.relativeParams = params;
    }

    /**
     * Only keys the other spec set explicitly are copied, so its defaults never overwrite this
     * spec; its cached params and fixed flag are not copied.
     */
    public LayoutSpec mergeFrom(LayoutSpec other) {
        if (other != null) {
            if (other.hasAttr("x"))
                left = other.left;
            if (other.hasAttr("y"))
                top = other.top;
            if (other.hasAttr("w"))
                width = other.width;
            if (other.hasAttr("h"))
                height = other.height;
            if (other.hasAttr("marginLeft"))
                marginLeft = other.marginLeft;
            if (other.hasAttr("marginTop"))
                marginTop = other.marginTop;
            if (other.hasAttr("marginRight"))
                marginRight = other.marginRight;
            if (other.hasAttr("marginBottom"))
                marginBottom = other.marginBottom;
        }
        return this;
    }

}

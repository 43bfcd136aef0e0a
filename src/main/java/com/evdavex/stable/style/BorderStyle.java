package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.border.ShadowDrawable;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.BackgroundStyles;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.transition.InterpolatorFactory;

/**
 * Handles the border properties: widths, styles and colours per side, drawn by the view's box
 * background, and corner radii. Border widths also take their room in the flex layout.
 */
class BorderStyle extends StyleBase {

    public BorderStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public JsonMap apply(View view, JsonMap map) {
        JsonMap left = map.copy();
        com.evdavex.stable.textstyle.BorderStyle border = null;
        for (String key : map.keySet()) {
            Object value = map.getValue(key);
            if (value == null) continue;
            if (com.evdavex.stable.textstyle.BorderStyle.isValidValue(key)) {
                if (border == null) {
                    border = new com.evdavex.stable.textstyle.BorderStyle();
                }
                border.setProperty(key, value);
            } else {
                left.setValue(key, value);
            }
        }
        if (border != null) {
            applyBorder(view, border);
        }
        return left;
    }

    private void applyBorder(View view, com.evdavex.stable.textstyle.BorderStyle border) {
        ShadowDrawable background = BackgroundStyles.getBackgroundDrawable(view, true);
        if (background == null) return;
        InterpolatorFactory.apply(view);
        if (border.hasSideSpecs()) {
            LayoutNode node = getLayoutNode(view);
            applySide(background, node, 0, border.getLeftSpec());
            applySide(background, node, 1, border.getTopSpec());
            applySide(background, node, 2, border.getRightSpec());
            applySide(background, node, 3, border.getBottomSpec());
        }
        if (border.hasRadius()) {
            applyRadius(background, 0, border.getRawTopLeftRadius());
            applyRadius(background, 1, border.getRawTopRightRadius());
            applyRadius(background, 2, border.getBottomLeftRadius());
            applyRadius(background, 3, border.getBottomRightRadius());
        }
        background.invalidateSelf();
        view.invalidate();
        view.requestLayout();
    }

    /**
     * Sides: 0 left, 1 top, 2 right, 3 bottom. A "none" style takes the width away.
     */
    private void applySide(ShadowDrawable background, LayoutNode node, int side, com.evdavex.stable.textstyle.BorderStyle.BorderSpec spec) {
        if (spec.isEmpty()) return;
        Float width = spec.getWidth();
        if (spec.isStyleNone()) {
            width = 0f;
        }
        if (width != null) {
            float px = dpToPx(width);
            background.setBorderWidth(side, px);
            switch (side) {
                case 0:
                    node.setBorderLeft(px);
                    break;
                case 1:
                    node.setBorderTop(px);
                    break;
                case 2:
                    node.setBorderRight(px);
                    break;
                default:
                    node.setBorderBottom(px);
                    break;
            }
        }
        if (spec.getColor() != null) {
            background.setSideColor(side, spec.getColor());
        }
        if (spec.getStyle() != null && !spec.isStyleNone()) {
            background.setBorderStyle(spec.getStyle());
        }
    }

    /**
     * Corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. A percent stays a
     * fraction, which the drawable takes as a part of the shorter side.
     */
    private void applyRadius(ShadowDrawable background, int corner, CssValue radius) {
        if (radius == null) return;
        if (radius.getUnitKind() == CssValue.KIND_FRACTION) {
            background.setCornerRadius(corner, radius.floatValue());
        } else if (radius.getUnitKind() == CssValue.KIND_LENGTH) {
            background.setCornerRadius(corner, toPixels(radius));
        }
    }
}

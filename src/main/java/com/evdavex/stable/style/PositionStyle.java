/*
 * Reads position, the four offsets, zIndex and display from a style map and writes them onto the
 * view's layout node, then returns the map unchanged, so every key stays in it. Each offset
 * handler parses the text and stores a length as pixels, or stores any other kind as the original
 * text, then requests a layout. A value that does not parse changes nothing. The position type and
 * zIndex handlers each read the other's value back from the shared node, so an absolute view with
 * a positive zIndex becomes clickable whichever is set first.
 */
package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.DisplayStyles;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.CssValueSplitter;

/**
 * Handles the CSS {@code position} property and its associated offset properties
 * ({@code top}, {@code right}, {@code bottom}, {@code left}, {@code zIndex}, and
 * {@code display}) by writing them into the view's {@link LayoutNode}.
 */
class PositionStyle extends StyleBase {

    public PositionStyle(ModuleContext context) {
        super(context);
    }

    /**
     * Same steps as the other three offset handlers. A null parse returns before the node or
     * layout is touched. A length-kind value is converted to pixels through the style sheet, and a
     * value of any other kind is passed on unparsed, as the original text.
     */
    private void applyLeft(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (value2 == null) {
            return;
        }
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setPositionLeft(pixels);
        } else {
            layoutNode.setPositionLeftPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Stores the numeric type from parsePositionType. The value 2 is what that method returns for
     * "absolute", and only in that case does a positive zIndex already on the node make the view
     * clickable.
     */
    private void applyPosition(View view, String position) {
        final LayoutNode layoutNode = getLayoutNode(view);
        int absolute = parsePositionType(position);
        layoutNode.setPositionType(absolute);
        if (2 == absolute) {
            int zIndex = layoutNode.getZIndex();
            if (zIndex > 0) {
                view.setClickable(true);
            }
        }
    }

    private void applyRight(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (value2 == null) {
            return;
        }
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setPositionRight(pixels);
        } else {
            layoutNode.setPositionRightPercent(value);
        }
        view.requestLayout();
    }

    private void applyTop(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (value2 == null) {
            return;
        }
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setPositionTop(pixels);
        } else {
            layoutNode.setPositionTopPercent(value);
        }
        view.requestLayout();
    }

    @Override
    public final JsonMap apply(View view, JsonMap m) {
        return applyAll(view, m);
    }

    /**
     * Keys are applied in a fixed order, and a key whose value is null is skipped. The input map
     * is returned as it is, so callers see no key as consumed.
     */
    protected JsonMap applyAll(View view, JsonMap m) {
        Object position = m.getValue("position");
        if(position != null){
            applyPosition(view,position.toString());
        }
        Object left = m.getValue("left");
        if(left != null){
            applyLeft(view,left.toString());
        }
        Object top = m.getValue("top");
        if(top != null){
            applyTop(view,top.toString());
        }
        Object right = m.getValue("right");
        if(right != null){
            applyRight(view,right.toString());
        }
        Object bottom = m.getValue("bottom");
        if(bottom != null){
            applyBottom(view,bottom.toString());
        }
        Object zIndex = m.getValue("zIndex");
        if(zIndex != null){
            // zIndex is converted with CssValueSplitter.toInteger rather than toString, and
            // applyZIndex ignores a null result.
            applyZIndex(view,CssValueSplitter.toInteger(zIndex));
        }

        Object display = m.getValue("display");
        if(display != null){
            applyDisplay(view,display.toString());
        }
        Object top1 = m.getValue("top");
        if(top1 != null){
            applyTop(view,top1.toString());
        }
        return m;
    }

    private void applyBottom(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (value2 == null) {
            return;
        }
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setPositionBottom(pixels);
        } else {
            layoutNode.setPositionBottomPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Any unrecognised text falls through to 1. A null argument would throw from the string
     * switch, which applyAll avoids by skipping null values.
     */
    public static int parsePositionType(String position) {
        switch (position) {
            case "fixed":
                return 3;
            case "absolute":
                return 2;
            case "static":
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Stores the index and requests a layout. A positive index on a node whose type is already 2
     * (absolute) also makes the view clickable, which mirrors the check in applyPosition.
     */
    private void applyZIndex(View view, Integer zIndex) {
        if (null != zIndex) {
            int index= zIndex;
            LayoutNode node = getLayoutNode(view);
            node.setZIndex(index);
            view.requestLayout();
            if (index > 0) {
                int type = node.getPositionType();
                if (2 == type) {
                    view.setClickable(true);
                }
            }
        }
    }

    /**
     * Only two codes from DisplayStyles.parsePositionGravity have an effect. With -13, the node's
     * display is set to 0 and the view becomes VISIBLE. With -12, display is set to 1 and the view
     * becomes GONE, so it takes no space. Any other code leaves both untouched.
     */
    private void applyDisplay(View view, String display) {
        int value = DisplayStyles.parsePositionGravity(display);
        switch (value) {
            case -13:
                getLayoutNode(view).setDisplay(0);
                view.setVisibility(View.VISIBLE);
                return;
            case -12:
                getLayoutNode(view).setDisplay(1);
                view.setVisibility(View.GONE);
            default:
                break;
        }
    }
}

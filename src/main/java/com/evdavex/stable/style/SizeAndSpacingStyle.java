/*
 * Applies width, height, margins, paddings, min and max sizes, overflow and textAlign from a style
 * map to a view's layout node. It returns a new map holding only the keys it did not consume.
 * applyAll sends each key to applyStyle, which dispatches to one handler per property and reports
 * whether the key was consumed. Lengths are converted to pixels through the shared style sheet,
 * and values of other kinds are stored on the node as the original text. The margin and padding
 * shorthands set each side without a layout request of its own, then request one layout at the
 * end.
 */
package com.evdavex.stable.style;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.input.InputView;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.util.StringUtils;

/**
 * Handles the "size and spacing" group of style properties:
 * width, height, margin (and its four sides), padding (and its four sides),
 * minWidth/minHeight/maxWidth/maxHeight, overflow, and textAlign.
 */
class SizeAndSpacingStyle extends StyleBase {

    public SizeAndSpacingStyle(ModuleContext context) {
        super(context);
    }

    /**
     * A length is converted to pixels and stored numerically; any other kind is stored as the
     * raw string for the layout node to resolve later.
     */
    private void applyMaxHeight(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setMaxHeight(pixels);
            // An InputView also gets the bound itself, cast to int so any fraction is dropped; for
            // example, 120.8 pixels becomes 120. A value that is not a length is not copied to the
            // InputView.
            if (view instanceof InputView) {
                ((InputView) view).setMaxHeight((int) pixels);
            }
        } else {
            layoutNode.setMaxHeightPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Same steps as applyMaxHeight, applied to the width bound. The InputView copy is likewise
     * truncated to whole pixels.
     */
    private void applyMaxWidth(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setMaxWidth(pixels);
            if (view instanceof InputView) {
                ((InputView) view).setMaxWidth((int) pixels);
            }
        } else {
            layoutNode.setMaxWidthPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Same steps as applyMaxHeight, applied to the minimum height.
     */
    private void applyMinHeight(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setMinHeight(pixels);
            if (view instanceof InputView) {
                ((InputView) view).setMinHeight((int) pixels);
            }
        } else {
            layoutNode.setMinHeightPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Same steps as applyMaxHeight, applied to the minimum width.
     */
    private void applyMinWidth(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            layoutNode.setMinWidth(pixels);
            if (view instanceof InputView) {
                ((InputView) view).setMinWidth((int) pixels);
            }
        } else {
            layoutNode.setMinWidthPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Empty text is treated as "0", so clearing paddingRight resets it to zero instead of being
     * ignored. The requestLayout flag lets the shorthand set all four sides and then ask for a
     * single layout.
     */
    private void applyPaddingRight(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        final LayoutNode layoutNode = this.getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            // Without node-managed padding, the view's own padding is set directly.
            if (!layoutNode.isPaddingManaged()) {
                // Only the right side changes; the other three sides are read back from the view,
                // and the pixel value is truncated to an int. This branch returns before the
                // layout-request step. A value that is not a length still goes to the node, even
                // when padding is not node-managed.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (int) pixels, view.getPaddingBottom());
                return;
            }
            layoutNode.setPaddingRight(pixels);
        } else {
            layoutNode.setPaddingRightPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Follows the CSS side order. Four values give top, right, bottom, left; two give vertical
     * then horizontal; one sets all four sides. Any other count uses the first value for top, the
     * second for both right and left, and the third for bottom. For example, "4px 8px 2px" gives
     * top 4, right 8, bottom 2 and left 8. A null split leaves the padding untouched.
     */
    private void applyPadding(View view, String padding) {
        String[] values = ValueParser.splitValues(padding);
        if (values == null) return;

        if (4 == values.length) {
            applyPaddingTop(view, values[0], false);
            applyPaddingRight(view, values[1], false);
            applyPaddingBottom(view, values[2], false);
            applyPaddingLeft(view, values[3], false);
        } else if (2 == values.length) {
            applyPaddingTop(view, values[0], false);
            applyPaddingBottom(view, values[0], false);
            applyPaddingLeft(view, values[1], false);
            applyPaddingRight(view, values[1], false);
        } else if (1 == values.length) {
            applyPaddingTop(view, values[0], false);
            applyPaddingRight(view, values[0], false);
            applyPaddingBottom(view, values[0], false);
            applyPaddingLeft(view, values[0], false);
        } else {
            applyPaddingTop(view, values[0], false);
            applyPaddingRight(view, values[1], false);
            applyPaddingBottom(view, values[2], false);
            applyPaddingLeft(view, values[1], false);
        }
        // One layout request covers all four side updates, which were each made with requestLayout
        // false.
        view.requestLayout();
    }

    /**
     * Unlike the min and max handlers, width and height are only written to the layout node and
     * are never copied onto an InputView.
     */
    private void applyWidth(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            final float widthDp = toPixels(value2);
            layoutNode.setWidth(widthDp);
        } else {
            layoutNode.setWidthPercent(value);
        }
        view.requestLayout();
    }

    @Override
    public final JsonMap apply(View view, JsonMap m) {
        return applyAll(view, m);
    }

    /**
     * Starts from an empty map and puts back every key whose handler returned false,
     * including keys this class does not handle.
     */
    protected JsonMap applyAll(View view, JsonMap m) {
        JsonMap keepProperties = new JsonMap();
        for (String key : m.keySet()) {
            Object oldValue = m.getObject(key);
            // A key with a null value is neither applied nor kept, so it disappears from the
            // result, and a consumed key is dropped as well. For example, {width: 10px, color:
            // red} comes back as {color: red}.
            if (oldValue != null && !applyStyle(view, key, oldValue.toString())) {
                keepProperties.setValue(key, oldValue);
            }
        }
        return keepProperties;
    }

    /**
     * Only a FlexContainer takes textAlign. For any other view, or for a value other than center,
     * left or right, the method returns false, so the key stays in the map that applyAll returns.
     */
    protected boolean applyTextAlign(View view, String value) {
        if(!(view instanceof FlexContainer)){
            return false;
        }
        final LayoutNode layoutNode = getLayoutNode(view);
        switch (value) {
            case "center":
                layoutNode.setTextAlign(2);
                return true;
            case "left":
                layoutNode.setTextAlign(0);
                return true;
            case "right":
                layoutNode.setTextAlign(1);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true when the key is consumed. Every case except textAlign returns true even when
     * its handler changed nothing, such as overflow on a view that is not a ViewGroup, or an
     * overflow word that is not recognised.
     */
    protected boolean applyStyle(View view, String key, String oldValue) {
        switch (key) {
            case "textAlign":
                return this.applyTextAlign(view, oldValue);
            case "paddingLeft":
                this.applyPaddingLeft(view, oldValue, true);
                return true;
            case "paddingTop":
                this.applyPaddingTop(view, oldValue, true);
                return true;
            case "paddingRight":
                this.applyPaddingRight(view, oldValue, true);
                return true;
            case "paddingBottom":
                this.applyPaddingBottom(view, oldValue, true);
                return true;
            case "marginLeft":
                this.applyMarginLeft(view, oldValue, true);
                return true;
            case "marginTop":
                this.applyMarginTop(view, oldValue, true);
                return true;
            case "marginRight":
                this.applyMarginRight(view, oldValue, true);
                return true;
            case "marginBottom":
                this.applyMarginBottom(view, oldValue, true);
                return true;
            case "width":
                this.applyWidth(view, oldValue);
                return true;
            case "height":
                this.applyHeight(view, oldValue);
                return true;
            case "padding":
                this.applyPadding(view, oldValue);
                return true;
            case "margin":
                this.applyMargin(view, oldValue);
                return true;
            case "minWidth":
                this.applyMinWidth(view, oldValue);
                return true;
            case "minHeight":
                this.applyMinHeight(view, oldValue);
                return true;
            case "maxWidth":
                this.applyMaxWidth(view, oldValue);
                return true;
            case "maxHeight":
                this.applyMaxHeight(view, oldValue);
                return true;
            case "overflow":
                this.applyOverflow(view, oldValue);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Uses the same side order and value counts as applyPadding. Each side call skips its own
     * layout request, and a single request is made at the end.
     */
    private void applyMargin(View view, String margin) {
        String[] values = ValueParser.splitValues(margin);
        if (values == null) return;

        if (4 == values.length) {
            applyMarginTop(view, values[0], false);
            applyMarginRight(view, values[1], false);
            applyMarginBottom(view, values[2], false);
            applyMarginLeft(view, values[3], false);
        } else if (2 == values.length) {
            applyMarginTop(view, values[0], false);
            applyMarginBottom(view, values[0], false);
            applyMarginLeft(view, values[1], false);
            applyMarginRight(view, values[1], false);
        } else if (1 == values.length) {
            applyMarginTop(view, values[0], false);
            applyMarginRight(view, values[0], false);
            applyMarginBottom(view, values[0], false);
            applyMarginLeft(view, values[0], false);
        } else {
            applyMarginTop(view, values[0], false);
            applyMarginRight(view, values[1], false);
            applyMarginBottom(view, values[2], false);
            applyMarginLeft(view, values[1], false);
        }
        view.requestLayout();
    }

    /**
     * Margins always go to the layout node; unlike padding, the view itself is never written to.
     * Empty text becomes "0" here as well.
     */
    private void applyMarginRight(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        LayoutNode layoutNode = getLayoutNode(view);
        CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float spec = toPixels(value2);
            layoutNode.setMarginRight(spec);
        } else {
            layoutNode.setMarginRightPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same steps as applyMarginRight, applied to the top side.
     */
    private void applyMarginTop(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        LayoutNode layoutNode = getLayoutNode(view);
        CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float spec = toPixels(value2);
            layoutNode.setMarginTop(spec);
        } else {
            layoutNode.setMarginTopPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same rules as applyPaddingRight for the bottom side. When padding is not node-managed, only
     * the view's bottom padding is written.
     */
    private void applyPaddingBottom(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        final LayoutNode layoutNode = this.getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            if (!layoutNode.isPaddingManaged()) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) pixels);
                return;
            }
            layoutNode.setPaddingBottom(pixels);
        } else {
            layoutNode.setPaddingBottomPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same rules as applyPaddingRight for the left side. When padding is not node-managed, only
     * the view's left padding is written.
     */
    private void applyPaddingLeft(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        final LayoutNode layoutNode = this.getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            if (!layoutNode.isPaddingManaged()) {
                view.setPadding((int) pixels, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                return;
            }
            layoutNode.setPaddingLeft(pixels);
        } else {
            layoutNode.setPaddingLeftPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Only a ViewGroup is affected. "scroll" records the mode on the node without changing
     * clipping, and any unrecognised word does nothing.
     */
    protected void applyOverflow(View view, String value) {
        if (view instanceof ViewGroup) {
            LayoutNode layoutNode = this.getLayoutNode(view);
            switch (value) {
                case "hidden":
                    layoutNode.setOverflow(1);
                    // A custom clip on the node takes precedence, so clipChildren is left as it is
                    // for "hidden".
                    if (!layoutNode.hasCustomClip()) {
                        setClipChildren(view, true);
                    }
                    break;
                case "scroll":
                    layoutNode.setOverflow(2);
                    break;
                case "visible":
                    layoutNode.setOverflow(0);
                    // Clipping is switched off on the parent too, so the parent no longer cuts
                    // this view down to its own bounds.
                    setClipChildren(view, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same rules as applyPaddingRight for the top side. When padding is not node-managed, only the
     * view's top padding is written.
     */
    private void applyPaddingTop(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        final LayoutNode layoutNode = this.getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float pixels = toPixels(value2);
            if (!layoutNode.isPaddingManaged()) {
                view.setPadding(view.getPaddingLeft(), (int) pixels, view.getPaddingRight(), view.getPaddingBottom());
                return;
            }
            layoutNode.setPaddingTop(pixels);
        } else {
            layoutNode.setPaddingTopPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same steps as applyMarginRight, applied to the left side.
     */
    private void applyMarginLeft(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        LayoutNode layoutNode = getLayoutNode(view);
        CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float spec = toPixels(value2);
            layoutNode.setMarginLeft(spec);
        } else {
            layoutNode.setMarginLeftPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Mirrors applyWidth for the height, with the same length-or-text split.
     */
    private void applyHeight(View view, String value) {
        final LayoutNode layoutNode = getLayoutNode(view);
        final CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            final float heightDp = toPixels(value2);
            layoutNode.setHeight(heightDp);
        } else {
            layoutNode.setHeightPercent(value);
        }
        view.requestLayout();
    }

    /**
     * Same steps as applyMarginRight, applied to the bottom side.
     */
    private void applyMarginBottom(View view, String value, boolean requestLayout) {
        if (StringUtils.isEmptyText(value)) {
            value = "0";
        }
        LayoutNode layoutNode = getLayoutNode(view);
        CssValue value2 = parseValue(value);
        if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
            float spec = this.toPixels(value2);
            layoutNode.setMarginBottom(spec);
        } else {
            layoutNode.setMarginBottomPercent(value);
        }
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * Sets the flag on the view itself when it is a ViewGroup, and always on its parent, because
     * the parent's flag decides whether this view is cut to its own bounds.
     */
    public static void setClipChildren(final View view, final boolean clipChildren) {
        if(view instanceof ViewGroup){
            ((ViewGroup) view).setClipChildren(clipChildren);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.setClipChildren(clipChildren);
        } else {
            // Not attached yet: retry once the view has a parent.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The parent is read again inside the posted task. If the view is still
                    // detached at that point, nothing changes and no further retry is made.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.setClipChildren(clipChildren);
                    }
                }
            });
        }
    }
}

/*
 * Maps CSS-like flex style calls onto Yoga layout nodes for two kinds of target: a container view
 * and the layout params of a child. FlexView writes every style straight into the Yoga node
 * returned by getYogaNode(). It keeps order, fit-content, weight, z-index and a height-set flag in
 * plain fields. FlexLayoutParams implements the same LayoutNode calls, but each setter checks its
 * inherited node field. If a node is attached it is updated at once; otherwise the value is
 * recorded with putStyle under a numeric key, as a Float, or as the raw String for percent
 * setters. Integer style codes go through StyleParser, which turns them into Yoga enums and back.
 */
package com.evdavex.stable.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.apicloud.third.yoga.YogaEdge;
import com.apicloud.third.yoga.YogaNode;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.flex.StyleParser;
import com.evdavex.stable.flex.YogaViewGroup;

/**
 * Each setter calls getYogaNode() with no null check, so this class relies on YogaViewGroup always
 * supplying a node.
 */
public class FlexView extends YogaViewGroup implements LayoutNode {

    /**
     * Only stored and returned by getOrder; nothing in this class passes it to the Yoga node.
     */
    public int order = 0;
    /**
     * Only stored and returned through setFitContent and isFitContent; it does not affect the node
     * here.
     */
    public boolean fitContent = false;

    public FlexView(Context context) {
        this(context, null);
    }

    public FlexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so any node setup happens in the YogaViewGroup
     * constructor.
     */
    public FlexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public void setWidth(float width) {
        // -3 is the sentinel for auto width; every other value, negative ones included, is passed
        // to Yoga as points. For example, setWidth(-3) calls setWidthAuto, while setWidth(120)
        // sets a 120-point width.
        if (width == -3) {
            getYogaNode().setWidthAuto();
        } else {
            getYogaNode().setWidth(width);
        }
    }

    @Override
    public void setHeight(float height) {
        if (height == -3) {
            getYogaNode().setHeightAuto();
        } else {
            getYogaNode().setHeight(height);
        }
        // Set after every setHeight call, auto included, and reported by isHeightSet. setWidth has
        // no matching flag.
        heightSet = true;
    }

    @Override
    public void setPositionBottom(float itemMargin) {
        // Position setters write a point offset on a single edge; the percent forms further down
        // use setPositionPercent on the same edges.
        getYogaNode().setPosition(YogaEdge.BOTTOM, itemMargin);
    }

    @Override
    public void setPositionRight(float itemMargin) {
        getYogaNode().setPosition(YogaEdge.RIGHT, itemMargin);
    }

    @Override
    public void setPositionTop(float itemMargin) {
        getYogaNode().setPosition(YogaEdge.TOP, itemMargin);
    }

    @Override
    public void setPositionLeft(float itemMargin) {
        getYogaNode().setPosition(YogaEdge.LEFT, itemMargin);
    }

    @Override
    public void setFlexGrow(float grow) {
        // Grow, shrink and basis are forwarded as is; zero and negative values are not filtered
        // here.
        getYogaNode().setFlexGrow(grow);
    }

    @Override
    public void setFlexShrink(float shrink) {
        getYogaNode().setFlexShrink(shrink);
    }

    @Override
    public final void setFlexBasis(float flexBasis) {
        getYogaNode().setFlexBasis(flexBasis);
    }

    @Override
    public void setFlexBasisAuto() {
        getYogaNode().setFlexBasisAuto();
    }

    @Override
    public final void setFlexBasisPercent(float percent) {
        getYogaNode().setFlexBasisPercent(percent);
    }

    @Override
    public final void setMaxWidth(float maxWidth) {
        getYogaNode().setMaxWidth(maxWidth);
    }

    @Override
    public void setMinWidth(float minWidth) {
        getYogaNode().setMinWidth(minWidth);
    }

    @Override
    public void setMinHeight(float minHeight) {
        getYogaNode().setMinHeight(minHeight);
    }

    @Override
    public void setMaxHeight(float maxHeight) {
        getYogaNode().setMaxHeight(maxHeight);
    }

    @Override
    public final void setFlexDirection(int flexDirection) {
        // The int is a style code that StyleParser.toFlexDirection turns into a Yoga enum; the
        // same pattern holds for wrap, align, justify, overflow and display below.
        getYogaNode().setFlexDirection(StyleParser.toFlexDirection(flexDirection));
    }

    @Override
    public final void setFlexWrap(int wrap) {
        getYogaNode().setWrap(StyleParser.toWrap(wrap));
    }

    @Override
    public final void setAlignItems(int alignItems) {
        getYogaNode().setAlignItems(StyleParser.toAlignItems(alignItems));
    }

    @Override
    public final void setAlignContent(int alignContent) {
        getYogaNode().setAlignContent(StyleParser.toAlignContent(alignContent));
    }

    @Override
    public final void setJustifyContent(int justifyContent) {
        getYogaNode().setJustifyContent(StyleParser.toJustify(justifyContent));
    }

    @Override
    public final void setAlignSelf(int alignSelf) {
        getYogaNode().setAlignSelf(StyleParser.toAlignSelf(alignSelf));
    }

    @Override
    public final void setOverflow(int overflow) {
        getYogaNode().setOverflow(StyleParser.toOverflow(overflow));
    }

    @Override
    public final void setDisplay(int display) {
        getYogaNode().setDisplay(StyleParser.toDisplay(display));
    }

    @Override
    public final void setMarginLeftPercent(String start) {
        // "auto" is matched exactly and case-sensitively, and a null argument throws here. Any
        // other string goes through parseValue, and the margin is applied only when the unit comes
        // back as PERCENT. For example, a parsed PERCENT of 25 sets a 25 percent left margin,
        // while a POINT result changes nothing.
        if (start.equals("auto")) {
            getYogaNode().setMarginAuto(YogaEdge.LEFT);
        } else {
            YogaValue value = StyleParser.parseValue(start);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setMarginPercent(YogaEdge.LEFT, value.value);
            }
        }
    }

    @Override
    public final void setMarginTopPercent(String end) {
        // Works the same way as the left-margin percent setter, but for the top edge.
        if (end.equals("auto")) {
            getYogaNode().setMarginAuto(YogaEdge.TOP);
        } else {
            YogaValue value = StyleParser.parseValue(end);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setMarginPercent(YogaEdge.TOP, value.value);
            }
        }
    }

    @Override
    public final void setMarginRightPercent(String end) {
        if (end.equals("auto")) {
            getYogaNode().setMarginAuto(YogaEdge.RIGHT);
        } else {
            YogaValue value = StyleParser.parseValue(end);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setMarginPercent(YogaEdge.RIGHT, value.value);
            }
        }
    }

    @Override
    public final void setMarginBottomPercent(String start) {
        if (start.equals("auto")) {
            getYogaNode().setMarginAuto(YogaEdge.BOTTOM);
        } else {
            YogaValue value = StyleParser.parseValue(start);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setMarginPercent(YogaEdge.BOTTOM, value.value);
            }
        }
    }

    /**
     * Padding percent has no auto branch, so "auto" goes to parseValue like any other string; only
     * a PERCENT result is applied.
     */
    @Override
    public final void setPaddingLeftPercent(String padding) {
        YogaValue value = StyleParser.parseValue(padding);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPaddingPercent(YogaEdge.LEFT, value.value);
        }
    }

    @Override
    public final void setPaddingRightPercent(String padding) {
        YogaValue value = StyleParser.parseValue(padding);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPaddingPercent(YogaEdge.RIGHT, value.value);
        }
    }

    @Override
    public final void setPaddingBottomPercent(String padding) {
        YogaValue value = StyleParser.parseValue(padding);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPaddingPercent(YogaEdge.BOTTOM, value.value);
        }
    }

    @Override
    public final void setPaddingTopPercent(String padding) {
        YogaValue value = StyleParser.parseValue(padding);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPaddingPercent(YogaEdge.TOP, value.value);
        }
    }

    @Override
    public final void setMarginLeft(float margin) {
        // Point margins are passed through unchanged; percent and auto margins use the string
        // setters above.
        getYogaNode().setMargin(YogaEdge.LEFT, margin);
    }

    @Override
    public final void setMarginTop(float margin) {
        getYogaNode().setMargin(YogaEdge.TOP, margin);
    }

    @Override
    public final void setMarginRight(float margin) {
        getYogaNode().setMargin(YogaEdge.RIGHT, margin);
    }

    @Override
    public final void setMarginBottom(float margin) {
        getYogaNode().setMargin(YogaEdge.BOTTOM, margin);
    }

    @Override
    public final void setBorderLeft(float border) {
        getYogaNode().setBorder(YogaEdge.LEFT, border);
    }

    @Override
    public final void setBorderRight(float border) {
        getYogaNode().setBorder(YogaEdge.RIGHT, border);
    }

    @Override
    public final void setBorderTop(float border) {
        getYogaNode().setBorder(YogaEdge.TOP, border);
    }

    @Override
    public final void setBorderBottom(float border) {
        getYogaNode().setBorder(YogaEdge.BOTTOM, border);
    }

    @Override
    public final void setBorderAll(float border) {
        // YogaEdge.ALL sets the border on all four edges in a single call.
        getYogaNode().setBorder(YogaEdge.ALL, border);
    }

    @Override
    public final void setPaddingRight(float padding) {
        getYogaNode().setPadding(YogaEdge.RIGHT, padding);
    }

    @Override
    public final void setPaddingLeft(float padding) {
        getYogaNode().setPadding(YogaEdge.LEFT, padding);
    }

    @Override
    public final void setPaddingTop(float padding) {
        getYogaNode().setPadding(YogaEdge.TOP, padding);
    }

    @Override
    public final void setPaddingBottom(float padding) {
        getYogaNode().setPadding(YogaEdge.BOTTOM, padding);
    }

    @Override
    public boolean isHeightSet() {
        // Becomes true after setHeight or setHeightPercent; no method here resets it to false.
        return heightSet;
    }

    @Override
    public void setFitContent(boolean fitContent) {
        this.fitContent = fitContent;
    }

    @Override
    public boolean isFitContent() {
        return fitContent;
    }

    @Override
    public void setPositionType(int positionType) {
        // Converted to a Yoga enum by StyleParser; getPositionType converts it back, so a code
        // that round-trips through StyleParser reads back as the same code.
        getYogaNode().setPositionType(StyleParser.toPositionType(positionType));
    }

    @Override
    public int getPositionType() {
        return StyleParser.fromPositionType(getYogaNode().getPositionType());
    }

    @Override
    public void setWidthPercent(String width) {
        // "auto" is handled before parsing; other strings count only if parseValue reports
        // PERCENT, so a point string is ignored here.
        if (width.equals("auto")) {
            getYogaNode().setWidthAuto();
        } else {
            YogaValue value = StyleParser.parseValue(width);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setWidthPercent(value.value);
            }
        }
    }

    @Override
    public void setHeightPercent(String height) {
        if (height.equals("auto")) {
            getYogaNode().setHeightAuto();
        } else {
            YogaValue value = StyleParser.parseValue(height);
            if (value.unit == YogaUnit.PERCENT) {
                getYogaNode().setHeightPercent(value.value);
            }
        }
        // Runs even when the string was not a percent and nothing was applied to the node.
        heightSet = true;
    }

    @Override
    public final void setMaxWidthPercent(String width) {
        // A non-percent string is ignored, and in that case the flex-basis clamp and width step
        // below do not run either.
        YogaValue value = StyleParser.parseValue(width);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setMaxWidthPercent(value.value);
            // keep a percent flex basis within the max width
            YogaValue basis = getYogaNode().getFlexBasis();
            // Example: with a basis of 80 percent and a max width of 50 percent, the basis becomes
            // 50 percent. A basis of 30 percent, or a point or auto basis, is left alone.
            if (basis.unit == YogaUnit.PERCENT && basis.value > value.value) {
                getYogaNode().setFlexBasisPercent(value.value);
            }
            // An auto width stays auto so the max-width percent caps the measured size.
            // Any explicit width, point or percent, is left as is.
            if (getYogaNode().getWidth().unit == YogaUnit.AUTO) {
                getYogaNode().setWidthAuto();
            }
        }
    }

    @Override
    public final void setMaxHeightPercent(String height) {
        YogaValue value = StyleParser.parseValue(height);
        if (value.unit == YogaUnit.PERCENT) {
            // Unlike the max-width setter, this one has no matching clamp on the flex basis or the
            // height.
            getYogaNode().setMaxHeightPercent(value.value);
        }
    }

    @Override
    public void setMinWidthPercent(String width) {
        YogaValue value = StyleParser.parseValue(width);
        if (value.unit == YogaUnit.PERCENT) {
            // Min-size and position percent setters follow the same rule: parse, then apply only
            // when the unit is PERCENT.
            getYogaNode().setMinWidthPercent(value.value);
        }
    }

    @Override
    public void setMinHeightPercent(String height) {
        YogaValue value = StyleParser.parseValue(height);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setMinHeightPercent(value.value);
        }
    }

    @Override
    public void setPositionLeftPercent(String itemMargin) {
        YogaValue value = StyleParser.parseValue(itemMargin);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPositionPercent(YogaEdge.LEFT, value.value);
        }
    }

    @Override
    public void setPositionRightPercent(String itemMargin) {
        YogaValue value = StyleParser.parseValue(itemMargin);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPositionPercent(YogaEdge.RIGHT, value.value);
        }
    }

    @Override
    public void setPositionTopPercent(String itemMargin) {
        YogaValue value = StyleParser.parseValue(itemMargin);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPositionPercent(YogaEdge.TOP, value.value);
        }
    }

    @Override
    public void setPositionBottomPercent(String itemMargin) {
        YogaValue value = StyleParser.parseValue(itemMargin);
        if (value.unit == YogaUnit.PERCENT) {
            getYogaNode().setPositionPercent(YogaEdge.BOTTOM, value.value);
        }
    }

    @Override
    public int getStyleWidth() {
        YogaValue value = getYogaNode().getWidth();
        // Only a point width is reported, truncated to int, so 120.7 becomes 120. An auto, percent
        // or undefined width gives -1.
        return value != null && value.unit == YogaUnit.POINT ? (int) value.value : -1;
    }

    @Override
    public int getStyleHeight() {
        YogaValue value = getYogaNode().getHeight();
        // Same as getStyleWidth, except that a non-point height gives -2 rather than -1.
        return value != null && value.unit == YogaUnit.POINT ? (int) value.value : -2;
    }

    @Override
    public int getOrder() {
        return order;
    }

    /**
     * Reads the border Yoga computed during layout rather than the style value, so it is
     * meaningful only after a layout pass. StyleParser.toEdge maps the int to an edge.
     */
    public float getBorderWidth(int which) {
        return getYogaNode().getLayoutBorder(StyleParser.toEdge(which));
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Written by setWeight; this class has no getter for it and does not pass it to the node.
     */
    private int weight = 1;

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Declared after the methods that use it, which Java allows; it starts false.
     */
    private boolean heightSet;

    /**
     * Stored here and returned by getZIndex; the drawing order is not changed within this class.
     */
    private int zIndex;

    @Override
    public int getZIndex() {
        return zIndex;
    }

    @Override
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * A flex view's padding belongs to its node, which places the children inside it.
     */
    @Override
    public boolean isPaddingManaged() {
        return true;
    }

    @Override
    public void setTextAlign(int align) {
        // The text-align code is passed as an align-items code, so it is converted by
        // StyleParser.toAlignItems and sets the cross-axis alignment of the children.
        setAlignItems(align);
    }

    @Override
    public boolean hasCustomClip() {
        // Reports the View's clip-to-outline flag as the custom clip.
        return getClipToOutline();
    }

    /**
     * The params of a child view; node comes from YogaViewGroup.LayoutParams and may be null. Each
     * setter writes to node when it is present, and otherwise records the value with putStyle
     * under a numeric key.
     */
    public static class FlexLayoutParams extends YogaViewGroup.LayoutParams implements LayoutNode {
        /**
         * Set by setWeight and copied by the two copy constructors that receive a
         * FlexLayoutParams; it defaults to 1.
         */
        private int priority = 1;
        public int order = 0;
        public boolean fitContent = false;
        /**
         * Becomes true after setHeight, setMaxHeight, setHeightPercent or setMaxHeightPercent, and
         * is reported by isHeightSet.
         */
        private boolean heightDirty;

        public FlexLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FlexLayoutParams(int width, int height) {
            // The int sizes are wrapped in a plain ViewGroup.LayoutParams before being passed to
            // the superclass.
            super(new ViewGroup.LayoutParams(width, height));
        }

        public FlexLayoutParams(ViewGroup.LayoutParams p) {
            // Only priority is copied, and only when the runtime type is FlexLayoutParams. order,
            // fitContent and heightDirty keep their defaults.
            super(p);
            if (p instanceof FlexLayoutParams) {
                priority = ((FlexLayoutParams) p).priority;
            }
        }

        public FlexLayoutParams(ViewGroup.MarginLayoutParams source) {
            // Overload choice depends on the static type: an argument typed as MarginLayoutParams
            // lands here and does not copy priority, even when it is a FlexLayoutParams.
            super(source);
        }

        @Override
        public boolean isView() {
            // Returns false to mark these as a child's params rather than a container view.
            return false;
        }

        public FlexLayoutParams(FlexLayoutParams source) {
            super(source);
            // Copies priority only; order, fitContent and heightDirty are not copied.
            priority = source.priority;
        }

        @Override
        public void setWeight(int priority) {
            this.priority = priority;
        }

        @Override
        public void setWidth(float width) {
            // The int width field is always updated and truncates, so 99.9 is stored as 99 while
            // the node gets 99.9. The -3 sentinel is stored as -3.
            this.width = (int) width;
            if (node != null) {
                if (width == -3) {
                    node.setWidthAuto();
                } else {
                    node.setWidth(width);
                }
            } else {
                // Key 55 is shared with setWidthPercent, which stores a String under the same key.
                putStyle(55, Float.valueOf(width));
            }
        }

        @Override
        public void setHeight(float height) {
            this.height = (int) height;
            // Marked before the node check, so the height counts as set even when the value is
            // only recorded.
            heightDirty = true;
            if (node != null) {
                if (height == -3) {
                    node.setHeightAuto();
                } else {
                    node.setHeight(height);
                }
            } else {
                // Key 20 is shared with setHeightPercent, which stores the String form.
                putStyle(20, Float.valueOf(height));
            }
        }

        @Override
        public void setPositionBottom(float itemMargin) {
            if (node != null) {
                node.setPosition(YogaEdge.BOTTOM, itemMargin);
            } else {
                // Position keys 45 to 48 are left, top, right and bottom, and each is shared with
                // its percent setter.
                putStyle(48, Float.valueOf(itemMargin));
            }
        }

        @Override
        public void setPositionRight(float itemMargin) {
            if (node != null) {
                node.setPosition(YogaEdge.RIGHT, itemMargin);
            } else {
                putStyle(47, Float.valueOf(itemMargin));
            }
        }

        @Override
        public void setPositionTop(float itemMargin) {
            if (node != null) {
                node.setPosition(YogaEdge.TOP, itemMargin);
            } else {
                putStyle(46, Float.valueOf(itemMargin));
            }
        }

        @Override
        public void setPositionLeft(float itemMargin) {
            if (node != null) {
                node.setPosition(YogaEdge.LEFT, itemMargin);
            } else {
                putStyle(45, Float.valueOf(itemMargin));
            }
        }

        @Override
        public void setFlexGrow(float grow) {
            if (node != null) {
                node.setFlexGrow(grow);
            } else {
                putStyle(18, Float.valueOf(grow));
            }
        }

        @Override
        public void setFlexShrink(float shrink) {
            if (node != null) {
                node.setFlexShrink(shrink);
            } else {
                putStyle(19, Float.valueOf(shrink));
            }
        }

        @Override
        public final void setFlexBasis(float flexBasis) {
            if (node != null) {
                node.setFlexBasis(flexBasis);
            } else {
                putStyle(16, Float.valueOf(flexBasis));
            }
        }

        @Override
        public void setFlexBasisAuto() {
            if (node != null) {
                node.setFlexBasisAuto();
            } else {
                // Auto basis is recorded as -1.0 under its own key, 58, separate from the point
                // basis (16) and the percent basis (57).
                putStyle(58, Float.valueOf(-1.0F));
            }
        }

        @Override
        public final void setFlexBasisPercent(float percent) {
            if (node != null) {
                node.setFlexBasisPercent(percent);
            } else {
                putStyle(57, Float.valueOf(percent));
            }
        }

        @Override
        public final void setMaxWidth(float maxWidth) {
            if (node != null) {
                node.setMaxWidth(maxWidth);
            } else {
                putStyle(32, Float.valueOf(maxWidth));
            }
        }

        @Override
        public void setMinWidth(float minWidth) {
            if (node != null) {
                node.setMinWidth(minWidth);
            } else {
                putStyle(34, Float.valueOf(minWidth));
            }
        }

        @Override
        public void setMinHeight(float minHeight) {
            if (node != null) {
                node.setMinHeight(minHeight);
            } else {
                putStyle(33, Float.valueOf(minHeight));
            }
        }

        @Override
        public void setMaxHeight(float maxHeight) {
            // Unlike FlexView.setMaxHeight, this also marks the height as set.
            heightDirty = true;
            if (node != null) {
                node.setMaxHeight(maxHeight);
            } else {
                putStyle(31, Float.valueOf(maxHeight));
            }
        }

        @Override
        public final void setFlexDirection(int direction) {
            if (node != null) {
                node.setFlexDirection(StyleParser.toFlexDirection(direction));
            } else {
                // Stored as the Yoga enum's int value converted to Float, not as the original
                // style code; this holds for wrap, align, justify, overflow, display and position
                // type too.
                putStyle(17, Float.valueOf(StyleParser.toFlexDirection(direction).intValue()));
            }
        }

        @Override
        public final void setFlexWrap(int wrap) {
            if (node != null) {
                node.setWrap(StyleParser.toWrap(wrap));
            } else {
                putStyle(56, Float.valueOf(StyleParser.toWrap(wrap).intValue()));
            }
        }

        @Override
        public final void setAlignItems(int align) {
            if (node != null) {
                node.setAlignItems(StyleParser.toAlignItems(align));
            } else {
                putStyle(1, Float.valueOf(StyleParser.toAlignItems(align).intValue()));
            }
        }

        @Override
        public final void setAlignContent(int align) {
            if (node != null) {
                node.setAlignContent(StyleParser.toAlignContent(align));
            } else {
                putStyle(0, Float.valueOf(StyleParser.toAlignContent(align).intValue()));
            }
        }

        @Override
        public final void setJustifyContent(int justify) {
            if (node != null) {
                node.setJustifyContent(StyleParser.toJustify(justify));
            } else {
                putStyle(21, Float.valueOf(StyleParser.toJustify(justify).intValue()));
            }
        }

        @Override
        public final void setAlignSelf(int align) {
            if (node != null) {
                node.setAlignSelf(StyleParser.toAlignSelf(align));
            } else {
                putStyle(2, Float.valueOf(StyleParser.toAlignSelf(align).intValue()));
            }
        }

        @Override
        public final void setOverflow(int overflow) {
            if (node != null) {
                node.setOverflow(StyleParser.toOverflow(overflow));
            } else {
                putStyle(35, Float.valueOf(StyleParser.toOverflow(overflow).intValue()));
            }
        }

        @Override
        public final void setDisplay(int display) {
            if (node != null) {
                node.setDisplay(StyleParser.toDisplay(display));
            } else {
                putStyle(14, Float.valueOf(StyleParser.toDisplay(display).intValue()));
            }
        }

        @Override
        public final void setMarginLeftPercent(String start) {
            if (node != null) {
                if (start.equals("auto")) {
                    node.setMarginAuto(YogaEdge.LEFT);
                } else {
                    // parseNumber is used with no unit check, so whatever number the string holds
                    // is applied as a percent. This differs from FlexView, which skips strings
                    // that are not percents.
                    node.setMarginPercent(YogaEdge.LEFT, StyleParser.parseNumber(start));
                }
            } else {
                // The raw string, "auto" included, is recorded under key 22, the same key
                // setMarginLeft uses for a Float.
                putStyle(22, start);
            }
        }

        @Override
        public final void setMarginTopPercent(String end) {
            if (node != null) {
                if (end.equals("auto")) {
                    node.setMarginAuto(YogaEdge.TOP);
                } else {
                    node.setMarginPercent(YogaEdge.TOP, StyleParser.parseNumber(end));
                }
            } else {
                putStyle(23, end);
            }
        }

        @Override
        public final void setMarginRightPercent(String end) {
            if (node != null) {
                if (end.equals("auto")) {
                    node.setMarginAuto(YogaEdge.RIGHT);
                } else {
                    node.setMarginPercent(YogaEdge.RIGHT, StyleParser.parseNumber(end));
                }
            } else {
                putStyle(24, end);
            }
        }

        @Override
        public final void setMarginBottomPercent(String start) {
            if (node != null) {
                if (start.equals("auto")) {
                    node.setMarginAuto(YogaEdge.BOTTOM);
                } else {
                    node.setMarginPercent(YogaEdge.BOTTOM, StyleParser.parseNumber(start));
                }
            } else {
                putStyle(25, start);
            }
        }

        @Override
        public final void setPaddingLeftPercent(String padding) {
            if (node != null) {
                // Padding percent strings follow the same pattern; keys 36 to 39 are shared with
                // the point padding setters, with left 36, top 37, right 38 and bottom 39.
                node.setPaddingPercent(YogaEdge.LEFT, StyleParser.parseNumber(padding));
            } else {
                putStyle(36, padding);
            }
        }

        @Override
        public final void setPaddingRightPercent(String padding) {
            if (node != null) {
                node.setPaddingPercent(YogaEdge.RIGHT, StyleParser.parseNumber(padding));
            } else {
                putStyle(38, padding);
            }
        }

        @Override
        public final void setPaddingBottomPercent(String padding) {
            if (node != null) {
                node.setPaddingPercent(YogaEdge.BOTTOM, StyleParser.parseNumber(padding));
            } else {
                putStyle(39, padding);
            }
        }

        @Override
        public final void setPaddingTopPercent(String padding) {
            if (node != null) {
                node.setPaddingPercent(YogaEdge.TOP, StyleParser.parseNumber(padding));
            } else {
                putStyle(37, padding);
            }
        }

        @Override
        public final void setMarginLeft(float margin) {
            if (node != null) {
                node.setMargin(YogaEdge.LEFT, margin);
            } else {
                putStyle(22, Float.valueOf(margin));
            }
        }

        @Override
        public final void setMarginTop(float margin) {
            if (node != null) {
                node.setMargin(YogaEdge.TOP, margin);
            } else {
                putStyle(23, Float.valueOf(margin));
            }
        }

        @Override
        public final void setMarginRight(float margin) {
            if (node != null) {
                node.setMargin(YogaEdge.RIGHT, margin);
            } else {
                putStyle(24, Float.valueOf(margin));
            }
        }

        @Override
        public final void setMarginBottom(float margin) {
            if (node != null) {
                node.setMargin(YogaEdge.BOTTOM, margin);
            } else {
                putStyle(25, Float.valueOf(margin));
            }
        }

        @Override
        public final void setBorderLeft(float border) {
            if (node != null) {
                node.setBorder(YogaEdge.LEFT, border);
            } else {
                // Border keys are 4 for left, 5 for top, 6 for right, 7 for bottom and 12 for all
                // edges.
                putStyle(4, Float.valueOf(border));
            }
        }

        @Override
        public final void setBorderRight(float border) {
            if (node != null) {
                node.setBorder(YogaEdge.RIGHT, border);
            } else {
                putStyle(6, Float.valueOf(border));
            }
        }

        @Override
        public final void setBorderTop(float border) {
            if (node != null) {
                node.setBorder(YogaEdge.TOP, border);
            } else {
                putStyle(5, Float.valueOf(border));
            }
        }

        @Override
        public final void setBorderBottom(float border) {
            if (node != null) {
                node.setBorder(YogaEdge.BOTTOM, border);
            } else {
                putStyle(7, Float.valueOf(border));
            }
        }

        @Override
        public final void setBorderAll(float border) {
            if (node != null) {
                node.setBorder(YogaEdge.ALL, border);
            } else {
                putStyle(12, Float.valueOf(border));
            }
        }

        @Override
        public final void setPaddingRight(float padding) {
            if (node != null) {
                node.setPadding(YogaEdge.RIGHT, padding);
            } else {
                putStyle(38, Float.valueOf(padding));
            }
        }

        @Override
        public final void setPaddingLeft(float padding) {
            if (node != null) {
                node.setPadding(YogaEdge.LEFT, padding);
            } else {
                putStyle(36, Float.valueOf(padding));
            }
        }

        @Override
        public final void setPaddingTop(float padding) {
            if (node != null) {
                node.setPadding(YogaEdge.TOP, padding);
            } else {
                putStyle(37, Float.valueOf(padding));
            }
        }

        @Override
        public final void setPaddingBottom(float padding) {
            if (node != null) {
                node.setPadding(YogaEdge.BOTTOM, padding);
            } else {
                putStyle(39, Float.valueOf(padding));
            }
        }

        /**
         * Not an override; it is called from setMargins, and with no node it records the margin
         * under key 30.
         */
        public final void setMarginAll(float margin) {
            if (node != null) {
                node.setMargin(YogaEdge.ALL, margin);
            } else {
                putStyle(30, Float.valueOf(margin));
            }
        }

        @Override
        public final void setMargins(int left, int top, int right, int bottom) {
            // Equal values collapse into a single ALL margin. For example, (8,8,8,8) calls
            // setMarginAll(8), while (8,0,8,0) makes four edge calls. The ints widen to float.
            if (left == top && top == right && right == bottom) {
                setMarginAll(left);
            } else {
                setMarginLeft(left);
                setMarginTop(top);
                setMarginRight(right);
                setMarginBottom(bottom);
            }
        }

        @Override
        public void setFitContent(boolean fitContent) {
            this.fitContent = fitContent;
        }

        @Override
        public boolean isFitContent() {
            return fitContent;
        }

        @Override
        public void setPositionType(int positionType) {
            if (node != null) {
                node.setPositionType(StyleParser.toPositionType(positionType));
            } else {
                putStyle(54, Float.valueOf(StyleParser.toPositionType(positionType).intValue()));
            }
        }

        @Override
        public int getPositionType() {
            // Reads node once into a local, so the check and the call use the same reference.
            YogaNode yogaNode = node;
            if (yogaNode != null) {
                // With a node, the Yoga enum is turned back into a style code by StyleParser.
                return StyleParser.fromPositionType(yogaNode.getPositionType());
            }
            Float result = getStyle(54);
            if (result != null) {
                // Without a node, this returns the number stored by setPositionType, which is the
                // Yoga enum's int value put there as a Float.
                return result.intValue();
            }
            // Returned when there is neither a node nor a recorded position type.
            return 0;
        }

        @Override
        public void setWidthPercent(String width) {
            if (node != null) {
                if (width.equals("auto")) {
                    node.setWidthAuto();
                } else {
                    // Unlike setWidth, this does not update the width field, so getStyleWidth
                    // still returns the last value from setWidth or the constructor.
                    node.setWidthPercent(StyleParser.parseNumber(width));
                }
            } else {
                putStyle(55, width);
            }
        }

        @Override
        public void setHeightPercent(String changeHeight) {
            heightDirty = true;
            if (node != null) {
                if (changeHeight.equals("auto")) {
                    node.setHeightAuto();
                } else {
                    // The height field is not touched here either; only heightDirty records the
                    // change.
                    node.setHeightPercent(StyleParser.parseNumber(changeHeight));
                }
            } else {
                putStyle(20, changeHeight);
            }
        }

        @Override
        public final void setMaxWidthPercent(String changeWidth) {
            if (node != null) {
                // Unlike FlexView, this has no clamp on a percent flex basis and no width check.
                node.setMaxWidthPercent(StyleParser.parseNumber(changeWidth));
            } else {
                putStyle(32, changeWidth);
            }
        }

        @Override
        public final void setMaxHeightPercent(String changeHeight) {
            heightDirty = true;
            if (node != null) {
                node.setMaxHeightPercent(StyleParser.parseNumber(changeHeight));
            } else {
                putStyle(31, changeHeight);
            }
        }

        @Override
        public void setMinWidthPercent(String width) {
            if (node != null) {
                node.setMinWidthPercent(StyleParser.parseNumber(width));
            } else {
                putStyle(34, width);
            }
        }

        @Override
        public void setMinHeightPercent(String height) {
            if (node != null) {
                node.setMinHeightPercent(StyleParser.parseNumber(height));
            } else {
                putStyle(33, height);
            }
        }

        @Override
        public void setPositionLeftPercent(String itemMargin) {
            if (node != null) {
                node.setPositionPercent(YogaEdge.LEFT, StyleParser.parseNumber(itemMargin));
            } else {
                putStyle(45, itemMargin);
            }
        }

        @Override
        public void setPositionRightPercent(String itemMargin) {
            if (node != null) {
                node.setPositionPercent(YogaEdge.RIGHT, StyleParser.parseNumber(itemMargin));
            } else {
                putStyle(47, itemMargin);
            }
        }

        @Override
        public void setPositionTopPercent(String itemMargin) {
            if (node != null) {
                node.setPositionPercent(YogaEdge.TOP, StyleParser.parseNumber(itemMargin));
            } else {
                putStyle(46, itemMargin);
            }
        }

        @Override
        public void setPositionBottomPercent(String itemMargin) {
            if (node != null) {
                node.setPositionPercent(YogaEdge.BOTTOM, StyleParser.parseNumber(itemMargin));
            } else {
                putStyle(48, itemMargin);
            }
        }

        @Override
        public boolean isHeightSet() {
            // Reports heightDirty, which also counts max-height changes, unlike
            // FlexView.isHeightSet.
            return heightDirty;
        }

        @Override
        public int getStyleWidth() {
            // Returns the int width from the constructor or setWidth, so the -3 auto sentinel
            // comes back as -3, not as a point size.
            return width;
        }

        @Override
        public int getStyleHeight() {
            // Same as getStyleWidth but for height; percent heights are not reflected.
            return height;
        }

        @Override
        public int getOrder() {
            // order and fitContent are stored only; nothing in this class sends them to the node
            // or the style map.
            return order;
        }

        @Override
        public void setOrder(int order) {
            this.order = order;
        }

        /**
         * Kept in zOrder; the zIndex field of the container params is the drawing slot.
         */
        @Override
        public int getZIndex() {
            return zOrder;
        }

        @Override
        public void setZIndex(int zIndex) {
            zOrder = zIndex;
        }

        /**
         * A plain view measures its own padding, so the padding stays on the view.
         */
        @Override
        public boolean isPaddingManaged() {
            return false;
        }

        @Override
        public void setTextAlign(int align) {
            // As in FlexView, text alignment becomes align-items on this node or in the style map.
            setAlignItems(align);
        }

        @Override
        public boolean hasCustomClip() {
            // Always false; these params report no custom clip.
            return false;
        }
    }
}

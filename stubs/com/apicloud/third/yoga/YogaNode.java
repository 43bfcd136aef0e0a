/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

import java.util.ArrayList;
import java.util.List;

/**
 * One box of a flex layout tree. Sizes are border-box sizes in points: width, height and flex
 * basis include padding and border. calculateLayout lays out the whole tree below the node;
 * each node then holds its position within its owner and its size.
 */
public class YogaNode {

    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, ALL = 4;
    private static final float NAN = Float.NaN;

    private YogaNode owner;
    private final List<YogaNode> children = new ArrayList<>();
    private YogaMeasureFunction measureFunction;
    private Object data;

    private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
    private YogaJustify justifyContent = YogaJustify.FLEX_START;
    private YogaAlign alignItems = YogaAlign.STRETCH;
    private YogaAlign alignSelf = YogaAlign.AUTO;
    private YogaAlign alignContent = YogaAlign.FLEX_START;
    private YogaWrap wrap = YogaWrap.NO_WRAP;
    private YogaPositionType positionType = YogaPositionType.RELATIVE;
    private YogaOverflow overflow = YogaOverflow.VISIBLE;
    private YogaDisplay display = YogaDisplay.FLEX;
    private float flexGrow;
    private float flexShrink;
    private YogaValue flexBasis = YogaValue.AUTO;
    private YogaValue width = YogaValue.AUTO;
    private YogaValue height = YogaValue.AUTO;
    private YogaValue minWidth = YogaValue.UNDEFINED;
    private YogaValue minHeight = YogaValue.UNDEFINED;
    private YogaValue maxWidth = YogaValue.UNDEFINED;
    private YogaValue maxHeight = YogaValue.UNDEFINED;
    private final YogaValue[] margin = new YogaValue[5];
    private final YogaValue[] padding = new YogaValue[5];
    private final YogaValue[] position = new YogaValue[5];
    private final float[] border = {NAN, NAN, NAN, NAN, NAN};

    private float layoutX, layoutY, layoutWidth, layoutHeight;
    private final float[] layoutBorder = new float[4];

    /** Content sizes measured during the current layout pass, so a leaf is measured once per constraint. */
    private float[] measured;
    private float measuredWidth, measuredHeight;
    private YogaMeasureMode measuredWidthMode, measuredHeightMode;
    /** Sizes computed during the current layout pass, by the space offered. */
    private final List<float[]> sizeCache = new ArrayList<>();

    // ---- tree ----

    public void addChildAt(YogaNode child, int index) {
        if (child.owner != null) {
            throw new IllegalStateException("Child already has an owner, it must be removed first.");
        }
        children.add(index, child);
        child.owner = this;
        dirty();
    }

    public YogaNode removeChildAt(int index) {
        YogaNode child = children.remove(index);
        child.owner = null;
        dirty();
        return child;
    }

    public int indexOf(YogaNode child) {
        return children.indexOf(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public YogaNode getChildAt(int index) {
        return children.get(index);
    }

    public YogaNode getOwner() {
        return owner;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Drops the measured content size of this node, so it is measured again.
     */
    public void dirty() {
        measured = null;
        sizeCache.clear();
    }

    // ---- style ----

    public void setFlexDirection(YogaFlexDirection flexDirection) {
        this.flexDirection = flexDirection;
    }

    public void setJustifyContent(YogaJustify justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setAlignItems(YogaAlign alignItems) {
        this.alignItems = alignItems;
    }

    public void setAlignSelf(YogaAlign alignSelf) {
        this.alignSelf = alignSelf;
    }

    public void setAlignContent(YogaAlign alignContent) {
        this.alignContent = alignContent;
    }

    public void setWrap(YogaWrap wrap) {
        this.wrap = wrap;
    }

    public void setPositionType(YogaPositionType positionType) {
        this.positionType = positionType;
    }

    public YogaPositionType getPositionType() {
        return positionType;
    }

    public void setOverflow(YogaOverflow overflow) {
        this.overflow = overflow;
    }

    public void setDisplay(YogaDisplay display) {
        this.display = display;
    }

    public void setFlexGrow(float flexGrow) {
        this.flexGrow = flexGrow;
    }

    public void setFlexShrink(float flexShrink) {
        this.flexShrink = flexShrink;
    }

    public YogaValue getFlexBasis() {
        return flexBasis;
    }

    public void setFlexBasis(float flexBasis) {
        this.flexBasis = point(flexBasis);
    }

    public void setFlexBasisAuto() {
        this.flexBasis = YogaValue.AUTO;
    }

    public void setFlexBasisPercent(float percent) {
        this.flexBasis = percent(percent);
    }

    public YogaValue getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = point(width);
    }

    public void setWidthPercent(float percent) {
        this.width = percent(percent);
    }

    public void setWidthAuto() {
        this.width = YogaValue.AUTO;
    }

    public YogaValue getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = point(height);
    }

    public void setHeightPercent(float percent) {
        this.height = percent(percent);
    }

    public void setHeightAuto() {
        this.height = YogaValue.AUTO;
    }

    public YogaValue getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = point(minWidth);
    }

    public void setMinWidthPercent(float percent) {
        this.minWidth = percent(percent);
    }

    public YogaValue getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = point(minHeight);
    }

    public void setMinHeightPercent(float percent) {
        this.minHeight = percent(percent);
    }

    public YogaValue getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = point(maxWidth);
    }

    public void setMaxWidthPercent(float percent) {
        this.maxWidth = percent(percent);
    }

    public YogaValue getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = point(maxHeight);
    }

    public void setMaxHeightPercent(float percent) {
        this.maxHeight = percent(percent);
    }

    public void setMargin(YogaEdge edge, float value) {
        margin[edge.ordinal()] = point(value);
    }

    public void setMarginPercent(YogaEdge edge, float percent) {
        margin[edge.ordinal()] = percent(percent);
    }

    public void setMarginAuto(YogaEdge edge) {
        margin[edge.ordinal()] = YogaValue.AUTO;
    }

    public void setPadding(YogaEdge edge, float value) {
        padding[edge.ordinal()] = point(value);
    }

    public void setPaddingPercent(YogaEdge edge, float percent) {
        padding[edge.ordinal()] = percent(percent);
    }

    public void setPosition(YogaEdge edge, float value) {
        position[edge.ordinal()] = point(value);
    }

    public void setPositionPercent(YogaEdge edge, float percent) {
        position[edge.ordinal()] = percent(percent);
    }

    public void setBorder(YogaEdge edge, float value) {
        border[edge.ordinal()] = value;
    }

    private static YogaValue point(float value) {
        return Float.isNaN(value) ? YogaValue.UNDEFINED : new YogaValue(value, YogaUnit.POINT);
    }

    private static YogaValue percent(float value) {
        return Float.isNaN(value) ? YogaValue.UNDEFINED : new YogaValue(value, YogaUnit.PERCENT);
    }

    // ---- results ----

    public float getLayoutX() {
        return layoutX;
    }

    public float getLayoutY() {
        return layoutY;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * The border width of one side in the last layout; ALL gives the left one.
     */
    public float getLayoutBorder(YogaEdge edge) {
        return layoutBorder[edge == YogaEdge.ALL ? LEFT : edge.ordinal()];
    }

    // ---- layout ----

    /**
     * Lays out the tree below this node in the given space; an undefined (NaN) size lets the node
     * take its own or its content's size on that axis.
     */
    public void calculateLayout(float ownerWidth, float ownerHeight) {
        forgetMeasures();
        float w = resolve(width, ownerWidth);
        YogaMeasureMode wMode = YogaMeasureMode.EXACTLY;
        if (!Float.isNaN(w)) {
            w = clamp(w, resolve(minWidth, ownerWidth), resolve(maxWidth, ownerWidth));
        } else if (!Float.isNaN(ownerWidth)) {
            w = ownerWidth;
        } else {
            w = resolve(maxWidth, ownerWidth);
            wMode = Float.isNaN(w) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
        }
        float h = resolve(height, ownerHeight);
        YogaMeasureMode hMode = YogaMeasureMode.EXACTLY;
        if (!Float.isNaN(h)) {
            h = clamp(h, resolve(minHeight, ownerHeight), resolve(maxHeight, ownerHeight));
        } else if (!Float.isNaN(ownerHeight)) {
            h = ownerHeight;
        } else {
            h = resolve(maxHeight, ownerHeight);
            hMode = Float.isNaN(h) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
        }
        layoutX = 0;
        layoutY = 0;
        layout(w, wMode, h, hMode, ownerWidth, ownerHeight, true);
    }

    private void forgetMeasures() {
        measured = null;
        sizeCache.clear();
        for (YogaNode child : children) {
            child.forgetMeasures();
        }
    }

    private static float resolve(YogaValue value, float reference) {
        if (value == null) return NAN;
        switch (value.unit) {
            case POINT:
                return value.value;
            case PERCENT:
                return reference * value.value / 100f;
            default:
                return NAN;
        }
    }

    private static float clamp(float value, float min, float max) {
        if (!Float.isNaN(max) && value > max) value = max;
        if (!Float.isNaN(min) && value < min) value = min;
        return value;
    }

    private static YogaValue edgeValue(YogaValue[] values, int side) {
        return values[side] != null ? values[side] : values[ALL];
    }

    private float margin(int side, float reference) {
        float value = resolve(edgeValue(margin, side), reference);
        return Float.isNaN(value) ? 0f : value;
    }

    private boolean isMarginAuto(int side) {
        YogaValue value = edgeValue(margin, side);
        return value != null && value.unit == YogaUnit.AUTO;
    }

    private float paddingAndBorder(int side, float reference) {
        float value = resolve(edgeValue(padding, side), reference);
        return (Float.isNaN(value) ? 0f : value) + border(side);
    }

    private float border(int side) {
        float value = !Float.isNaN(border[side]) ? border[side] : border[ALL];
        return Float.isNaN(value) ? 0f : Math.max(0f, value);
    }

    private float positionOffset(int side, float reference) {
        return resolve(edgeValue(position, side), reference);
    }

    private float clampWidth(float value, float reference) {
        float pb = paddingAndBorder(LEFT, reference) + paddingAndBorder(RIGHT, reference);
        return Math.max(pb, clamp(value, resolve(minWidth, reference), resolve(maxWidth, reference)));
    }

    private float clampHeight(float value, float reference, float widthReference) {
        float pb = paddingAndBorder(TOP, widthReference) + paddingAndBorder(BOTTOM, widthReference);
        return Math.max(pb, clamp(value, resolve(minHeight, reference), resolve(maxHeight, reference)));
    }

    private static float fit(YogaMeasureMode mode, float available, float content) {
        if (mode == YogaMeasureMode.EXACTLY) return available;
        if (mode == YogaMeasureMode.AT_MOST) return Math.min(content, available);
        return content;
    }

    private void zeroLayout() {
        layoutX = layoutY = layoutWidth = layoutHeight = 0;
        for (YogaNode child : children) {
            child.zeroLayout();
        }
    }

    private static boolean isRow(YogaFlexDirection direction) {
        return direction == YogaFlexDirection.ROW || direction == YogaFlexDirection.ROW_REVERSE;
    }

    private YogaAlign alignOf(YogaNode child) {
        return child.alignSelf == YogaAlign.AUTO ? alignItems : child.alignSelf;
    }

    private static int opposite(int side) {
        return (side + 2) % 4;
    }

    /**
     * Sizes this node in the offered space and places its children. Sizes are border-box sizes;
     * an EXACTLY size is final, an AT_MOST size a limit, an UNDEFINED size free.
     */
    private void layout(float availW, YogaMeasureMode wMode, float availH, YogaMeasureMode hMode,
                        float ownerW, float ownerH, boolean performLayout) {
        float[] key = {availW, wMode.ordinal(), availH, hMode.ordinal(), ownerW, ownerH};
        if (!performLayout) {
            for (float[] entry : sizeCache) {
                if (sameKey(entry, key)) {
                    layoutWidth = entry[6];
                    layoutHeight = entry[7];
                    return;
                }
            }
        }
        layoutBoxes(availW, wMode, availH, hMode, ownerW, ownerH, performLayout);
        float[] entry = java.util.Arrays.copyOf(key, 8);
        entry[6] = layoutWidth;
        entry[7] = layoutHeight;
        sizeCache.add(entry);
    }

    private static boolean sameKey(float[] entry, float[] key) {
        for (int i = 0; i < key.length; i++) {
            if (!same(entry[i], key[i])) return false;
        }
        return true;
    }

    private void layoutBoxes(float availW, YogaMeasureMode wMode, float availH, YogaMeasureMode hMode,
                             float ownerW, float ownerH, boolean performLayout) {
        for (int side = LEFT; side <= BOTTOM; side++) {
            layoutBorder[side] = border(side);
        }
        float pbW = paddingAndBorder(LEFT, ownerW) + paddingAndBorder(RIGHT, ownerW);
        float pbH = paddingAndBorder(TOP, ownerW) + paddingAndBorder(BOTTOM, ownerW);
        if (children.isEmpty()) {
            float contentW = 0, contentH = 0;
            if (measureFunction != null) {
                float[] size = measure(wMode == YogaMeasureMode.UNDEFINED ? NAN : Math.max(0, availW - pbW), wMode,
                        hMode == YogaMeasureMode.UNDEFINED ? NAN : Math.max(0, availH - pbH), hMode);
                contentW = size[0];
                contentH = size[1];
            }
            layoutWidth = clampWidth(fit(wMode, availW, contentW + pbW), ownerW);
            layoutHeight = clampHeight(fit(hMode, availH, contentH + pbH), ownerH, ownerW);
            return;
        }
        layoutChildren(availW, wMode, availH, hMode, ownerW, ownerH, performLayout);
    }

    private float[] measure(float w, YogaMeasureMode wMode, float h, YogaMeasureMode hMode) {
        if (measured != null && wMode == measuredWidthMode && hMode == measuredHeightMode
                && same(w, measuredWidth) && same(h, measuredHeight)) {
            return measured;
        }
        measured = measureFunction.measure(this, w, wMode, h, hMode);
        measuredWidth = w;
        measuredHeight = h;
        measuredWidthMode = wMode;
        measuredHeightMode = hMode;
        return measured;
    }

    private static boolean same(float a, float b) {
        return (Float.isNaN(a) && Float.isNaN(b)) || a == b;
    }

    private void layoutChild(YogaNode child, boolean row, float main, YogaMeasureMode mainMode,
                             float cross, YogaMeasureMode crossMode, float innerW, float innerH, boolean performLayout) {
        if (row) {
            child.layout(main, mainMode, cross, crossMode, innerW, innerH, performLayout);
        } else {
            child.layout(cross, crossMode, main, mainMode, innerW, innerH, performLayout);
        }
    }

    private float mainSizeOf(YogaNode child, boolean row) {
        return row ? child.layoutWidth : child.layoutHeight;
    }

    private float crossSizeOf(YogaNode child, boolean row) {
        return row ? child.layoutHeight : child.layoutWidth;
    }

    private float clampMain(YogaNode child, boolean row, float value, float innerW, float innerH) {
        return row ? child.clampWidth(value, innerW) : child.clampHeight(value, innerH, innerW);
    }

    private float clampCross(YogaNode child, boolean row, float value, float innerW, float innerH) {
        return row ? child.clampHeight(value, innerH, innerW) : child.clampWidth(value, innerW);
    }

    private void layoutChildren(float availW, YogaMeasureMode wMode, float availH, YogaMeasureMode hMode,
                                float ownerW, float ownerH, boolean performLayout) {
        boolean row = isRow(flexDirection);
        boolean reverse = flexDirection == YogaFlexDirection.ROW_REVERSE
                || flexDirection == YogaFlexDirection.COLUMN_REVERSE;
        boolean crossReverse = wrap == YogaWrap.WRAP_REVERSE;
        int mainStart = row ? (reverse ? RIGHT : LEFT) : (reverse ? BOTTOM : TOP);
        int mainEnd = opposite(mainStart);
        int crossStart = row ? (crossReverse ? BOTTOM : TOP) : (crossReverse ? RIGHT : LEFT);
        int crossEnd = opposite(crossStart);

        float availMain = row ? availW : availH;
        float availCross = row ? availH : availW;
        YogaMeasureMode mainMode = row ? wMode : hMode;
        YogaMeasureMode crossMode = row ? hMode : wMode;
        float pbMainStart = paddingAndBorder(mainStart, ownerW), pbMainEnd = paddingAndBorder(mainEnd, ownerW);
        float pbCrossStart = paddingAndBorder(crossStart, ownerW), pbCrossEnd = paddingAndBorder(crossEnd, ownerW);
        float pbMain = pbMainStart + pbMainEnd, pbCross = pbCrossStart + pbCrossEnd;
        float innerMain = mainMode == YogaMeasureMode.UNDEFINED ? NAN : Math.max(0, availMain - pbMain);
        float innerCross = crossMode == YogaMeasureMode.UNDEFINED ? NAN : Math.max(0, availCross - pbCross);
        float innerW = row ? innerMain : innerCross;
        float innerH = row ? innerCross : innerMain;

        List<YogaNode> flow = new ArrayList<>();
        List<YogaNode> absolute = new ArrayList<>();
        for (YogaNode child : children) {
            if (child.display == YogaDisplay.NONE) {
                child.zeroLayout();
            } else if (child.positionType == YogaPositionType.ABSOLUTE) {
                absolute.add(child);
            } else {
                flow.add(child);
            }
        }

        int n = flow.size();
        float[] basis = new float[n], size = new float[n];
        float[] mMainStart = new float[n], mMainEnd = new float[n], mCrossStart = new float[n], mCrossEnd = new float[n];
        float[] crossAvail = new float[n];
        YogaMeasureMode[] crossModes = new YogaMeasureMode[n];
        for (int i = 0; i < n; i++) {
            YogaNode child = flow.get(i);
            mMainStart[i] = child.margin(mainStart, innerW);
            mMainEnd[i] = child.margin(mainEnd, innerW);
            mCrossStart[i] = child.margin(crossStart, innerW);
            mCrossEnd[i] = child.margin(crossEnd, innerW);
            basis[i] = clampMain(child, row, flexBasis(child, row, innerMain, innerCross, crossMode, innerW, innerH,
                    mMainStart[i] + mMainEnd[i], mCrossStart[i] + mCrossEnd[i]), innerW, innerH);
        }

        // break into lines
        List<int[]> lines = new ArrayList<>();
        int lineStart = 0;
        float lineSum = 0;
        for (int i = 0; i < n; i++) {
            float outer = basis[i] + mMainStart[i] + mMainEnd[i];
            if (wrap != YogaWrap.NO_WRAP && !Float.isNaN(innerMain) && i > lineStart && lineSum + outer > innerMain + 0.01f) {
                lines.add(new int[]{lineStart, i});
                lineStart = i;
                lineSum = 0;
            }
            lineSum += outer;
        }
        if (n > 0) lines.add(new int[]{lineStart, n});

        // resolve flexible lengths and measure each line
        float[] lineMain = new float[lines.size()], lineCross = new float[lines.size()];
        float contentMain = 0, contentCross = 0;
        for (int l = 0; l < lines.size(); l++) {
            int from = lines.get(l)[0], to = lines.get(l)[1];
            resolveFlexibleLengths(flow, from, to, row, basis, size, mMainStart, mMainEnd, innerMain, mainMode, innerW, innerH);
            float used = 0, cross = 0;
            for (int i = from; i < to; i++) {
                YogaNode child = flow.get(i);
                float margins = mCrossStart[i] + mCrossEnd[i];
                float crossDim = resolve(row ? child.height : child.width, innerCross);
                if (!Float.isNaN(crossDim)) {
                    crossAvail[i] = clampCross(child, row, crossDim, innerW, innerH);
                    crossModes[i] = YogaMeasureMode.EXACTLY;
                } else if (!Float.isNaN(innerCross)) {
                    crossAvail[i] = Math.max(0, innerCross - margins);
                    crossModes[i] = YogaMeasureMode.AT_MOST;
                } else {
                    crossAvail[i] = NAN;
                    crossModes[i] = YogaMeasureMode.UNDEFINED;
                }
                layoutChild(child, row, size[i], YogaMeasureMode.EXACTLY, crossAvail[i], crossModes[i], innerW, innerH, false);
                used += size[i] + mMainStart[i] + mMainEnd[i];
                cross = Math.max(cross, crossSizeOf(child, row) + margins);
            }
            lineMain[l] = used;
            lineCross[l] = cross;
            contentMain = Math.max(contentMain, used);
            contentCross += cross;
        }

        // the size of this node
        float mainSize = fit(mainMode, availMain, contentMain + pbMain);
        float crossSize = fit(crossMode, availCross, contentCross + pbCross);
        float w = row ? mainSize : crossSize, h = row ? crossSize : mainSize;
        float clampedW = clampWidth(w, ownerW), clampedH = clampHeight(h, ownerH, ownerW);
        if ((wMode != YogaMeasureMode.EXACTLY || hMode != YogaMeasureMode.EXACTLY)
                && (Math.abs(clampedW - w) > 0.01f || Math.abs(clampedH - h) > 0.01f
                || (mainMode == YogaMeasureMode.AT_MOST && contentMain + pbMain > availMain + 0.01f))) {
            // a limit or min/max changed the size: lay out again at the final size
            layoutBoxes(clampedW, YogaMeasureMode.EXACTLY, clampedH, YogaMeasureMode.EXACTLY, ownerW, ownerH, performLayout);
            return;
        }
        layoutWidth = clampedW;
        layoutHeight = clampedH;
        mainSize = row ? clampedW : clampedH;
        crossSize = row ? clampedH : clampedW;
        float innerMainFinal = mainSize - pbMain, innerCrossFinal = crossSize - pbCross;

        // cross size and position of the lines
        float crossLead = 0, crossBetween = 0, crossExtra = 0;
        if (wrap == YogaWrap.NO_WRAP) {
            if (lineCross.length > 0) lineCross[0] = innerCrossFinal;
        } else {
            float remaining = innerCrossFinal - contentCross;
            int count = lines.size();
            switch (alignContent) {
                case CENTER:
                    crossLead = remaining / 2;
                    break;
                case FLEX_END:
                    crossLead = remaining;
                    break;
                case SPACE_BETWEEN:
                    if (count > 1 && remaining > 0) crossBetween = remaining / (count - 1);
                    break;
                case SPACE_AROUND:
                    if (remaining > 0 && count > 0) {
                        crossBetween = remaining / count;
                        crossLead = crossBetween / 2;
                    }
                    break;
                case STRETCH:
                    if (remaining > 0 && count > 0) crossExtra = remaining / count;
                    break;
                default:
                    break;
            }
        }

        float linePos = pbCrossStart + crossLead;
        for (int l = 0; l < lines.size(); l++) {
            int from = lines.get(l)[0], to = lines.get(l)[1];
            float lineCrossSize = lineCross[l] + crossExtra;
            float remaining = innerMainFinal - lineMain[l];
            int autoMargins = 0;
            for (int i = from; i < to; i++) {
                if (flow.get(i).isMarginAuto(mainStart)) autoMargins++;
                if (flow.get(i).isMarginAuto(mainEnd)) autoMargins++;
            }
            float lead = 0, between = 0, autoMargin = 0;
            int count = to - from;
            if (autoMargins > 0) {
                autoMargin = Math.max(0, remaining) / autoMargins;
            } else {
                switch (justifyContent) {
                    case CENTER:
                        lead = remaining / 2;
                        break;
                    case FLEX_END:
                        lead = remaining;
                        break;
                    case SPACE_BETWEEN:
                        if (count > 1 && remaining > 0) between = remaining / (count - 1);
                        break;
                    case SPACE_AROUND:
                        if (remaining > 0) {
                            between = remaining / count;
                            lead = between / 2;
                        }
                        break;
                    default:
                        break;
                }
            }
            float pos = pbMainStart + lead;
            for (int i = from; i < to; i++) {
                YogaNode child = flow.get(i);
                pos += mMainStart[i] + (child.isMarginAuto(mainStart) ? autoMargin : 0);
                float childMain = size[i];
                float margins = mCrossStart[i] + mCrossEnd[i];
                YogaAlign align = alignOf(child);
                boolean crossAuto = Float.isNaN(resolve(row ? child.height : child.width, innerCross));
                if (align == YogaAlign.STRETCH && crossAuto && !child.isMarginAuto(crossStart) && !child.isMarginAuto(crossEnd)) {
                    crossAvail[i] = clampCross(child, row, Math.max(0, lineCrossSize - margins), innerW, innerH);
                    crossModes[i] = YogaMeasureMode.EXACTLY;
                }
                layoutChild(child, row, childMain, YogaMeasureMode.EXACTLY, crossAvail[i], crossModes[i], innerW, innerH, performLayout);
                float childCross = crossSizeOf(child, row);
                float crossOffset;
                if (child.isMarginAuto(crossStart) || child.isMarginAuto(crossEnd)) {
                    crossOffset = (lineCrossSize - childCross) / 2;
                } else if (align == YogaAlign.CENTER) {
                    crossOffset = mCrossStart[i] + (lineCrossSize - childCross - margins) / 2;
                } else if (align == YogaAlign.FLEX_END) {
                    crossOffset = lineCrossSize - childCross - mCrossEnd[i];
                } else {
                    crossOffset = mCrossStart[i];
                }
                float mainPhys = reverse ? mainSize - pos - childMain : pos;
                float crossFlow = linePos + crossOffset;
                float crossPhys = crossReverse ? crossSize - crossFlow - childCross : crossFlow;
                float x = row ? mainPhys : crossPhys;
                float y = row ? crossPhys : mainPhys;
                if (child.positionType == YogaPositionType.RELATIVE) {
                    float left = child.positionOffset(LEFT, innerW), right = child.positionOffset(RIGHT, innerW);
                    float top = child.positionOffset(TOP, innerH), bottom = child.positionOffset(BOTTOM, innerH);
                    x += !Float.isNaN(left) ? left : (!Float.isNaN(right) ? -right : 0);
                    y += !Float.isNaN(top) ? top : (!Float.isNaN(bottom) ? -bottom : 0);
                }
                child.layoutX = x;
                child.layoutY = y;
                pos += childMain + mMainEnd[i] + (child.isMarginAuto(mainEnd) ? autoMargin : 0) + between;
            }
            linePos += lineCrossSize + crossBetween;
        }

        layoutAbsoluteChildren(absolute, performLayout);
    }

    /**
     * The flex basis of a child, from flex-basis, then its main size, then its content.
     */
    private float flexBasis(YogaNode child, boolean row, float innerMain, float innerCross, YogaMeasureMode crossMode,
                            float innerW, float innerH, float mainMargins, float crossMargins) {
        float basis = resolve(child.flexBasis, innerMain);
        if (Float.isNaN(basis)) {
            basis = resolve(row ? child.width : child.height, innerMain);
        }
        if (!Float.isNaN(basis)) {
            return basis;
        }
        float crossDim = resolve(row ? child.height : child.width, innerCross);
        float cross;
        YogaMeasureMode crossChildMode;
        if (!Float.isNaN(crossDim)) {
            cross = clampCross(child, row, crossDim, innerW, innerH);
            crossChildMode = YogaMeasureMode.EXACTLY;
        } else if (!Float.isNaN(innerCross)) {
            cross = Math.max(0, innerCross - crossMargins);
            crossChildMode = alignOf(child) == YogaAlign.STRETCH && crossMode == YogaMeasureMode.EXACTLY
                    && wrap == YogaWrap.NO_WRAP ? YogaMeasureMode.EXACTLY : YogaMeasureMode.AT_MOST;
        } else {
            cross = NAN;
            crossChildMode = YogaMeasureMode.UNDEFINED;
        }
        boolean free = Float.isNaN(innerMain) || overflow == YogaOverflow.SCROLL;
        layoutChild(child, row, free ? NAN : Math.max(0, innerMain - mainMargins),
                free ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST, cross, crossChildMode, innerW, innerH, false);
        return mainSizeOf(child, row);
    }

    /**
     * Grows or shrinks the children of one line to fill its main size, freezing those that reach
     * a min or max size and sharing the rest again.
     */
    private void resolveFlexibleLengths(List<YogaNode> flow, int from, int to, boolean row, float[] basis, float[] size,
                                        float[] mStart, float[] mEnd, float innerMain, YogaMeasureMode mainMode,
                                        float innerW, float innerH) {
        for (int i = from; i < to; i++) {
            size[i] = basis[i];
        }
        if (Float.isNaN(innerMain)) return;
        float used = 0;
        for (int i = from; i < to; i++) {
            used += basis[i] + mStart[i] + mEnd[i];
        }
        float free = innerMain - used;
        boolean grow = free > 0 && mainMode == YogaMeasureMode.EXACTLY;
        boolean shrink = free < 0;
        if (!grow && !shrink) return;
        boolean[] frozen = new boolean[to - from];
        for (int pass = 0; pass <= to - from; pass++) {
            float remaining = innerMain;
            float factors = 0;
            for (int i = from; i < to; i++) {
                remaining -= mStart[i] + mEnd[i] + (frozen[i - from] ? size[i] : basis[i]);
                if (!frozen[i - from]) {
                    factors += grow ? flow.get(i).flexGrow : flow.get(i).flexShrink * basis[i];
                }
            }
            if (factors <= 0) return;
            boolean clamped = false;
            for (int i = from; i < to; i++) {
                if (frozen[i - from]) continue;
                YogaNode child = flow.get(i);
                float factor = grow ? child.flexGrow : child.flexShrink * basis[i];
                float target = basis[i] + remaining * factor / factors;
                float bounded = clampMain(child, row, Math.max(0, target), innerW, innerH);
                size[i] = bounded;
                if (Math.abs(bounded - target) > 0.01f) {
                    frozen[i - from] = true;
                    clamped = true;
                }
            }
            if (!clamped) return;
        }
    }

    /**
     * Absolute children are placed by their offsets from the inside of this node's border; a
     * child with no offset on an axis starts at the content edge.
     */
    private void layoutAbsoluteChildren(List<YogaNode> absolute, boolean performLayout) {
        float cbW = layoutWidth - border(LEFT) - border(RIGHT);
        float cbH = layoutHeight - border(TOP) - border(BOTTOM);
        for (YogaNode child : absolute) {
            float left = child.positionOffset(LEFT, cbW), right = child.positionOffset(RIGHT, cbW);
            float top = child.positionOffset(TOP, cbH), bottom = child.positionOffset(BOTTOM, cbH);
            float mL = child.margin(LEFT, cbW), mR = child.margin(RIGHT, cbW);
            float mT = child.margin(TOP, cbW), mB = child.margin(BOTTOM, cbW);
            float w = resolve(child.width, cbW);
            if (Float.isNaN(w) && !Float.isNaN(left) && !Float.isNaN(right)) {
                w = cbW - left - right - mL - mR;
            }
            float h = resolve(child.height, cbH);
            if (Float.isNaN(h) && !Float.isNaN(top) && !Float.isNaN(bottom)) {
                h = cbH - top - bottom - mT - mB;
            }
            boolean fixedW = !Float.isNaN(w), fixedH = !Float.isNaN(h);
            child.layout(fixedW ? child.clampWidth(Math.max(0, w), cbW) : Math.max(0, cbW - mL - mR),
                    fixedW ? YogaMeasureMode.EXACTLY : YogaMeasureMode.AT_MOST,
                    fixedH ? child.clampHeight(Math.max(0, h), cbH, cbW) : NAN,
                    fixedH ? YogaMeasureMode.EXACTLY : YogaMeasureMode.UNDEFINED, cbW, cbH, performLayout);
            if (!Float.isNaN(left)) {
                child.layoutX = border(LEFT) + left + mL;
            } else if (!Float.isNaN(right)) {
                child.layoutX = layoutWidth - border(RIGHT) - right - mR - child.layoutWidth;
            } else {
                child.layoutX = paddingAndBorder(LEFT, cbW) + mL;
            }
            if (!Float.isNaN(top)) {
                child.layoutY = border(TOP) + top + mT;
            } else if (!Float.isNaN(bottom)) {
                child.layoutY = layoutHeight - border(BOTTOM) - bottom - mB - child.layoutHeight;
            } else {
                child.layoutY = paddingAndBorder(TOP, cbW) + mT;
            }
        }
    }
}

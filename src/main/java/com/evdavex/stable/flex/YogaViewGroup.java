package com.evdavex.stable.flex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.apicloud.third.yoga.YogaAlign;
import com.apicloud.third.yoga.YogaDisplay;
import com.apicloud.third.yoga.YogaEdge;
import com.apicloud.third.yoga.YogaFlexDirection;
import com.apicloud.third.yoga.YogaJustify;
import com.apicloud.third.yoga.YogaMeasureFunction;
import com.apicloud.third.yoga.YogaMeasureMode;
import com.apicloud.third.yoga.YogaNode;
import com.apicloud.third.yoga.YogaOverflow;
import com.apicloud.third.yoga.YogaPositionType;
import com.apicloud.third.yoga.YogaUnit;
import com.apicloud.third.yoga.YogaValue;
import com.apicloud.third.yoga.YogaWrap;

import java.util.HashMap;

/**
 * A view group laid out by flex layout nodes. It holds a node for itself and one for each child:
 * a child flex view brings its own, a plain view gets a leaf node that measures the view. The
 * topmost group of a node tree lays out the whole tree when it is measured; every group then
 * places its children where their nodes landed.
 */
public class YogaViewGroup extends ViewGroup {

    private final YogaNode node;
    private final HashMap<View, YogaNode> childNodes = new HashMap<>();

    public YogaViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        node = new YogaNode();
        node.setData(this);
    }

    public YogaNode getYogaNode() {
        return node;
    }

    /**
     * How lines are packed across the flow, with the alignContent codes of style.FlexStyleHandler.
     */
    public void setVerticalAlign(int alignContent) {
        node.setAlignContent(StyleParser.toAlignContent(alignContent));
    }

    /**
     * How children are aligned across the flow, with the alignItems codes of
     * style.FlexStyleHandler (0 start, 1 end, 2 center, other stretch).
     */
    public void setHorizontalAlign(int alignItems) {
        node.setAlignItems(StyleParser.toAlignItems(alignItems));
    }

    /**
     * A child's content changed: its size is measured again in the next layout.
     */
    public void onChildRequestLayout(View child) {
        YogaNode childNode = childNodes.get(child);
        if (childNode != null) {
            childNode.dirty();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : null;
        YogaNode childNode;
        boolean created = false;
        if (child instanceof YogaViewGroup) {
            childNode = ((YogaViewGroup) child).getYogaNode();
            created = lp == null || lp.node != childNode;
        } else if (lp != null && lp.node != null && lp.node.getOwner() == null) {
            // a child that comes back keeps the styles its node already holds
            childNode = lp.node;
        } else {
            childNode = new YogaNode();
            created = true;
        }
        if (!(child instanceof YogaViewGroup)) {
            childNode.setMeasureFunction(new ViewMeasure(child));
        }
        if (childNode.getOwner() != null) {
            YogaNode oldOwner = childNode.getOwner();
            oldOwner.removeChildAt(oldOwner.indexOf(childNode));
        }
        childNodes.put(child, childNode);
        if (lp != null) {
            attachParams(lp, childNode, created);
        }
        node.addChildAt(childNode, Math.min(indexOfChild(child), node.getChildCount()));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        YogaNode childNode = childNodes.remove(child);
        if (childNode != null) {
            int index = node.indexOf(childNode);
            if (index >= 0) {
                node.removeChildAt(index);
            }
        }
    }

    /**
     * Gives the params their node and applies the styles they held back until now.
     */
    private static void attachParams(LayoutParams lp, YogaNode childNode, boolean created) {
        lp.node = childNode;
        if (created) {
            if (lp.width >= 0 && lp.numericAttributes.get(55) == null && lp.stringAttributes.get(55) == null) {
                childNode.setWidth(lp.width);
            }
            if (lp.height >= 0 && lp.numericAttributes.get(20) == null && lp.stringAttributes.get(20) == null) {
                childNode.setHeight(lp.height);
            }
        }
        for (int i = 0; i < lp.numericAttributes.size(); i++) {
            applyStyle(childNode, lp.numericAttributes.keyAt(i), lp.numericAttributes.valueAt(i));
        }
        for (int i = 0; i < lp.stringAttributes.size(); i++) {
            applyStyle(childNode, lp.stringAttributes.keyAt(i), lp.stringAttributes.valueAt(i));
        }
        lp.numericAttributes.clear();
        lp.stringAttributes.clear();
    }

    /**
     * A held-back number: a size in points, or the int value of a layout enum.
     */
    private static void applyStyle(YogaNode n, int key, float value) {
        int code = (int) value;
        switch (key) {
            case 0: n.setAlignContent(YogaAlign.fromInt(code)); break;
            case 1: n.setAlignItems(YogaAlign.fromInt(code)); break;
            case 2: n.setAlignSelf(YogaAlign.fromInt(code)); break;
            case 4: n.setBorder(YogaEdge.LEFT, value); break;
            case 5: n.setBorder(YogaEdge.TOP, value); break;
            case 6: n.setBorder(YogaEdge.RIGHT, value); break;
            case 7: n.setBorder(YogaEdge.BOTTOM, value); break;
            case 12: n.setBorder(YogaEdge.ALL, value); break;
            case 14: n.setDisplay(YogaDisplay.fromInt(code)); break;
            case 16: n.setFlexBasis(value); break;
            case 17: n.setFlexDirection(YogaFlexDirection.fromInt(code)); break;
            case 18: n.setFlexGrow(value); break;
            case 19: n.setFlexShrink(value); break;
            case 20:
                if (value == -3) n.setHeightAuto(); else n.setHeight(value);
                break;
            case 21: n.setJustifyContent(YogaJustify.fromInt(code)); break;
            case 22: n.setMargin(YogaEdge.LEFT, value); break;
            case 23: n.setMargin(YogaEdge.TOP, value); break;
            case 24: n.setMargin(YogaEdge.RIGHT, value); break;
            case 25: n.setMargin(YogaEdge.BOTTOM, value); break;
            case 30: n.setMargin(YogaEdge.ALL, value); break;
            case 31: n.setMaxHeight(value); break;
            case 32: n.setMaxWidth(value); break;
            case 33: n.setMinHeight(value); break;
            case 34: n.setMinWidth(value); break;
            case 35: n.setOverflow(YogaOverflow.fromInt(code)); break;
            case 36: n.setPadding(YogaEdge.LEFT, value); break;
            case 37: n.setPadding(YogaEdge.TOP, value); break;
            case 38: n.setPadding(YogaEdge.RIGHT, value); break;
            case 39: n.setPadding(YogaEdge.BOTTOM, value); break;
            case 45: n.setPosition(YogaEdge.LEFT, value); break;
            case 46: n.setPosition(YogaEdge.TOP, value); break;
            case 47: n.setPosition(YogaEdge.RIGHT, value); break;
            case 48: n.setPosition(YogaEdge.BOTTOM, value); break;
            case 54: n.setPositionType(YogaPositionType.fromInt(code)); break;
            case 55:
                if (value == -3) n.setWidthAuto(); else n.setWidth(value);
                break;
            case 56: n.setWrap(YogaWrap.fromInt(code)); break;
            case 57: n.setFlexBasisPercent(value); break;
            case 58: n.setFlexBasisAuto(); break;
            default: break;
        }
    }

    /**
     * A held-back string: a percent, "auto" or a number of points.
     */
    private static void applyStyle(YogaNode n, int key, String text) {
        YogaValue value = StyleParser.parseValue(text);
        boolean auto = value.unit == YogaUnit.AUTO;
        boolean percent = value.unit == YogaUnit.PERCENT;
        if (value.unit == YogaUnit.UNDEFINED) return;
        switch (key) {
            case 20:
                if (auto) n.setHeightAuto(); else if (percent) n.setHeightPercent(value.value); else n.setHeight(value.value);
                break;
            case 55:
                if (auto) n.setWidthAuto(); else if (percent) n.setWidthPercent(value.value); else n.setWidth(value.value);
                break;
            case 22: case 23: case 24: case 25: {
                YogaEdge edge = StyleParser.toEdge(key - 22);
                if (auto) n.setMarginAuto(edge); else if (percent) n.setMarginPercent(edge, value.value); else n.setMargin(edge, value.value);
                break;
            }
            case 36: case 37: case 38: case 39: {
                YogaEdge edge = StyleParser.toEdge(key - 36);
                if (percent) n.setPaddingPercent(edge, value.value); else if (!auto) n.setPadding(edge, value.value);
                break;
            }
            case 45: case 46: case 47: case 48: {
                YogaEdge edge = StyleParser.toEdge(key - 45);
                if (percent) n.setPositionPercent(edge, value.value); else if (!auto) n.setPosition(edge, value.value);
                break;
            }
            case 31:
                if (percent) n.setMaxHeightPercent(value.value); else if (!auto) n.setMaxHeight(value.value);
                break;
            case 32:
                if (percent) n.setMaxWidthPercent(value.value); else if (!auto) n.setMaxWidth(value.value);
                break;
            case 33:
                if (percent) n.setMinHeightPercent(value.value); else if (!auto) n.setMinHeight(value.value);
                break;
            case 34:
                if (percent) n.setMinWidthPercent(value.value); else if (!auto) n.setMinWidth(value.value);
                break;
            default:
                break;
        }
    }

    /**
     * Params set on a child after it was added still reach its node.
     */
    private void syncChildParams() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            YogaNode childNode = childNodes.get(child);
            if (params instanceof LayoutParams && childNode != null && ((LayoutParams) params).node != childNode) {
                attachParams((LayoutParams) params, childNode, true);
            }
            if (child instanceof YogaViewGroup) {
                ((YogaViewGroup) child).syncChildParams();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        syncChildParams();
        if (node.getOwner() == null) {
            // the top of a node tree lays out the whole tree in the space it is offered
            int widthMode = MeasureSpec.getMode(widthMeasureSpec), heightMode = MeasureSpec.getMode(heightMeasureSpec);
            float widthSize = MeasureSpec.getSize(widthMeasureSpec), heightSize = MeasureSpec.getSize(heightMeasureSpec);
            ViewGroup.LayoutParams own = getLayoutParams();
            boolean fillWidth = own == null || own.width == ViewGroup.LayoutParams.MATCH_PARENT;
            boolean fillHeight = own == null || own.height == ViewGroup.LayoutParams.MATCH_PARENT;
            float w = widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && fillWidth) ? widthSize : Float.NaN;
            float h = heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && fillHeight) ? heightSize : Float.NaN;
            node.calculateLayout(w, h);
            boolean again = false;
            if (widthMode == MeasureSpec.AT_MOST && Float.isNaN(w) && node.getLayoutWidth() > widthSize) {
                w = widthSize;
                again = true;
            }
            if (heightMode == MeasureSpec.AT_MOST && Float.isNaN(h) && node.getLayoutHeight() > heightSize) {
                h = heightSize;
                again = true;
            }
            if (again) {
                node.calculateLayout(w, h);
            }
            setMeasuredDimension(Math.round(node.getLayoutWidth()), Math.round(node.getLayoutHeight()));
        } else {
            // the group above already laid this one out and measures it at that size
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode childNode = childNodes.get(child);
            if (childNode == null || child.getVisibility() == GONE) continue;
            int left = Math.round(childNode.getLayoutX()), top = Math.round(childNode.getLayoutY());
            int width = Math.round(childNode.getLayoutX() + childNode.getLayoutWidth()) - left;
            int height = Math.round(childNode.getLayoutY() + childNode.getLayoutHeight()) - top;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode childNode = childNodes.get(child);
            if (childNode == null || child.getVisibility() == GONE) continue;
            int left = Math.round(childNode.getLayoutX()), top = Math.round(childNode.getLayoutY());
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && checkLayoutParams((LayoutParams) p);
    }

    public boolean checkLayoutParams(LayoutParams p) {
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams params = p instanceof LayoutParams ? (LayoutParams) p : new LayoutParams(p);
        return generateLayoutParams(params);
    }

    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Measures a plain child view in the space its node offers; a gone view takes none.
     */
    private static final class ViewMeasure implements YogaMeasureFunction {
        private final View view;

        ViewMeasure(View view) {
            this.view = view;
        }

        @Override
        public float[] measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            if (view.getVisibility() == GONE) {
                return new float[]{0, 0};
            }
            view.measure(spec(width, widthMode), spec(height, heightMode));
            return new float[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
        }

        private static int spec(float size, YogaMeasureMode mode) {
            switch (mode) {
                case EXACTLY:
                    return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.EXACTLY);
                case AT_MOST:
                    return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.AT_MOST);
                default:
                    return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
        }
    }

    /**
     * Params of a child: until the child is added, its flex styles are held here by style key and
     * applied to its node when it joins the group.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        protected YogaNode node;
        public final SparseArray<Float> numericAttributes = new SparseArray<>();
        public final SparseArray<String> stringAttributes = new SparseArray<>();
        public int zOrder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((MarginLayoutParams) source);
            for (int i = 0; i < source.numericAttributes.size(); i++) {
                numericAttributes.put(source.numericAttributes.keyAt(i), source.numericAttributes.valueAt(i));
            }
            for (int i = 0; i < source.stringAttributes.size(); i++) {
                stringAttributes.put(source.stringAttributes.keyAt(i), source.stringAttributes.valueAt(i));
            }
            zOrder = source.zOrder;
        }

        public void putStyle(int key, Float value) {
            numericAttributes.put(key, value);
            stringAttributes.remove(key);
        }

        public void putStyle(int key, String value) {
            stringAttributes.put(key, value);
            numericAttributes.remove(key);
        }

        public Float getStyle(int key) {
            return numericAttributes.get(key);
        }
    }
}

package com.evdavex.stable.flex;

/**
 * The flex style of one item of a flex layout: a flex view itself, or the layout params of a plain
 * child view. Sizes are in device pixels; int style codes are those of style.FlexStyleHandler and
 * style.PositionStyle (see StyleParser). The *Percent setters take a CSS string: a percent, or
 * "auto" where the property has one.
 */
public interface LayoutNode {

    /** True for a flex view, false for the params of a plain child view. */
    boolean isView();

    void setWidth(float width);

    void setHeight(float height);

    void setWidthPercent(String width);

    void setHeightPercent(String height);

    void setMinWidth(float minWidth);

    void setMinHeight(float minHeight);

    void setMaxWidth(float maxWidth);

    void setMaxHeight(float maxHeight);

    void setMinWidthPercent(String width);

    void setMinHeightPercent(String height);

    void setMaxWidthPercent(String width);

    void setMaxHeightPercent(String height);

    /** True once a height (or max height) was set, even "auto". */
    boolean isHeightSet();

    /** The point width of the style, or a negative value when it has none. */
    int getStyleWidth();

    /** The point height of the style, or a negative value when it has none. */
    int getStyleHeight();

    void setFlexGrow(float grow);

    void setFlexShrink(float shrink);

    void setFlexBasis(float flexBasis);

    void setFlexBasisAuto();

    void setFlexBasisPercent(float percent);

    void setFlexDirection(int flexDirection);

    void setFlexWrap(int wrap);

    void setAlignItems(int alignItems);

    void setAlignContent(int alignContent);

    void setJustifyContent(int justifyContent);

    void setAlignSelf(int alignSelf);

    void setOverflow(int overflow);

    /** 0 shows the item, 1 takes it out of the layout. */
    void setDisplay(int display);

    void setPositionType(int positionType);

    int getPositionType();

    void setPositionLeft(float left);

    void setPositionTop(float top);

    void setPositionRight(float right);

    void setPositionBottom(float bottom);

    void setPositionLeftPercent(String left);

    void setPositionTopPercent(String top);

    void setPositionRightPercent(String right);

    void setPositionBottomPercent(String bottom);

    void setMarginLeft(float margin);

    void setMarginTop(float margin);

    void setMarginRight(float margin);

    void setMarginBottom(float margin);

    void setMarginLeftPercent(String margin);

    void setMarginTopPercent(String margin);

    void setMarginRightPercent(String margin);

    void setMarginBottomPercent(String margin);

    void setPaddingLeft(float padding);

    void setPaddingTop(float padding);

    void setPaddingRight(float padding);

    void setPaddingBottom(float padding);

    void setPaddingLeftPercent(String padding);

    void setPaddingTopPercent(String padding);

    void setPaddingRightPercent(String padding);

    void setPaddingBottomPercent(String padding);

    /** False when the padding belongs to the view itself rather than to the flex layout. */
    boolean isPaddingManaged();

    void setBorderLeft(float border);

    void setBorderTop(float border);

    void setBorderRight(float border);

    void setBorderBottom(float border);

    void setBorderAll(float border);

    /** Aligns the children across the flow: 0 left, 1 right, 2 center. */
    void setTextAlign(int align);

    /** The drawing order among siblings; higher draws later. */
    int getZIndex();

    void setZIndex(int zIndex);

    /** True when the view clips its content to its own outline. */
    boolean hasCustomClip();

    int getOrder();

    void setOrder(int order);

    void setWeight(int weight);

    void setFitContent(boolean fitContent);

    boolean isFitContent();
}

/*
 * Stand-in for the flex layout library the engine names (com.apicloud.third.yoga), whose real
 * build needs an Android-only native library. Own code with the members layout.FlexView and
 * flex.YogaViewGroup call; YogaNode does a plain flex layout in Java.
 */
package com.apicloud.third.yoga;

/**
 * Measures the content of a leaf node, such as a view that knows its own size.
 */
public interface YogaMeasureFunction {

    /**
     * The content width and height for the space offered; a size is undefined (NaN) when its
     * mode is UNDEFINED.
     */
    float[] measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}

package com.evdavex.stable.textstyle;

import android.view.View;

import com.evdavex.stable.widget4.ScreenMetrics;

/**
 * A parsed CSS transform as the view properties take it: a translation, rotations in degrees and
 * scales, or a whole 2D matrix (matrix(), skew()) that overrides them. The getters are named after
 * the view properties style.TransformStyle writes with them.
 */
public class BoxMetrics {

    /** 0, the identity of translations and of the off-diagonal matrix entries. */
    public static final CssValue EMPTY = CssValue.ofPercent(0f);
    /** 1, the identity of scales and of the diagonal matrix entries. */
    public static final CssValue FULL = CssValue.ofPercent(1f);

    private CssValue translateX, translateY, translateZ;
    private CssValue rotateX, rotateY, rotateZ;
    private CssValue scaleX, scaleY, scaleZ;
    private CssValue[] matrix;

    /**
     * A 3x3 matrix in row order, [a c e; b d f; 0 0 1] for matrix(a, b, c, d, e, f).
     */
    public void setOverrideValues(CssValue[] values) {
        matrix = values;
    }

    public void setTranslate(CssValue x, CssValue y) {
        translateX = x;
        translateY = y;
    }

    public void setTranslateZ(CssValue z) {
        translateZ = z;
    }

    public void setRotateX(CssValue x) {
        rotateX = x;
    }

    public void setRotateY(CssValue y) {
        rotateY = y;
    }

    public void setRotateZ(CssValue z) {
        rotateZ = z;
    }

    public void setScale(CssValue x, CssValue y) {
        scaleX = x;
        scaleY = y;
    }

    public void setScaleZ(CssValue z) {
        scaleZ = z;
    }

    public boolean isOverridden() {
        return matrix != null;
    }

    /** A translation was given. */
    public boolean hasPivot() {
        return translateX != null || translateY != null;
    }

    /** A rotation was given. */
    public boolean hasScaleOffset() {
        return rotateX != null || rotateY != null || rotateZ != null;
    }

    /** A scale was given. */
    public boolean hasTranslationX() {
        return scaleX != null || scaleY != null;
    }

    /** A depth translation or scale was given; views have no such property. */
    public boolean hasTranslationY() {
        return translateZ != null || scaleZ != null;
    }

    /** The horizontal translation in device pixels; a percent is a part of the view width. */
    public float computeWidth(View view) {
        if (matrix != null) return StyleResolver.floatToPx(value(matrix[2], 0f));
        return length(translateX, view.getWidth());
    }

    /** The vertical translation in device pixels; a percent is a part of the view height. */
    public float computeHeight(View view) {
        if (matrix != null) return StyleResolver.floatToPx(value(matrix[5], 0f));
        return length(translateY, view.getHeight());
    }

    /** The rotation in the screen plane, in degrees. */
    public float getPaddingScale() {
        if (matrix != null) {
            return (float) Math.toDegrees(Math.atan2(value(matrix[3], 0f), value(matrix[0], 1f)));
        }
        return value(rotateZ, 0f);
    }

    /** The rotation around the horizontal axis, in degrees. */
    public float getTranslationX() {
        return value(rotateX, 0f);
    }

    /** The rotation around the vertical axis, in degrees. */
    public float getTranslationY() {
        return value(rotateY, 0f);
    }

    public float getScaleX() {
        if (matrix != null) {
            return (float) Math.hypot(value(matrix[0], 1f), value(matrix[3], 0f));
        }
        return value(scaleX, 1f);
    }

    public float getScaleY() {
        if (matrix != null) {
            return (float) Math.hypot(value(matrix[1], 0f), value(matrix[4], 1f));
        }
        return value(scaleY, 1f);
    }

    private static float value(CssValue value, float fallback) {
        return value == null ? fallback : value.floatValue();
    }

    private static float length(CssValue value, int size) {
        if (value == null) return 0f;
        if (value.getUnitKind() == CssValue.KIND_FRACTION) {
            return value.floatValue() * size;
        }
        return ScreenMetrics.resolveToPx(value);
    }
}

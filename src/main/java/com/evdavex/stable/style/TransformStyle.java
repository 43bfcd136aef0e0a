/*
 * Applies the transform and transformOrigin values of a style map to the view's own translation,
 * rotation, scale and pivot properties, and returns the map unchanged. The transform text is
 * parsed into a BoxMetrics, and flags on that object decide which groups of view properties are
 * written. Values that depend on the view's size are deferred with view.post when the view has no
 * size yet.
 */
package com.evdavex.stable.style;

import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.BoxMetrics;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.style2.TransformParser;
import com.evdavex.stable.transition.InterpolatorFactory;

class TransformStyle extends StyleBase {
    public TransformStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public JsonMap apply(View view, JsonMap map) {
        // Transform is applied before transformOrigin, and each key is optional.
        String transform = (String)map.getValue("transform");
        if (transform != null) {
            this.applyTransform(view, transform);
        }
        String transformOrigin = (String)map.getValue("transformOrigin");
        if (transformOrigin != null) {
            this.applyTransformOrigin(view, transformOrigin);
        }
        return map;
    }

    private void applyTransform(View view, String transform) {
        if (transform == null) {
            return;
        }
        BoxMetrics parseTransform = TransformParser.parseTransform(transform);
        // An unparseable transform returns before InterpolatorFactory.apply is called, so the view
        // is left entirely as it was.
        if (parseTransform == null) {
            return;
        }
        InterpolatorFactory.apply(view);
        // When the parsed transform is overridden, every group is written at once. Otherwise each
        // flag gates one group: hasPivot gates the translation, hasScaleOffset gates the three
        // rotation values, and hasTranslationX gates both scale values.
        if (parseTransform.isOverridden()) {
            setTranslation(view, parseTransform);
            view.setRotation(parseTransform.getPaddingScale());
            view.setRotationX(parseTransform.getTranslationX());
            view.setRotationY(parseTransform.getTranslationY());
            view.setScaleX(parseTransform.getScaleX());
            view.setScaleY(parseTransform.getScaleY());
        } else {
            if (parseTransform.hasPivot()) {
                setTranslation(view, parseTransform);
                int sdkInt = Build.VERSION.SDK_INT;
            }
            if (parseTransform.hasScaleOffset()) {
                view.setRotation(parseTransform.getPaddingScale());
                view.setRotationX(parseTransform.getTranslationX());
                view.setRotationY(parseTransform.getTranslationY());
            }
            if (parseTransform.hasTranslationX()) {
                view.setScaleX(parseTransform.getScaleX());
                view.setScaleY(parseTransform.getScaleY());
            }
            parseTransform.hasTranslationY();
        }
    }

    /**
     * A percent translation is a part of the view's size: before the first layout the view has no
     * size, so the translation is set once it is laid out.
     */
    private void setTranslation(final View view, final BoxMetrics transform) {
        // Either nonzero dimension counts as laid out. The posted task runs once and computes the
        // translation from whatever size the view has at that point.
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            view.setTranslationX(transform.computeWidth(view));
            view.setTranslationY(transform.computeHeight(view));
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setTranslationX(transform.computeWidth(view));
                    view.setTranslationY(transform.computeHeight(view));
                }
            });
        }
    }

    /**
     * The pivot of rotation and scale: keywords, percents or lengths for x and then y; a missing
     * y is the center. Before the first layout the view has no size, so the pivot is set once it
     * is laid out.
     */
    private void applyTransformOrigin(final View view, String transform) {
        String[] parts = ValueParser.splitValues(transform);
        // A null split leaves the pivot untouched.
        if (parts == null) return;
        final CssValue x = parseValue(parts[0]);
        final CssValue y = parts.length > 1 ? parseValue(parts[1]) : parseValue("center");
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            setPivot(view, x, y);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setPivot(view, x, y);
                }
            });
        }
    }

    /**
     * x is measured against the width, with LEFT and RIGHT as its keyword ends; y is measured
     * against the height, with TOP and BOTTOM as its ends.
     */
    private void setPivot(View view, CssValue x, CssValue y) {
        view.setPivotX(pivot(x, view.getWidth(), Gravity.LEFT, Gravity.RIGHT));
        view.setPivotY(pivot(y, view.getHeight(), Gravity.TOP, Gravity.BOTTOM));
    }

    /**
     * Returns a pivot offset in pixels from the start edge. A fraction scales the size; for
     * example, 0.25 of a 200-pixel width gives 50. A length is converted through the style sheet.
     * A keyword equal to start gives 0 and one equal to end gives the full size. Any other
     * keyword, any other kind, or null gives the centre, size / 2.
     */
    private float pivot(CssValue value, int size, int start, int end) {
        if (value == null) return size / 2f;
        switch (value.getUnitKind()) {
            case CssValue.KIND_FRACTION:
                return value.floatValue() * size;
            case CssValue.KIND_LENGTH:
                return toPixels(value);
            case CssValue.KIND_KEYWORD:
                if (value.intValue() == start) return 0;
                if (value.intValue() == end) return size;
                return size / 2f;
            default:
                return size / 2f;
        }
    }
}

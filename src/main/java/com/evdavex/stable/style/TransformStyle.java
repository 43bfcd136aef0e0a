package com.evdavex.stable.style;

import android.os.Build;
import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.BoxMetrics;
import com.evdavex.stable.style2.TransformParser;
import com.evdavex.stable.transition.InterpolatorFactory;

class TransformStyle extends StyleBase {
    public TransformStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public JsonMap apply(View view, JsonMap map) {
        // The casts throw ClassCastException if these values are not strings.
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
        if (parseTransform == null) {
            return;
        }
        InterpolatorFactory.apply(view);
        // An overridden transform sets translation, rotation and scale together; otherwise only
        // the groups its flags select are written, and the rest keep their current values.
        if (parseTransform.isOverridden()) {
            view.setTranslationX(parseTransform.computeWidth(view));
            view.setTranslationY(parseTransform.computeHeight(view));
            // Rotation is taken from getPaddingScale and rotationX/Y from the getTranslation
            // getters; these pairings follow BoxMetrics as written.
            view.setRotation(parseTransform.getPaddingScale());
            view.setRotationX(parseTransform.getTranslationX());
            view.setRotationY(parseTransform.getTranslationY());
            view.setScaleX(parseTransform.getScaleX());
            view.setScaleY(parseTransform.getScaleY());
        } else {
            if (parseTransform.hasPivot()) {
                view.setTranslationX(parseTransform.computeWidth(view));
                view.setTranslationY(parseTransform.computeHeight(view));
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

    private void applyTransformOrigin(View view, String transform) {}
}

/*
 * Static helpers that build and restyle a ProgressBar's layered progress drawable.
 * createLayeredDrawable makes background, secondary-progress and progress layers tagged with the
 * platform ids that ProgressBar looks up. setLayerTint later finds a layer by such an id and tints
 * it; without one it falls back to the bar's tint lists or a color filter over the whole drawable.
 * The height helpers either resize every layer, or force the bar's private height limits through
 * reflection and inset the layers so a thinner track sits centered. The two reflected Field
 * objects are cached in static fields shared by all bars.
 */
package com.evdavex.stable.progress;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.widget.ProgressBar;

import com.evdavex.stable.border.ColorShapeDrawable;

import java.lang.reflect.Field;

public class ProgressBarHelper {
    /**
     * Filled on first use; if a lookup fails it stays null and is tried again on the next call.
     */
    static Field maxHeightField;
    static Field minHeightField;


    /**
     * The layers are background, secondary progress and progress. The two progress layers are
     * ClipDrawables clipped horizontally with gravity 3, so they fill according to the level.
     */
    public static Drawable createLayeredDrawable(int n, int n2, int n3) {
        // The n2 color goes into index 2, the layer tagged as progress, and n3 into index 1,
        // tagged as secondary progress.
        final Drawable drawable = new ClipDrawable(new ColorShapeDrawable(n2), 3, ClipDrawable.HORIZONTAL);
        final ColorShapeDrawable colorShapeDrawable = new ColorShapeDrawable(n3);
        final ClipDrawable clipDrawable = new ClipDrawable(colorShapeDrawable, 3, ClipDrawable.HORIZONTAL);
        final Drawable[] drawables = new Drawable[3];
        // The background is not clipped, so it always spans the full width.
        drawables[0] = new ColorShapeDrawable(n);
        drawables[1] = clipDrawable;
        drawables[2] = drawable;
        final LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // These ids let ProgressBar find the layers whose level it sets, and let setLayerTint find
        // a layer to recolor.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void setLayerHeight(final ProgressBar progressBar, final int n) {
        // LayerDrawable.setLayerHeight exists from API 23, so on older devices nothing changes.
        if (!isLegacyApi()) {
            final Drawable progressDrawable = progressBar.getProgressDrawable();
            if (progressDrawable instanceof LayerDrawable) {
                final LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                for (int numberOfLayers = layerDrawable.getNumberOfLayers(), i = 0; i < numberOfLayers; ++i) {
                    layerDrawable.setLayerHeight(i, n);
                }
            }
        }
    }

    public static void setHeightWithInset(final ProgressBar bar, final int n, final int n2) {
        setBarHeight(bar, Integer.valueOf(n));
        final Drawable progressDrawable = bar.getProgressDrawable();
        if (progressDrawable instanceof LayerDrawable) {
            // With a bar height of 20 and a track height of 6, each layer gets (20 - 6) / 2 = 7
            // top and bottom, leaving 6 in the middle; an odd difference rounds down.
            final int n3 = (n - n2) / 2;
            final LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            for (int numberOfLayers = layerDrawable.getNumberOfLayers(), i = 0; i < numberOfLayers; ++i) {
                layerDrawable.setLayerInset(i, 0, n3, 0, n3);
            }
        }
    }

    // ProgressBar keeps its height limits in private fields, so they are set through reflection
    private static void setBarHeight(final ProgressBar target, final Integer value) {
        try {
            if (ProgressBarHelper.maxHeightField == null) {
                ProgressBarHelper.maxHeightField = findField("mMaxHeight");
            }
            if (ProgressBarHelper.minHeightField == null) {
                ProgressBarHelper.minHeightField = findField("mMinHeight");
            }
            // The Integer is unboxed for the comparison, and both limits are written only when the
            // current max differs. Setting min and max together pins the bar to exactly this
            // height.
            if (value != ProgressBarHelper.maxHeightField.getInt(target)) {
                ProgressBarHelper.maxHeightField.set(target, value);
                ProgressBarHelper.minHeightField.set(target, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static Field findField(final String name) {
        try {
            // Only fields declared on ProgressBar itself are found; setAccessible allows writing
            // the private field.
            final Field declaredField = ProgressBar.class.getDeclaredField(name);
            declaredField.setAccessible(true);
            return declaredField;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean isLegacyApi() {
        // True up to API 22, the same range in which LayerDrawable lacks setLayerHeight.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static void setLayerTint(final ProgressBar progressBar, final int n, final int n2) {
        final Drawable progressDrawable = progressBar.getProgressDrawable();
        if (progressDrawable instanceof LayerDrawable) {
            // Returns null when no layer carries the id, and that case falls through to the
            // tint-list path below.
            final Drawable drawableByLayerId = ((LayerDrawable) progressDrawable).findDrawableByLayerId(n2);
            if (drawableByLayerId != null) {
                if (isLollipopOrLater()) {
                    // From API 21 the layer is tinted directly; SRC_OVER draws the tint color over
                    // the layer's own pixels.
                    drawableByLayerId.setTintList(ColorStateList.valueOf(n));
                    drawableByLayerId.setTintMode(PorterDuff.Mode.SRC_OVER);
                } else {
                    // This branch runs only below API 21, where wrapDrawable returns a
                    // CompatDrawableWrapper unless the layer is already a WrappedDrawable.
                    final Drawable wrapDrawable = wrapDrawable(drawableByLayerId);
                    wrapDrawableWithTint(wrapDrawable, ColorStateList.valueOf(n));
                    wrapDrawableWithMode(wrapDrawable, PorterDuff.Mode.SRC_OVER);
                }
                return;
            }
        }
        // Reached when there is no layered drawable or no layer with the id. From API 21, each of
        // the three compared ids selects one of the bar's own tint lists.
        if (isLollipopOrLater()) {
            if (n2 == 16908288) {
                progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(n));
                return;
            }
            if (n2 == 16908301) {
                progressBar.setProgressTintList(ColorStateList.valueOf(n));
                return;
            }
            if (n2 == 16908303) {
                progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(n));
                return;
            }
        }
        // For any other case the filter covers the whole progress drawable, so every layer takes
        // the same color.
        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(n, PorterDuff.Mode.SRC_OVER));
    }

    /**
     * On API 21 and 22 a LollipopDrawableWrapper is returned, and below 21 a
     * CompatDrawableWrapper. A drawable that is already a WrappedDrawable, or any drawable on API
     * 23 and later, comes back unchanged. The two helpers below follow the same rules.
     */
    private static Drawable wrapDrawable(final Drawable drawable) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.M) {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                if (!(drawable instanceof WrappedDrawable)) {
                    return new LollipopDrawableWrapper(drawable);
                }
            } else if (!(drawable instanceof WrappedDrawable)) {
                return new CompatDrawableWrapper(drawable);
            }
        }
        return drawable;
    }

    private static Drawable wrapDrawableWithTint(final Drawable drawable, final ColorStateList list) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.M) {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                if (!(drawable instanceof WrappedDrawable)) {
                    return new LollipopDrawableWrapper(drawable);
                }
            } else if (!(drawable instanceof WrappedDrawable)) {
                return new CompatDrawableWrapper(drawable);
            }
        }
        return drawable;
    }

    private static Drawable wrapDrawableWithMode(final Drawable drawable, final PorterDuff.Mode mode) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.M) {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                if (!(drawable instanceof WrappedDrawable)) {
                    return new LollipopDrawableWrapper(drawable);
                }
            } else if (!(drawable instanceof WrappedDrawable)) {
                return new CompatDrawableWrapper(drawable);
            }
        }
        return drawable;
    }
}

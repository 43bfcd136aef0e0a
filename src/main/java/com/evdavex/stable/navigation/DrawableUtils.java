/*
 * Builds drawables and colour lists for tab items: a filled rectangle with its border on chosen
 * sides, state selectors from two image paths, synchronous loads of local images, and asynchronous
 * loads of remote images through ImageManager that hand their result to a DrawableCallback. Icon
 * display sizes come from dividing intrinsic size by a scale factor.
 */
package com.evdavex.stable.navigation;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.evdavex.stable.image2.DensityBitmapDrawable;
import com.evdavex.stable.image2.ImageCallback;
import com.evdavex.stable.image2.ImageError;
import com.evdavex.stable.image2.ImageResult;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image2.ImageManager;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.widget2.ImageLoader;

public class DrawableUtils {

    /**
     * The single layer gets a negative inset equal to the stroke width on each side that gravity
     * does not name: width 2 with gravity BOTTOM gives left -2, top -2, right -2, bottom 0, so
     * only the bottom edge stays inside the bounds.
     */
    static LayerDrawable createBorderDrawable(int color, int borderColor, int width, int gravity) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(width, borderColor);
        Drawable[] layers = {drawable};
        LayerDrawable layer = new LayerDrawable(layers);
        int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Push the stroke outside the bounds on every side except the ones named by gravity
        int top = vGravity == Gravity.TOP ? 0 : -width;
        int left = hGravity == Gravity.LEFT ? 0 : -width;
        int bottom = vGravity == Gravity.BOTTOM ? 0 : -width;
        int right = hGravity == Gravity.RIGHT ? 0 : -width;
        layer.setLayerInset(0, left, top, right, bottom);
        return layer;
    }

    static Bitmap decodeBitmap(String iconPath) {
        return ImageLoader.loadBitmap(iconPath);
    }

    /**
     * Both images load synchronously on the calling thread. StateListDrawable uses the first state
     * set that matches, so the empty set added last is the fallback that shows the normal image.
     */
    static StateListDrawable createSelectorDrawable(String normalPath, String selectedPath) {
        Drawable normal = loadDrawable(normalPath);
        Drawable selected = loadDrawable(selectedPath);
        StateListDrawable drawable = new StateListDrawable();
        int selectedState = android.R.attr.state_selected;
        drawable.addState(
                new int[] {selectedState}, selected);
        int enabledState = android.R.attr.state_enabled;
        drawable.addState(
                new int[] {enabledState}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * ColorStateList also uses the first state set that matches, with the empty set last as the
     * fallback: an enabled view that is neither pressed nor focused gets selectedColor.
     */
    static ColorStateList createTextColorList(int normalColor, int selectedColor) {
        int[] states_pressed = {android.R.attr.state_pressed};
        int[] states_focused = {android.R.attr.state_focused};
        int[] states_enabled = {android.R.attr.state_enabled};
        int[] states_checked = {android.R.attr.state_checked};
        int[] window_focused = {android.R.attr.state_window_focused};
        int[] empty = {};
        int[][] states = {states_pressed, states_focused, states_enabled, states_checked, window_focused, empty};
        int[] colors = {normalColor, selectedColor, selectedColor, selectedColor, normalColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * A failed decode still produces a drawable, wrapping a null bitmap, so this never returns
     * null.
     */
    public static Drawable loadDrawable(String iconPath) {
        Bitmap bitmap = decodeBitmap(iconPath);
        return bitmap != null
                ? new DensityBitmapDrawable(Resources.getSystem(), bitmap)
                : new DensityBitmapDrawable(Resources.getSystem(), null);
    }

    /**
     * A null callback returns before any request is made. The request bypasses the cache. On error
     * the failure is only logged and the callback never runs, so the caller keeps whatever icon it
     * had.
     */
    static void loadIcon(String url, final DrawableCallback callback) {
        if (callback == null) return;
        ImageRequest request = ImageRequest.ofNoCache(url);
        ImageManager.getDefault()
                .load(
                request,
                new ImageCallback() {
                    @Override
                    public void onGetError(ImageError error) {
                        Logger.logWarning("tablayout get icon error " + error);
                    }

                    @Override
                    public void onGetSuccess(ImageResult result) {
                        // GIF results are decoded from their raw bytes; all other results use the
                        // bitmap that was returned.
                        DensityBitmapDrawable drawable =
                                result.isGif()
                                        ? new DensityBitmapDrawable(
                                        Resources.getSystem(),
                                        BitmapCodec.decode(result.getBytes()))
                                        : new DensityBitmapDrawable(
                                        Resources.getSystem(), result.getBitmap());
                        callback.onLoaded(drawable);
                    }
                });
    }

    /**
     * Divides both dimensions by factor: factor 2 on a 54×54 image gives 27×27.
     */
    public static ImageSize computeScale(float factor, int width, int height) {
        return new ImageSize(width / factor, height / factor);
    }

    interface DrawableCallback {
        void onLoaded(Drawable drawable);
    }
}

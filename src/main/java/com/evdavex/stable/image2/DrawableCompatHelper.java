package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Drawables of loaded images, and the settings that apply to some kinds of drawable only.
 */
public class DrawableCompatHelper {

    /**
     * A drawable of the image (a GIF or WebP shows its first frame); null when it can't be decoded.
     */
    public static Drawable toDrawable(ImageResult result, String key, Resources resources) {
        if (result == null) {
            return null;
        }
        Bitmap bitmap = result.getBitmap();
        if (bitmap == null) {
            byte[] data = result.isGif() ? result.getBytes() : result.getRawBytes();
            bitmap = BitmapCodec.decode(data);
        }
        return bitmap == null ? null : new ImageDrawable(resources, bitmap, key);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Nine-patch images stretch to the view, whatever its scale type.
     */
    public static boolean needsFitXy(Drawable drawable) {
        return drawable instanceof NinePatchDrawable;
    }

    /**
     * A drawable that switches between children may change size and needs a new layout.
     */
    public static boolean isRequiringRelayout(Drawable drawable) {
        return drawable instanceof DrawableContainer;
    }

    public static void setGravity(Drawable drawable, int gravity) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setGravity(gravity);
        }
    }

    public static void setCornerRadii(Drawable drawable, float[] radii) {
        if (drawable instanceof ImageDrawable) {
            ((ImageDrawable) drawable).setCornerRadii(radii);
        }
    }

    public static void setTileModes(Drawable drawable, Shader.TileMode x, Shader.TileMode y) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(x, y);
        }
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        if (drawable != null) {
            drawable.setAutoMirrored(mirrored);
        }
    }
}

package com.evdavex.stable.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import static com.evdavex.stable.ui.UiResources.dp;

/**
 * The engine's built-in images, drawn in code as plain shapes: placeholders for images that did
 * not load, the close icon and the video poster.
 */
public final class ImageAssets {

    private ImageAssets() {
    }

    private static Drawable box(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(dp(48), dp(48));
        return drawable;
    }

    /**
     * Stands in for an image of a text that failed to load: a light grey square.
     */
    public static Drawable getDefaultImage() {
        return box(0xFFE0E0E0);
    }

    /**
     * Stands in for an image view's image that failed to load: a mid grey square.
     */
    public static Drawable getTintedPlaceholder() {
        return box(0xFFBDBDBD);
    }

    /**
     * The close icon: a dark grey cross, 24dp.
     */
    public static Drawable createLargeIcon() {
        return new CrossDrawable(dp(24), 0xFF616161);
    }

    /**
     * The poster a video shows before it plays: dark grey.
     */
    public static Bitmap getVideoPosterBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF303030);
        return bitmap;
    }

    private static final class CrossDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        CrossDrawable(int size, int color) {
            this.size = size;
            paint.setColor(color);
            paint.setStrokeWidth(Math.max(2, size / 8f));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = paint.getStrokeWidth();
            canvas.drawLine(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, paint);
            canvas.drawLine(b.right - inset, b.top + inset, b.left + inset, b.bottom - inset, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

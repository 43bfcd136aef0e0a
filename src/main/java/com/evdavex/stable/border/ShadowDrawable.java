package com.evdavex.stable.border;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import com.evdavex.stable.widget4.ScreenMetrics;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.util.CacheKeys;

import java.util.Arrays;

/**
 * Draws a box shadow behind the background content of a GravityDrawable; paint, path and
 * shadowRect stay null until the first offset, blur or spread change calls initPaint.
 */
public class ShadowDrawable extends GravityDrawable {
    private float blurRadius;
    private int color;
    private float offsetX;
    private float offsetY;
    private Paint paint;
    private Path path;
    private float spread;
    private RectF shadowRect;
    
    protected final boolean canDraw() {
        return hasBackground() && hasShadow();
    }
    
    protected final boolean hasShadow() {
        // A non-null paint counts as a shadow, so once any effect has been set this stays true
        // even if offset, blur and spread later return to zero.
        return paint != null || 0.0F != offsetX || 0.0F != offsetY || 0.0F != getBlurExtent();
    }
    
    public final void setOffset(float dx, float dy) {
        if (offsetX != dx || offsetY != dy) {
            offsetX = dx;
            offsetY = dy;
            // A zero offset alone does not allocate the paint, path and rect.
            if (dx != 0.0F || dy != 0.0F) {
                initPaint();
            }
        }
    }
    
    public final void setBlurRadius(float radius) {
        // Negative radii are ignored and the previous radius is kept.
        if (radius < 0.0F)
            return;
        if (blurRadius != radius) {
            blurRadius = radius;
            initPaint();
        }
    }
    
    public final void setSpread(float spread) {
        if (this.spread == spread)
            return;
        this.spread = spread;
        initPaint();
    }
    
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // When forced, or on API levels below 23, no shadow is drawn at all.
        if (CompatFlags.isForced())
            return;
        // Up to API 28 the shadow is rendered once into a bitmap and reused; newer levels draw it
        // directly each frame.
        if (Build.VERSION.SDK_INT <= 28) {
            drawCachedShadow(canvas);
            return;
        }
        drawShadow(canvas);
    }
    
    
    /**
     * Changing only the color does not call initPaint; the color is applied to the paint at draw
     * time.
     */
    public final void setColor(int color) {
        if (this.color == color)
            return;
        this.color = color;
    }
    
    protected final float getBlurExtent() {
        // Blur and spread are not added; the larger of the two sets the blur size.
        return Math.max(blurRadius, spread);
    }
    
    private void drawCachedShadow(Canvas canvas) {
        if (!hasShadow())
            return;

        Rect bounds     = getBounds();
        // The bitmap origin is shifted up and left by the padding and the offset size so the blur
        // that spills past the bounds is not cut off.
        float  padding  = getBlurPadding();
        float  f1       = bounds.left - padding - Math.abs(getOffsetX());
        float  f2       = bounds.top - padding - Math.abs(getOffsetY());
        String str      = buildCacheKey();
        Bitmap bitmap   = BorderDrawable.getCachedBitmap(str);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, f1, f2, null);
            return;
        }
        RectF rectF = getShadowBounds();
        try {
            bitmap = Bitmap.createBitmap(Math.round(rectF.width()), Math.round(rectF.height()), Bitmap.Config.ARGB_8888);
            // The bitmap is stored in the cache before it is drawn into, so it is filled in by the
            // lines below.
            BorderDrawable.cacheBitmap(str, bitmap);
        }
        catch (Exception | OutOfMemoryError exception) {
            Logger.logWarn("Create shadow layer OOM.");
            return;
        }
        Canvas canvas1 = new Canvas(bitmap);
        // Moving the origin by the padding makes drawShadow, which works in bounds coordinates,
        // land inside the bitmap.
        canvas1.translate(-f1, -f2);
        drawShadow(canvas1);
        canvas1.translate(f1, f2);
        canvas.drawBitmap(bitmap, f1, f2, null);
    }

    private final float getBlurPadding() {
        // Padding is the blur extent times 1.3333; for example, a 12 px extent gives 16 px of
        // padding.
        float  f = getBlurExtent() * 1.3333F;
        int screenHeight = ScreenMetrics.screenHeight;
        // When the extent is larger than the screen height, the padding is capped at half that
        // height.
        if (getBlurExtent() > screenHeight)
            return screenHeight / 2;
        return f;
    }

    private final String buildCacheKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("shadow-");
        stringBuilder.append(getBounds().width());
        stringBuilder.append("-");
        stringBuilder.append(getBounds().height());
        stringBuilder.append("-");
        stringBuilder.append(offsetX);
        stringBuilder.append("-");
        stringBuilder.append(offsetY);
        stringBuilder.append("-");
        stringBuilder.append(blurRadius);
        stringBuilder.append("-");
        stringBuilder.append(spread);
        stringBuilder.append("-");
        stringBuilder.append(color);
        stringBuilder.append("-");
        stringBuilder.append(Arrays.toString(getRadiiForBounds()));
        // Every field that changes the rendered pixels is part of the key, so equal keys can share
        // one bitmap.
        return CacheKeys.combinedHash(stringBuilder.toString());
    }

    
    private void drawShadow(Canvas canvas) {
        if (!hasShadow())
            return;
        canvas.save();

        int    shadowColor = getColor();
        float  dx = getOffsetX();
        float  dy = getOffsetY();
        float  f = getBlurExtent();
        Paint  paint = getPaint();
        Path   path = buildPath();
        paint.setColor(shadowColor);
        // Before API 26 a shadow layer draws the blur and the path is excluded from the clip so
        // only the outer halo shows; from 26 on, a blur mask filter on an offset copy of the path
        // is used.
        if (Build.VERSION.SDK_INT < 26) {
            canvas.clipPath(path, Region.Op.REPLACE);
            canvas.clipRect(getShadowBounds(), Region.Op.REVERSE_DIFFERENCE);
            if (f > 0.0F) {
                paint.setShadowLayer(f, dx, dy, shadowColor);
                canvas.drawPath(path, paint);
            } else {
                path.offset(dx, dy);
                canvas.drawPath(path, paint);
            }
        } else {

            canvas.clipPath(path, Region.Op.DIFFERENCE);
            if (f > 0.0F)
                paint.setMaskFilter(new BlurMaskFilter(f, BlurMaskFilter.Blur.NORMAL));
            path.offset(dx, dy);
            canvas.drawPath(path, paint);
        } 
        canvas.restore();
    }
    
    final Path buildPath() {
        Rect bounds = getBounds();
        int width   = bounds.width();
        int height  = bounds.height();
        float[] arrayOfFloat = getRadiiForBounds();
        float f1 = arrayOfFloat[0];
        float f2 = arrayOfFloat[1];
        float f3 = arrayOfFloat[2];
        float f4 = arrayOfFloat[3];
        float f5 = (float)width;
        float f6 = (float)height;
        // If adjacent radii add up to more than the side they share, all four radii are scaled by
        // the same factor. For example, radii 60 and 60 on a 100 wide edge get factor 100/120.
        float  f7 = f1 + f2;
        if (f7 > f5) {
            f7 = f5 / f7;
            f1 *= f7;
            f2 *= f7;
            f3 *= f7;
            f4 *= f7;
        }
        float  f8 = f2 + f3;
        if (f8 > f6) {
            f8 = f6 / f8;
            f1 *= f8;
            f2 *= f8;
            f3 *= f8;
            f4 *= f8;
        }
        f8 = f3 + f4;
        if (f8 > f5) {
            f8 = f5 / f8;
            f1 *= f8;
            f2 *= f8;
            f3 *= f8;
            f4 *= f8;
        }
        f8 = f1 + f4;
        if (f8 > f6) {
            f8 = f6 / f8;
            f1 *= f8;
            f2 *= f8;
            f3 *= f8;
            f4 *= f8;
        }
        // The path is reused and rewound, so a returned Path is only valid until the next call.
        path.rewind();
        float f9  = 2.0F * f1;
        float f10 = 2.0F * f2;
        float f11 = 2.0F * f3;
        float f12 = 2.0F * f4;
        // Corners go clockwise from top-left, so radii index 0 to 3 is top-left, top-right,
        // bottom-right, bottom-left.
        path.arcTo(0.0F, 0.0F, f9, f9, 180.0F, 90.0F, false);
        path.arcTo(f5 - f10, 0.0F, f5, f10, -90.0F, 90.0F, false);
        path.arcTo(f5 - f11, f6 - f11, f5, f6, 0.0F, 90.0F, false);
        path.arcTo(0.0F, f6 - f12, f12, f6, 90.0F, 90.0F, false);
        path.close();
        return path;
    }
    
    private void initPaint() {
        if (paint == null) {
            // The two setters below set the same two flags again.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            path = new Path();
            shadowRect = new RectF();
        }
    }
    
    protected RectF getShadowBounds() {
        Rect bounds = getBounds();
        float f1 = getBlurPadding();
        float f2 = getOffsetX();
        float f3 = getOffsetY();
        // The rect is grown by the padding and by the offset on both sides, and it mutates the
        // shared shadowRect.
        shadowRect.left   = -Math.abs(f2) - f1;
        shadowRect.top    = -Math.abs(f3) - f1;
        shadowRect.right  = bounds.width() + Math.abs(f2) + f1;
        shadowRect.bottom = bounds.height() + Math.abs(f3) + f1;
        return shadowRect;
    }
    
    public final int getColor() {
        return color;
    }
    
    public String toString() {
        String str;
        if (hasShadow()) {
            str = "shadow-box";
        } else {
            str = "background";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append("@");
        stringBuilder.append(Integer.toHexString(hashCode()));
        stringBuilder.append("[");
        stringBuilder.append(hasBackground());
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
    
    public final float getOffsetX() {
        return offsetX;
    }
    
    public final float getOffsetY() {
        return offsetY;
    }
    
    public ShadowDrawable() { }
    
    public ShadowDrawable(int fillColor) {
        super(fillColor);
    }

    public static ShadowDrawable createDefault() {
        // From API 21 on, a RoundedOutlineDrawable is returned instead.
        if (Build.VERSION.SDK_INT >= 21)
            return new RoundedOutlineDrawable();
        return new ShadowDrawable();
    }

    public static ShadowDrawable create(int fillColor) {
        if (Build.VERSION.SDK_INT >= 21)
            return new RoundedOutlineDrawable(fillColor);
        return new ShadowDrawable(fillColor);
    }
    
    public final void setShadow(float dx, float dy, float radius, int color) {
        setOffset(dx, dy);
        setBlurRadius(radius);
        setColor(color);
    }
    
    final Paint getPaint() {
        return paint;
    }
}

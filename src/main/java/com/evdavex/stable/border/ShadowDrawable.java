/*
 * Draws a drop shadow around a rounded-rectangle shape, after GravityDrawable has drawn its
 * background. The setters store offset, blur radius, spread and color, and setting an offset,
 * radius or spread can create the shared Paint, Path and RectF that the drawing methods need. On
 * API 28 and lower, draw renders the shadow once into a bitmap held in BorderDrawable's cache,
 * under a key built from every value that shapes it. On newer versions it draws the shadow
 * straight onto the canvas. The shadow is clipped so it only shows outside the rounded path built
 * from the corner radii.
 */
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

public class ShadowDrawable extends GravityDrawable {
    /**
     * Blur and spread take effect only through getBlurExtent, which uses the larger of the two, so
     * a spread below the radius changes only the cache key.
     */
    private float blurRadius;
    private int color;
    private float offsetX;
    private float offsetY;
    /**
     * Paint, path and shadowRect stay null until initPaint runs, then are created together and
     * reused by every draw.
     */
    private Paint paint;
    private Path path;
    private float spread;
    private RectF shadowRect;
    
    protected final boolean canDraw() {
        return hasBackground() && hasShadow();
    }
    
    protected final boolean hasShadow() {
        // A non-null paint alone makes this true, so once a shadow setter has created it, the
        // drawable keeps reporting a shadow even after offset, blur and spread return to zero. A
        // nonzero offset, radius or spread can only be stored through a setter that calls
        // initPaint, so a true result also means paint, path and shadowRect exist.
        return paint != null || 0.0F != offsetX || 0.0F != offsetY || 0.0F != getBlurExtent();
    }
    
    public final void setOffset(float dx, float dy) {
        if (offsetX != dx || offsetY != dy) {
            offsetX = dx;
            offsetY = dy;
            // Moving back to (0, 0) stores the zeros but neither creates nor drops the paint.
            if (dx != 0.0F || dy != 0.0F) {
                initPaint();
            }
        }
    }
    
    public final void setBlurRadius(float radius) {
        // A negative radius is ignored and the old value is kept; zero is accepted and still
        // creates the paint when it differs from the stored value.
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
        // The shadow is skipped whenever CompatFlags reports forced, which includes every device
        // below API 23; the background from super.draw still shows.
        if (CompatFlags.isForced())
            return;
        // On API 28 and lower the shadow is rendered into a cached bitmap and reused by any later
        // draw with the same key; newer versions draw it directly each time.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            drawCachedShadow(canvas);
            return;
        }
        drawShadow(canvas);
    }
    
    
    public final void setColor(int color) {
        if (this.color == color)
            return;
        this.color = color;
    }
    
    protected final float getBlurExtent() {
        return Math.max(blurRadius, spread);
    }
    
    private void drawCachedShadow(Canvas canvas) {
        if (!hasShadow())
            return;

        Rect bounds     = getBounds();
        // The bitmap origin is shifted up and left by the padding and the offset size so the blur
        // that spills past the bounds is not cut off.
        float  padding  = getBlurPadding();
        // Example: bounds.left 10, blur extent 6 and offsetX -3 give padding 7.9998 and left = 10
        // - 7.9998 - 3 = -0.9998; the absolute offset keeps room for a shadow shifted either way.
        float  left     = bounds.left - padding - Math.abs(getOffsetX());
        float  top      = bounds.top - padding - Math.abs(getOffsetY());
        // Only the bounds' size is in the key, not its position, so same-sized drawables with
        // equal shadow settings share one bitmap and each draws it at its own left and top.
        String key      = buildCacheKey();
        Bitmap bitmap   = BorderDrawable.getCachedBitmap(key);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, null);
            return;
        }
        RectF shadowBounds = getShadowBounds();
        try {
            // The bitmap takes the size of getShadowBounds and is cached before it is drawn into;
            // a failed allocation logs a warning and skips the shadow for this draw without
            // caching anything.
            bitmap = Bitmap.createBitmap(Math.round(shadowBounds.width()), Math.round(shadowBounds.height()), Bitmap.Config.ARGB_8888);
            BorderDrawable.cacheBitmap(key, bitmap);
        }
        catch (Exception | OutOfMemoryError exception) {
            Logger.logWarn("Create shadow layer OOM.");
            return;
        }
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Translating by the negated origin maps drawShadow's coordinates onto the bitmap's
        // pixels; the reverse translate afterwards restores the bitmap canvas's matrix.
        bitmapCanvas.translate(-left, -top);
        drawShadow(bitmapCanvas);
        bitmapCanvas.translate(left, top);
        canvas.drawBitmap(bitmap, left, top, null);
    }

    private final float getBlurPadding() {
        // Example: a blur extent of 6 gives padding 6 × 1.3333 = 7.9998. When the extent is larger
        // than the screen height, half the screen height is used instead, with integer division:
        // an extent of 2000 on a 1920 screen gives 960.
        float  padding = getBlurExtent() * 1.3333F;
        int screenHeight = ScreenMetrics.screenHeight;
        if (getBlurExtent() > screenHeight)
            return screenHeight / 2;
        return padding;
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
        // The string covers every value that changes the shadow's pixels, so changing any of them,
        // color included, yields a different key and a fresh bitmap; the result of
        // CacheKeys.combinedHash on it is the key.
        return CacheKeys.combinedHash(stringBuilder.toString());
    }

    
    private void drawShadow(Canvas canvas) {
        if (!hasShadow())
            return;
        // save and restore keep the clip changes below from carrying over to the caller's canvas.
        canvas.save();

        int    shadowColor = getColor();
        float  dx = getOffsetX();
        float  dy = getOffsetY();
        float  blur = getBlurExtent();
        // hasShadow above guarantees the shared paint exists; its color is set again on every call
        // because setColor does not touch the paint.
        Paint  paint = getPaint();
        Path   path = buildPath();
        paint.setColor(shadowColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 the clip is first replaced by the shape, then clipRect with
            // REVERSE_DIFFERENCE keeps the part of the shadow rectangle that lies outside the
            // shape.
            canvas.clipPath(path, Region.Op.REPLACE);
            canvas.clipRect(getShadowBounds(), Region.Op.REVERSE_DIFFERENCE);
            if (blur > 0.0F) {
                // With blur, setShadowLayer paints an offset, blurred copy of the path while the
                // shape itself lies in the clipped-out area; without blur the path is moved and
                // drawn as a hard-edged shadow.
                paint.setShadowLayer(blur, dx, dy, shadowColor);
                canvas.drawPath(path, paint);
            } else {
                path.offset(dx, dy);
                canvas.drawPath(path, paint);
            }
        } else {

            // From API 26 only the area outside the shape is kept; the path is offset in place,
            // which changes the shared path until buildPath rewinds and rebuilds it on the next
            // call.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            if (blur > 0.0F)
                paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            path.offset(dx, dy);
            canvas.drawPath(path, paint);
        } 
        canvas.restore();
    }
    
    /**
     * Builds the shape in local coordinates from (0, 0) to the bounds' width and height, not at
     * the bounds' position, reusing the shared path. getRadiiForBounds must return at least four
     * values, read as top-left, top-right, bottom-right, bottom-left.
     */
    final Path buildPath() {
        Rect bounds = getBounds();
        int width   = bounds.width();
        int height  = bounds.height();
        float[] radii = getRadiiForBounds();
        float topLeft = radii[0];
        float topRight = radii[1];
        float bottomRight = radii[2];
        float bottomLeft = radii[3];
        float w = (float)width;
        float h = (float)height;
        float  topScale = topLeft + topRight;
        // The four checks run along the top, right, bottom and left sides in turn. When two
        // adjacent corners need more than that side's length, each check scales all four radii by
        // one factor, keeping their ratios. Example: width 100 with top-left 80 and top-right 40
        // gives factor 100 / 120, making them about 66.7 and 33.3 and shrinking the other two by
        // the same factor.
        if (topScale > w) {
            topScale = w / topScale;
            topLeft *= topScale;
            topRight *= topScale;
            bottomRight *= topScale;
            bottomLeft *= topScale;
        }
        float  scale = topRight + bottomRight;
        if (scale > h) {
            scale = h / scale;
            topLeft *= scale;
            topRight *= scale;
            bottomRight *= scale;
            bottomLeft *= scale;
        }
        scale = bottomRight + bottomLeft;
        if (scale > w) {
            scale = w / scale;
            topLeft *= scale;
            topRight *= scale;
            bottomRight *= scale;
            bottomLeft *= scale;
        }
        scale = topLeft + bottomLeft;
        if (scale > h) {
            scale = h / scale;
            topLeft *= scale;
            topRight *= scale;
            bottomRight *= scale;
            bottomLeft *= scale;
        }
        path.rewind();
        float topLeftDiameter = 2.0F * topLeft;
        float topRightDiameter = 2.0F * topRight;
        float bottomRightDiameter = 2.0F * bottomRight;
        float bottomLeftDiameter = 2.0F * bottomLeft;
        // Each arc is a quarter circle inside a box twice the radius, going clockwise from the
        // top-left corner. With forceMoveTo false, each arc joins the previous end with a straight
        // edge, and close adds the left edge.
        path.arcTo(0.0F, 0.0F, topLeftDiameter, topLeftDiameter, 180.0F, 90.0F, false);
        path.arcTo(w - topRightDiameter, 0.0F, w, topRightDiameter, -90.0F, 90.0F, false);
        path.arcTo(w - bottomRightDiameter, h - bottomRightDiameter, w, h, 0.0F, 90.0F, false);
        path.arcTo(0.0F, h - bottomLeftDiameter, bottomLeftDiameter, h, 90.0F, 90.0F, false);
        path.close();
        return path;
    }
    
    private void initPaint() {
        // The body runs only once; later calls leave the existing objects as they are.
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
        float padding = getBlurPadding();
        float dx = getOffsetX();
        float dy = getOffsetY();
        // Coordinates are local to the shape, like buildPath's. Example: width 100, height 50,
        // offsets 4 and -2 and padding 8 give -12, -10, 112 and 60, a 124 by 70 area. The same
        // RectF is returned each time, so a caller holding it sees the next call's values.
        shadowRect.left   = -Math.abs(dx) - padding;
        shadowRect.top    = -Math.abs(dy) - padding;
        shadowRect.right  = bounds.width() + Math.abs(dx) + padding;
        shadowRect.bottom = bounds.height() + Math.abs(dy) + padding;
        return shadowRect;
    }
    
    public final int getColor() {
        return color;
    }
    
    public String toString() {
        String kind;
        // Labels the drawable by whether hasShadow holds, then appends the identity hash in hex
        // and the hasBackground flag.
        if (hasShadow()) {
            kind = "shadow-box";
        } else {
            kind = "background";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(kind);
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

    /**
     * From API 21 this returns a RoundedOutlineDrawable, otherwise a plain ShadowDrawable; create
     * does the same and passes the fill color on.
     */
    public static ShadowDrawable createDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new RoundedOutlineDrawable();
        return new ShadowDrawable();
    }

    public static ShadowDrawable create(int fillColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new RoundedOutlineDrawable(fillColor);
        return new ShadowDrawable(fillColor);
    }
    
    /**
     * With a zero offset and zero radius and no earlier shadow setter, the paint stays null, so a
     * color alone does not make hasShadow true.
     */
    public final void setShadow(float dx, float dy, float radius, int color) {
        setOffset(dx, dy);
        setBlurRadius(radius);
        setColor(color);
    }
    
    final Paint getPaint() {
        return paint;
    }
}

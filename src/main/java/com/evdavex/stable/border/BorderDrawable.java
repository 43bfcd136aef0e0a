/*
 * Paints a view's border and background by choosing, on each rebuild, a child drawable that does
 * the actual drawing. Setters store per-side widths and colors, per-corner radii, a style and a
 * fill, and mark the state dirty. updateDrawable does the rebuild when draw or a bounds change
 * calls it, but only after bounds have been set once and while the state is dirty. Fills and
 * uniform borders map to a GradientDrawable or a two-layer LayerDrawable. Mixed widths or colors
 * are rasterized into a bitmap, wrapped as a nine-patch and shared through the DrawableCache under
 * a key hashed from the full state.
 */
package com.evdavex.stable.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.evdavex.stable.boxmodel.ArcRect;
import com.evdavex.stable.boxmodel.ColorSet;
import com.evdavex.stable.boxmodel.ColorUtils;
import com.evdavex.stable.boxmodel.ColorValues;
import com.evdavex.stable.boxmodel.CornerInsets;
import com.evdavex.stable.boxmodel.CornerRadii;
import com.evdavex.stable.boxmodel.CornerValues;
import com.evdavex.stable.boxmodel.Insets2;
import com.evdavex.stable.boxmodel.SideValues;
import com.evdavex.stable.boxmodel.Size2;
import com.evdavex.stable.drawable.OutlineHelper;
import com.evdavex.stable.image2.DrawableCache;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.transition.FillColorProvider;
import com.evdavex.stable.util.CacheKeys;

public class BorderDrawable extends Drawable implements FillColorProvider {

    /**
     * Alpha of ColorParser.DEFAULT_COLOR; updateDrawable compares the stroke alpha to it, and the
     * rounded-corner mask restores paint alpha to it.
     */
    private static final int defaultAlpha = ColorParser.alphaOf(ColorParser.DEFAULT_COLOR);

    private Path path;
    // side indices: 0 left, 1 top, 2 right, 3 bottom
    private SideValues widthValues = new SideValues();
    // corner indices: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
    private CornerValues radiusValues = new CornerValues();
    private ColorValues colorValues = new ColorValues();
    // -12: unset, 3: dashed, 2: dotted
    private int borderStyle = -12;

    /**
     * Background color in ARGB; an alpha of zero counts as no fill in updateDrawable.
     */
    private int fillColor;
    /**
     * Offscreen bitmap that renderBorder draws into; it is set to null once handed to the
     * nine-patch.
     */
    private Bitmap bitmap;
    private Paint paint;
    private Canvas canvas;
    /**
     * Size of the current bitmap, used to decide whether it can be reused; every child rebuild
     * resets it to null.
     */
    private Size2 cachedBounds;
    /**
     * Child that draw delegates to: null when there is neither fill nor border, otherwise a
     * GradientDrawable, a LayerDrawable or a cached nine-patch.
     */
    private Drawable drawable;
    /**
     * Set by every setter whose value changed and by onBoundsChange; updateDrawable clears it
     * before rebuilding.
     */
    private boolean dirty = false;
    /**
     * Set only by onBoundsChange and never cleared, so no rebuild happens before the first bounds
     * are assigned.
     */
    private boolean boundsChanged = false;

    public BorderDrawable(){
        this(0);
    }

    private Insets2 borderWidths;
    private ColorSet borderColors;
    private CornerRadii cornerRadii;

    /**
     * Width, radius and color maps start empty, so every getter falls back to 0 or
     * ColorParser.DEFAULT_COLOR until a setter runs.
     */
    public BorderDrawable(int fillColor){
        this.fillColor = fillColor;
    }

    private void clearCachedBounds(){
        cachedBounds = null;
    }

    private void updateBorderWidths(){
        if (borderWidths == null){
            borderWidths = new Insets2();
        }
        // Reads side indices 1, 2, 3, 0, so the values go in as top, right, bottom, left, which is
        // the same order computeInnerBounds uses.
        borderWidths.set( //
                widthValues.get(1, 0f), //
                widthValues.get(2, 0f), //
                widthValues.get(3, 0f), //
                widthValues.get(0, 0f) //
        );
    }

    private void refreshState(){
        updateBorderWidths();
        updateBorderColors();
        // Radii depend on the current bounds size, because updateCornerRadii scales each positive
        // radius against the width and height.
        updateCornerRadii(getBounds());
    }

    /**
     * Recomputes radii for the given rect rather than the current bounds, and returns them as
     * top-left, top-right, bottom-right, bottom-left.
     */
    public float[] getRadiiForRect(Rect rect){
        updateCornerRadii(rect);
        return new float[]{
                cornerRadii.topLeft,
                cornerRadii.topRight,
                cornerRadii.bottomRight,
                cornerRadii.bottomLeft
        };
    }

    private void updateBorderColors(){
        if (borderColors == null){
            borderColors = new ColorSet();
        }
        borderColors.set( //
                colorValues.get(1, ColorParser.DEFAULT_COLOR), //
                colorValues.get(2, ColorParser.DEFAULT_COLOR), //
                colorValues.get(3, ColorParser.DEFAULT_COLOR), //
                colorValues.get(0, ColorParser.DEFAULT_COLOR) //
        );
    }

    private void resetDrawable(){
        drawable = null;
        clearCachedBounds();
        invalidateSelf();
    }

    /**
     * Used for a uniform border whose alpha equals defaultAlpha: a single GradientDrawable holds
     * both the fill and the stroke, and it is reused when the child is already one.
     */
    private void updateSingleDrawable(boolean hasRadius){
        GradientDrawable gd;
        if (drawable instanceof GradientDrawable){
            gd = (GradientDrawable) drawable;
        } else {
            gd = new GradientDrawable();
            gd.setGradientType(GradientDrawable.RECTANGLE);
            drawable = gd;
        }

        gd.setColor(fillColor);
        float dashWidth = 0f, dashGap = 0f;
        // Style 3 gives dashes twice the left width with gaps of half that; for example, width 2
        // gives dash 4 and gap 2. Style 2 gives dash and gap equal to the width, so width 2 gives
        // 2 and 2. Unset or any other style keeps 0 and 0, which draws a solid stroke.
        if (borderStyle == -12) {
            dashWidth = 0f;
            dashGap = 0f;
        } else if (borderStyle == 3) {
            dashWidth = borderWidths.left * 2;
            dashGap = dashWidth / 2f;
        } else if (borderStyle == 2) {
            dashWidth = borderWidths.left;
            dashGap = dashWidth;
        }
        gd.setStroke(borderWidths.intBottom(), borderColors.left, dashWidth, dashGap);

        // Passing null clears any earlier per-corner radii, so the drawable falls back to square
        // corners.
        gd.setCornerRadii(hasRadius ? cornerRadii.toArray() : null);
        clearCachedBounds();
        invalidateSelf();
    }

    /**
     * Used for a uniform border whose alpha differs from defaultAlpha: the fill is painted by an
     * inner layer and the stroke by an outer layer. Reuse casts layers 0 and 1 of an existing
     * LayerDrawable back to GradientDrawable.
     */
    private void updateLayerDrawable(boolean hasRadius){

        LayerDrawable ld;
        GradientDrawable inner, outer;
        // avoid re-instantiating the drawables
        if (this.drawable instanceof LayerDrawable){
            ld = (LayerDrawable) drawable;
            inner = (GradientDrawable) ld.getDrawable(0);
            outer = (GradientDrawable) ld.getDrawable(1);
        } else {
            inner = new GradientDrawable();
            inner.setGradientType(GradientDrawable.RECTANGLE);
            outer = new GradientDrawable();
            outer.setGradientType(GradientDrawable.RECTANGLE);
            ld = new LayerDrawable(new Drawable[]{inner, outer});
            drawable = ld;
        }

        inner.setColor(fillColor);
        float dashWidth = 0f, dashGap = 0f;
        if (borderStyle == -12) {
            dashWidth = 0f;
            dashGap = 0f;
        } else if (borderStyle == 3) {
            dashWidth = borderWidths.left * 2;
            dashGap = dashWidth / 2f;
        } else if (borderStyle == 2) {
            dashWidth = borderWidths.left;
            dashGap = dashWidth;
        }
        outer.setStroke(borderWidths.intBottom(), borderColors.left, dashWidth, dashGap);

        inner.setCornerRadii(hasRadius ? cornerRadii.toArray() : null);
        outer.setCornerRadii(hasRadius ? cornerRadii.toArray() : null);

        // The fill layer is inset on all four sides by StyleResolver.fontIdToPx(1) pixels.
        int inset = StyleResolver.fontIdToPx(1);
        ld.setLayerInset(0, inset, inset, inset, inset);
        // Bounds are zeroed here; invalidateSelf then copies this drawable's real bounds onto the
        // child.
        ld.setBounds(0, 0, 0, 0);
        clearCachedBounds();
        invalidateSelf();
    }

    private boolean isDirty() {
        return dirty;
    }

    private void markBoundsChanged(){
        boundsChanged = true;
    }

    public void setAllBorderWidths(float size){
        setBorderWidth(0, size);
        setBorderWidth(1, size);
        setBorderWidth(2, size);
        setBorderWidth(3, size);
    }

    /**
     * Returns widths in raw index order: left, top, right, bottom.
     */
    public float[] getBorderWidths(){
        return new float[]{
                widthValues.get(0, 0f),
                widthValues.get(1, 0f),
                widthValues.get(2, 0f),
                widthValues.get(3, 0f)
        };
    }

    public float[] getCornerRadii(){
        updateCornerRadii(getBounds());
        return cornerRadii.toArray();
    }

    public float[] getRadiiForBounds(){
        return getRadiiForRect(getBounds());
    }

    public void setBorderStyle(int style) {
        borderStyle = style;
        setDirty(true);
    }

    public void setBorderWidth(int side, float size){
        if (widthValues.put(side, size)){
            setDirty(true);
        }
    }

    public void setAllCornerRadii(float radius){
        setCornerRadii2(radius, radius, radius, radius);
    }

    public void setCornerRadius(int corner, float radius){
        if (radiusValues.put(corner, radius)){
            setDirty(true);
        }
    }

    /**
     * Corner indices 3 and 2 are bottom-right and bottom-left, so the arguments are mapped across
     * to match the field's index scheme.
     */
    public void setCornerRadii2(float radiusTopLeft,
            float radiusTopRight,
            float radiusBottomRight,
            float radiusBottomLeft){
        setCornerRadius(0, radiusTopLeft);
        setCornerRadius(1, radiusTopRight);
        setCornerRadius(3, radiusBottomRight);
        setCornerRadius(2, radiusBottomLeft);
    }

    public void setBorderColor(int color) {
        setSideColor(0, color);
        setSideColor(1, color);
        setSideColor(2, color);
        setSideColor(3, color);
    }

    public void setSideColor(int side, int color){
        if (colorValues.put(side, color)){
            setDirty(true);
        }
    }

    public void setBorderWidthAndColor(float size, int color){
        setAllBorderWidths(size);
        setBorderColor(color);
    }

    /**
     * The key covers the bounds size, the string forms of the three value maps, the fill and the
     * style. Two instances with equal state therefore share one cached nine-patch.
     */
    private String buildCacheKey(){
        return CacheKeys.combinedHash("border-"
                + getBounds().width() + "-"
                + getBounds().height() + "-"
                + widthValues + "-"
                + radiusValues + "-"
                + colorValues + "-"
                + fillColor + "-"
                + borderStyle
        );
    }

    /**
     * Rebuild order: with no fill and no border, the child is dropped; with a fill only, a solid
     * shape is used; with uniform widths and colors, a stroked shape is used; anything else is
     * rasterized by renderBorder.
     */
    public void updateDrawable() {
        // rebuild only once bounds are known and something changed
        if (!isBoundsChanged() || !isDirty()) return;
        // Cleared before the work is done, so setters called while rebuilding mark the state dirty
        // again.
        setDirty(false);
        refreshState();

        boolean hasFill = ColorParser.alphaOf(fillColor) > 0;
        boolean hasBorder = borderWidths.hasBorder();

        if (!hasFill && !hasBorder) {
            resetDrawable();
            return;
        }

        boolean hasRadius = cornerRadii.hasRadius();
        if (hasFill && !hasBorder) {
            updateSolidDrawable(hasRadius);
            return;
        }

        // For example, widths of 2 on all sides in one color take a shape path, while a top width
        // of 3 with other widths of 1 falls through to the bitmap path.
        boolean hasUniformBorder = hasBorder && borderWidths.isUniform();
        boolean hasUniformColor = borderColors.isUniform();
        boolean isTransparentStroke = ColorParser.alphaOf(borderColors.left) == defaultAlpha;
        if (hasUniformBorder && hasUniformColor) {
            if (isTransparentStroke) {
                updateSingleDrawable(hasRadius);
            }else {
                updateLayerDrawable(hasRadius);
            }
            return;
        }

        // The inner radii are the outer radii reduced by the adjacent border widths, and they
        // shape the inner edge of the ring in renderBorder.
        float[] radii = cornerRadii.toArray();
        float[] effectiveRadii = cornerRadii.innerRadii(
                borderWidths.left, borderWidths.top,
                borderWidths.right, borderWidths.bottom
        );
        renderBorder(effectiveRadii, hasFill, hasRadius, radii);
    }


    /**
     * Looks up the process-wide DrawableCache singleton; returns null on a miss or when the entry
     * holds only a bitmap.
     */
    static Drawable getCachedDrawable(String key) {
        DrawableCache.CacheEntry drawableCache = DrawableCache.getInstance().get(key);
        if (drawableCache != null){
            return drawableCache.drawable;
        }
        return null;
    }

    static Bitmap getCachedBitmap(String key) {
        DrawableCache.CacheEntry bitmapCache = DrawableCache.getInstance().get(key);
        if (bitmapCache != null){
            return bitmapCache.bitmap;
        }
        return null;
    }

    /**
     * Each store puts a new entry under the key, holding either a bitmap or a drawable but not
     * both.
     */
    static void cacheBitmap(String key, Bitmap bitmap) {
        DrawableCache.CacheEntry bitmapCache = new DrawableCache.CacheEntry();
        bitmapCache.bitmap = bitmap;
        DrawableCache.getInstance().put(key, bitmapCache);
    }

    static void cacheDrawable(String key, Drawable drawable) {
        DrawableCache.CacheEntry bitmapCache = new DrawableCache.CacheEntry();
        bitmapCache.drawable = drawable;
        DrawableCache.getInstance().put(key, bitmapCache);
    }

    /**
     * Fill with a zero-width stroke, so any stroke left over from an earlier border mode is
     * removed when the shape is reused.
     */
    private void updateSolidDrawable(boolean hasRadius){
        GradientDrawable gd;
        if (drawable instanceof GradientDrawable){
            gd = (GradientDrawable) drawable;
        } else {
            gd = new GradientDrawable();
            gd.setGradientType(GradientDrawable.RECTANGLE);
            drawable = gd;
        }

        gd.setColor(fillColor);
        gd.setStroke(0, 0);
        gd.setCornerRadii(hasRadius ? cornerRadii.toArray() : null);
        clearCachedBounds();
        invalidateSelf();
    }

    /**
     * Builds a minimal bitmap: each side is its border width plus the corner curve's inset, with a
     * 5-pixel stretchable middle. Each side is drawn as a trapezoid between the outer corners and
     * the inner mitre points. The interior is then cut out with the inner radii, the fill is laid
     * underneath, and the outer radii trim the result. The bitmap is wrapped in a nine-patch
     * stretched across that middle strip.
     */
    private void renderBorder(float[] radius, boolean hasFill, boolean hasRadius, float[] originalRadius){

        String key = buildCacheKey();

        // A hit skips all drawing, and this instance shows the shared drawable.
        Drawable cachedDrawable =  getCachedDrawable(key);
        if (cachedDrawable != null){
            drawable = cachedDrawable;
            invalidateSelf();
            return;
        }

        // Width of the stretchable strip between the fixed left and right parts, and between the
        // fixed top and bottom parts.
        float epsilon = 5.0f;
        CornerInsets cornerInsets = computeCornerInsets(cornerRadii, borderWidths);
        Insets2 innerInsets = computeInnerBounds(borderWidths, cornerInsets);
        // For example, a left border of 4 with a top-left radius of 10 gives a corner inset width
        // of 6. If the bottom-left inset is smaller, innerInsets.left is 10, and with
        // innerInsets.right also 10 the bitmap is 10 + 5 + 10 = 25 wide.
        Size2 size = new Size2( //
                innerInsets.left + epsilon + innerInsets.right, //
                innerInsets.top + epsilon + innerInsets.bottom //
        );

        if (paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
        }
        if (path == null){
            path = new Path();
        }

        // Each render draws on a new bitmap: the nine-patch cached under the last key keeps the
        // one before, and the field is dropped once it is cached.
        if (bitmap == null || !size.sameSize(cachedBounds)){
            clearCachedBounds();
            bitmap = Bitmap.createBitmap(size.intWidth(), size.intHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // mark for bitmap size or first time filling
            cachedBounds = size;
        } else {
            // clear the reused bitmap before redrawing
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }

        PointF centerPoint = new PointF();
        ArcRect arcRect = new ArcRect();
        PointF[] intersectionPoints = new PointF[]{new PointF(), new PointF()};
        // Each inner corner starts at the square mitre point. If the corner has a curved inner
        // edge, it is moved to where the diagonal from the outer corner meets the inner ellipse.
        PointF topLeft = new PointF(borderWidths.left, borderWidths.top);
        if (cornerInsets.topLeft.isPositive()){
            // The ellipse frame is anchored at the inner corner with twice the corner inset as its
            // size, so its arc is that corner's inner curve.
            arcRect.setFrame(
                    topLeft.x,
                    topLeft.y,
                    cornerInsets.topLeft.width * 2,
                    cornerInsets.topLeft.height * 2
            );
            centerPoint.set(0, 0);
            // Both centerPoint and topLeft are shifted in place by the ellipse centre inside
            // clipLineToEllipse. Index 1 holds the root with the smaller x, which lies on the arc
            // nearer the outer corner.
            clipLineToEllipse(arcRect, centerPoint, topLeft, intersectionPoints);
            // A NaN comes from the square root of a negative number, meaning the line missed the
            // ellipse, and then no intersection point is copied.
            if (!Float.isNaN(intersectionPoints[1].x) && !Float.isNaN(intersectionPoints[1].y)){
                topLeft.set(intersectionPoints[1]);
            }
        }

        // get the point to diff left and bottom border
        PointF bottomLeft = new PointF(borderWidths.left, size.height - borderWidths.bottom);
        if (cornerInsets.bottomLeft.isPositive()){
            arcRect.setFrame(
                    bottomLeft.x,
                    bottomLeft.y - cornerInsets.bottomLeft.height * 2,
                    cornerInsets.bottomLeft.width * 2,
                    cornerInsets.bottomLeft.height * 2
            );
            centerPoint.set(0, size.height);
            clipLineToEllipse(arcRect, centerPoint, bottomLeft, intersectionPoints);
            if (!Float.isNaN(intersectionPoints[1].x) && !Float.isNaN(intersectionPoints[1].y)){
                bottomLeft.set(intersectionPoints[1]);
            }
        }

        // get the point to diff right and top border
        PointF topRight = new PointF(size.width - borderWidths.right, borderWidths.top);
        if (cornerInsets.topRight.isPositive()){
            arcRect.setFrame(
                    topRight.x - cornerInsets.topRight.width * 2,
                    topRight.y,
                    cornerInsets.topRight.width * 2,
                    cornerInsets.topRight.height * 2
            );
            centerPoint.set(size.width, 0);
            clipLineToEllipse(arcRect, centerPoint, topRight, intersectionPoints);
            // On the right side, index 0, the root with the larger x, is the intersection nearer
            // the outer corner.
            if (!Float.isNaN(intersectionPoints[0].x) && !Float.isNaN(intersectionPoints[0].y)){
                topRight.set(intersectionPoints[0]);
            }
        }

        // get the point to diff right and bottom border
        PointF bottomRight = new PointF(size.width - borderWidths.right, size.height - borderWidths.bottom);
        if (cornerInsets.bottomRight.isPositive()){
            arcRect.setFrame(
                    bottomRight.x - cornerInsets.bottomRight.width * 2,
                    bottomRight.y - cornerInsets.bottomRight.height * 2,
                    cornerInsets.bottomRight.width * 2,
                    cornerInsets.bottomRight.height * 2
            );
            centerPoint.set(size.width, size.height);
            clipLineToEllipse(arcRect, centerPoint, bottomRight, intersectionPoints);
            if (!Float.isNaN(intersectionPoints[0].x) && !Float.isNaN(intersectionPoints[0].y)){
                bottomRight.set(intersectionPoints[0]);
            }
        }

        // right border
        if (borderWidths.right > 0f){
            // Each side is a quadrilateral from its two outer corners to its two inner corner
            // points, so neighbouring sides meet along the diagonal. Sides with zero width are
            // skipped.
            path.moveTo(size.width, 0);
            path.lineTo(topRight.x, topRight.y);
            path.lineTo(bottomRight.x, bottomRight.y);
            path.lineTo(size.width, size.height);
            paint.setColor(borderColors.right);
            canvas.drawPath(path, paint);
            path.reset();
        }

        // bottom border
        if (borderWidths.bottom > 0f){
            path.moveTo(0, size.height);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(bottomRight.x, bottomRight.y);
            path.lineTo(size.width, size.height);
            paint.setColor(borderColors.bottom);
            canvas.drawPath(path, paint);
            path.reset();
        }

        // left border
        if (borderWidths.left > 0f){
            path.moveTo(0, 0);
            path.lineTo(topLeft.x, topLeft.y);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(0, size.height);
            paint.setColor(borderColors.left);
            canvas.drawPath(path, paint);
            path.reset();
        }

        // top border
        if (borderWidths.top > 0f){
            path.moveTo(0, 0);
            path.lineTo(topLeft.x, topLeft.y);
            path.lineTo(topRight.x, topRight.y);
            path.lineTo(size.width, 0);
            paint.setColor(borderColors.top);
            canvas.drawPath(path, paint);
            path.reset();
        }

        // A DST_IN draw with zero source alpha clears the destination inside the inner rounded
        // rectangle, so only the border ring keeps its colors.
        if (cornerInsets.hasRoundedCorner()){
            RectF rect = new RectF(
                    borderWidths.left, //
                    borderWidths.top, //
                    size.width - borderWidths.right, //
                    size.height - borderWidths.bottom //
            );
            path.addRoundRect(rect, radius, Path.Direction.CW);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setAlpha(0);
            canvas.drawPath(path, paint);
            paint.setAlpha(defaultAlpha);
            paint.setXfermode(null);
            path.reset();
        }

        if (hasFill){
            paint.setColor(fillColor);
            // DST_OVER paints the fill behind the existing pixels, so it shows through only where
            // the border left them transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }

        // Draws the outer rounded rectangle into a temporary bitmap and composites it with DST_IN,
        // which clears every pixel outside the rounded outline. The temporary bitmap is recycled
        // afterwards.
        if (hasRadius){
            RectF rect = new RectF(0, 0, size.width, size.height);
            Bitmap borderBitmap = Bitmap.createBitmap(size.intWidth(), size.intHeight(), Bitmap.Config.ARGB_8888);
            Canvas borderCanvas = new Canvas(borderBitmap);
            path.addRoundRect(rect, originalRadius, Path.Direction.CW);
            paint.setColor(ColorParser.DEFAULT_COLOR);
            borderCanvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(borderBitmap, 0, 0, paint);
            paint.setXfermode(null);
            path.reset();
            borderBitmap.recycle();
        }

        // The four values are the start and end of the horizontal span and of the vertical span
        // that lie between the fixed insets; this is the strip the nine-patch stretches.
        byte[] chunk = ColorValues.encode( //
                innerInsets.intLeft(), //
                size.intWidth() - innerInsets.intRight(), //
                innerInsets.intTop(), //
                size.intHeight() - innerInsets.intBottom() //
        );

        String name = "view-border-drawable" + "@" + hashCode();
        Rect padding = new Rect();

        // The padding rect is passed empty. The bitmap reference is dropped after caching, so the
        // next render allocates a fresh bitmap instead of drawing over the cached one.
        drawable = new NamedNinePatchDrawable(bitmap, chunk, padding, name);
        cacheDrawable(key, drawable);
        bitmap = null;

        invalidateSelf();
    }

    /**
     * Each corner's inset is its radius minus the adjacent border width, clamped at zero. For
     * example, radius 10 with a left width of 4 and a top width of 2 gives a top-left inset of 6
     * wide and 8 high.
     */
    private static CornerInsets computeCornerInsets(CornerRadii radius, Insets2 size){
        CornerInsets insets = new CornerInsets();
        insets.set( //
                Math.max(0, radius.topLeft - size.left), //
                Math.max(0, radius.topLeft - size.top), //
                Math.max(0, radius.topRight - size.right), //
                Math.max(0, radius.topRight - size.top), //
                Math.max(0, radius.bottomLeft - size.left), //
                Math.max(0, radius.bottomLeft - size.bottom), //
                Math.max(0, radius.bottomRight - size.right), //
                Math.max(0, radius.bottomRight - size.bottom) //
        );
        return insets;
    }

    /**
     * Each fixed margin is the border width plus the larger corner inset on that side. For
     * example, a top width of 2 with top-left and top-right heights of 8 and 3 gives a top margin
     * of 10.
     */
    private static Insets2 computeInnerBounds(Insets2 widths, CornerInsets insets){
        Insets2 bounds = new Insets2();
        bounds.set( //
                widths.top + Math.max(insets.topLeft.height, insets.topRight.height), //
                widths.right + Math.max(insets.bottomRight.width, insets.topRight.width), //
                widths.bottom + Math.max(insets.bottomLeft.height, insets.bottomRight.height), //
                widths.left + Math.max(insets.topLeft.width, insets.bottomLeft.width) //
        );
        return bounds;
    }

    /**
     * Substitutes y = m·x + b into x²/a² + y²/b2² = 1 and solves the quadratic. result[0] receives
     * the root with the larger x and result[1] the root with the smaller x, both translated back
     * by the centre. Both input points are modified in place.
     */
    private static void clipLineToEllipse(RectF ellipse, PointF p1, PointF p2, PointF[] result){
        PointF center = new PointF(ellipse.centerX(), ellipse.centerY());

        // move both points so that the ellipse center is the origin
        p1.x -= center.x;
        p1.y -= center.y;
        p2.x -= center.x;
        p2.y -= center.y;

        float m = (p2.y - p1.y) / (p2.x - p1.x);
        float a = ellipse.width() / 2;
        float b2 = ellipse.height() / 2;
        // Here b is the line's y-intercept after translation, which is not the same as the
        // semi-axis b2.
        float b = p1.y - p1.x * m;

        float b2Squared = b2 * b2;
        float a2 = a * a;
        float val1 = a2 * m * m + b2Squared;
        float val2 = a * 2 * a * b * m;
        double val3 = a2 * (b2Squared - b * b) / val1;
        float twoVal1 = val1 * 2;

        double temp = Math.pow(val2 / twoVal1, 2.0);
        float temp3 = (float) Math.sqrt(val3 + temp);
        float temp2 = -val2 / twoVal1;

        float xval1 = temp2 + temp3, xval2 = temp2 - temp3, yval1 = m * xval1 + b, yval2 = m * xval2 + b;
        result[0].set(xval1 + center.x, yval1 + center.y);
        result[1].set(xval2 + center.x, yval2 + center.y);
    }

    @Override
    public final void applyFillColor(int color) {
        setFillColor(color);
    }

    /**
     * Only a color that differs from the current fill marks the state dirty.
     */
    public void setFillColor(int fillColor){
        if (!ColorUtils.isSameColor(fillColor, this.fillColor)){
            this.fillColor = fillColor;
            setDirty(true);
        }
    }

    @Override
    public final int fillColor() {
        return fillColor;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void draw(Canvas canvas) {
        // Rebuilds at most once per change before painting; if nothing has been built, nothing is
        // drawn.
        updateDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void invalidateSelf(){
        if (drawable != null) {
            drawable.setBounds(getBounds());
        }
        super.invalidateSelf();
    }

    protected final boolean isBoundsChanged() {
        return boundsChanged;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        markBoundsChanged();
        setDirty(true);
        updateDrawable();
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // With no child, only the alpha byte of fillColor is replaced. The dirty flag is not set,
        // so the next rebuild happens only after another change.
        if (drawable != null) {
            drawable.setAlpha(alpha);
        } else {
            fillColor = ColorParser.argb(
                    alpha,
                    ColorParser.red(fillColor),
                    ColorParser.green(fillColor),
                    ColorParser.blue(fillColor)
            );
        }
    }

    @Override
    public int getAlpha() {
        if (drawable != null) {
            return drawable.getAlpha();
        }
        return ColorParser.alphaOf(fillColor);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * With no child nothing is drawn, so the drawable reports itself as translucent.
     */
    @Override
    public int getOpacity() {
        if (drawable != null) {
            return drawable.getOpacity();
        }
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Each positive radius is passed through OutlineHelper.computeCornerRadius with the bounds
     * size. When all radii are zero, cornerRadii are set to zero.
     */
    private void updateCornerRadii(Rect bounds){

        if (cornerRadii == null){
            cornerRadii = new CornerRadii();
        }

        float topLeft = radiusValues.get(0, 0f);
        float topRight = radiusValues.get(1, 0f);
        float bottomRight = radiusValues.get(3, 0f);
        float bottomLeft = radiusValues.get(2, 0f);

        if (0f == topLeft && 0f == topRight && 0f == bottomRight && 0f == bottomLeft){
            cornerRadii.setCorners(0f, 0f, 0f, 0f);
            return;
        }

        int width = bounds.width();
        int height = bounds.height();

        if (topLeft > 0){
            topLeft = OutlineHelper.computeCornerRadius(width, height, topLeft);
        }
        if (topRight > 0){
            topRight = OutlineHelper.computeCornerRadius(width, height, topRight);
        }
        if (bottomRight > 0){
            bottomRight = OutlineHelper.computeCornerRadius(width, height, bottomRight);
        }
        if (bottomLeft > 0){
            bottomLeft = OutlineHelper.computeCornerRadius(width, height, bottomLeft);
        }
        cornerRadii.setCorners( //
                topLeft, //
                topRight, //
                bottomRight, //
                bottomLeft //
        );
    }

}

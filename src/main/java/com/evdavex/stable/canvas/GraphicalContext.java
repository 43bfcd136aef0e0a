/*
 * Keeps the 2D drawing state of one CanvasView and applies drawing, clipping and transform calls
 * to the view's Canvas. The state covers the paint, fill and stroke colors, global alpha, line
 * width and dash, shadow, transform and current path. init must run first: it creates the paint,
 * the save stack and the resource cache and sizes the view's bitmap. saveState and restoreState
 * pair their canvas save and restore with a snapshot on a stack. Query answers added with
 * addResult during a batch are collected by takeResults.
 */
package com.evdavex.stable.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import com.evdavex.stable.canvas2.CanvasTarget;
import com.evdavex.stable.canvas2.PathSink;
import com.evdavex.stable.canvas2.PathSpec;
import com.evdavex.stable.canvas2.ShadowSpec;
import com.evdavex.stable.canvas2.ShaderSpec;
import com.evdavex.stable.color.ThemeColors;
import com.evdavex.stable.data.FontSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

final class GraphicalContext implements CanvasTarget {
    // Snapshot of the drawing state pushed by saveState()
    private class SavedState {
        int fillColor;
        float alphaScale;
        float lineWidth;
        Paint paint;
        int strokeColor;
        String fillStyleName;
        String strokeStyleName;
        String textBaseline;
        float[] lineDash;
        float lineDashOffset;
        ShadowLayer shadow;
    }

    /**
     * Created in init; only names starting with "obj-" get entries, each a lazily made
     * ShaderProvider.
     */
    private HashMap<String, ShaderSpec> resourceCache;
    private final CanvasView view;
    /**
     * The matrix last given to setTransformAbsolute or applyTransform; the path renderer is built
     * with it and updated on each change.
     */
    private PathSink transform;
    private TrackingPath pathRenderer;
    /**
     * Created on the first getShadow call and bound to the paint that is current at that moment.
     */
    private ShadowLayer shadow;
    /**
     * Snapshot stack for saveState and restoreState, newest last.
     */
    private LinkedList<SavedState> layers;
    private Paint paint;
    /**
     * Fill and stroke colors are stored with their own alpha; the getters scale it by alphaScale.
     */
    private int fillColor = Color.BLACK;
    private float alphaScale = 1.0f;
    private float lineWidth = 1.0f;
    private int strokeColor = Color.BLACK;
    private String fillStyleName;
    private String strokeStyleName;
    private String textBaseline = "alphabetic";
    private float[] lineDash;
    private float lineDashOffset;
    /**
     * Answers added during a batch, drained by takeResults.
     */
    private final List<Object> results = new ArrayList<>();

    public final void clearState() {
        // Only the cache and the save stack are emptied; paint, colors and transform keep their
        // values.
        this.resourceCache.clear();
        this.layers.clear();
    }

    public float measureText(String text, FontSpec spec) {
        // Measure with the given font, then restore the current paint settings
        float sizeFill = this.paint.getTextSize();
        Typeface originalFill = this.paint.getTypeface();
        // Only text size and typeface are swapped, so all other paint settings apply to the
        // measurement too.
        this.paint.setTextSize(spec.getSize());
        this.paint.setTypeface(spec.getTypeface());
        float width = this.paint.measureText(text);
        this.paint.setTextSize(sizeFill);
        this.paint.setTypeface(originalFill);
        return width;
    }

    public final void init(int canvasWidth, int canvasHeight) {
        this.paint = new Paint(1);
        this.paint.setAntiAlias(true);
        // Defaults used until script sets a font: text size 10.5 and the library's default
        // typeface.
        this.paint.setTextSize(10.5f);
        this.paint.setTypeface(FontSpec.DEFAULT_TYPEFACE);
        this.layers = new LinkedList();
        this.resourceCache = new HashMap();
        // The transform must exist before the path renderer, which is built from it.
        resetTransform();
        createPathRenderer();
        // Allocates, clears or replaces the view's bitmap; a zero width or height leaves the view
        // without one.
        this.view.resize(canvasWidth, canvasHeight);
    }

    @Override
    public final void setFillColor(int color) {
        this.fillColor = color;
    }

    @Override
    public final String getFillStyleName() {
        return this.fillStyleName;
    }

    @Override
    public final int getFillColor() {
        // An opaque fill (alpha 255) with alphaScale 0.5 gives round(127.5) = 128 as the alpha
        // passed to ThemeColors.withAlpha.
        int alpha = Math.round(((float) Color.alpha(this.fillColor)) * this.alphaScale);
        return ThemeColors.withAlpha(this.fillColor, alpha);
    }

    @Override
    public final void createPathRenderer() {
        this.pathRenderer = new TrackingPath(this.transform);
    }

    @Override
    public final void saveState() {
        // The canvas save comes first, so the canvas restore in restoreState undoes the clip and
        // matrix changes made after this point.
        this.view.getCanvas().save();
        SavedState layer = new SavedState();
        layer.paint = this.paint;
        layer.fillColor = this.fillColor;
        layer.strokeColor = this.strokeColor;
        layer.lineWidth = this.lineWidth;
        layer.alphaScale = this.alphaScale;
        layer.fillStyleName = this.fillStyleName;
        layer.strokeStyleName = this.strokeStyleName;
        layer.textBaseline = this.textBaseline;
        layer.lineDash = this.lineDash;
        layer.lineDashOffset = this.lineDashOffset;
        layer.shadow = this.shadow;
        this.layers.addLast(layer);
        // The snapshot keeps the old Paint object and drawing continues on a copy, so later paint
        // changes don't reach the saved state.
        this.paint = new Paint(this.paint);
        // The shadow settings go on with the copy, so they reach the paint that draws.
        this.shadow = this.shadow != null ? this.shadow.copyFor(this.paint) : null;
    }

    @Override
    public final void drawPathAndReset() {
        Canvas canvas = this.view.getCanvas();
        // Skipped entirely when the view has no Canvas yet.
        if (canvas != null) {
            this.pathRenderer.draw(canvas, this.paint);
            if (this.paint.getShader() != null) {
                // A shader set for this draw is removed afterwards so that it doesn't carry over
                // to the next draw.
                this.paint.setShader(null);
            }
        }
    }

    @Override
    public final int getStrokeColor() {
        int c = this.strokeColor;
        int alpha = Math.round(((float) Color.alpha(c)) * this.alphaScale);
        return ThemeColors.withAlpha(c, alpha);
    }

    @Override
    public final void invalidateView() {
        this.view.invalidate();
    }

    @Override
    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public final Canvas getCanvas() {
        return this.view.getCanvas();
    }

    @Override
    public ShadowSpec getShadow() {
        if (this.shadow == null) {
            // Made on first use for the current paint.
            this.shadow = new ShadowLayer(this.paint);
        }
        return this.shadow;
    }

    @Override
    public void clipToPath() {
        // Intersects the canvas clip with the current path; saveState and restoreState bound its
        // effect.
        getCanvas().clipPath(this.pathRenderer);
    }

    @Override
    public final float getLineWidth() {
        return this.lineWidth;
    }

    @Override
    public final PathSpec getPathRenderer() {
        return this.pathRenderer;
    }

    @Override
    public final PathSink getTransform() {
        return this.transform;
    }

    public final CanvasView getView() {
        return this.view;
    }

    public final void resetTransform() {
        this.transform = new PathSink();
    }

    @Override
    public final void drawRect(float left, float top, float right, float bottom) {
        Canvas canvas = getCanvas();
        if (canvas != null) {
            canvas.drawRect(left, top, right, bottom, getPaint());
        }
    }

    @Override
    public final void close() {
        this.pathRenderer.close();
    }

    @Override
    public final ShaderSpec getResource(String resource) {
        ShaderSpec provider = this.resourceCache.get(resource);
        // A null or unprefixed name returns the cached entry, which is null because only prefixed
        // names are stored. A prefixed name gets a provider on its first request and the same
        // provider afterwards.
        if (resource != null && resource.startsWith("obj-") && provider == null) {
            provider = new ShaderProvider(this.view.getModuleContext());
            this.resourceCache.put(resource, provider);
        }
        return provider;
    }

    @Override
    public final void translate(float x, float y) {
        // translate, scale and rotate change the Canvas matrix directly and leave the transform
        // field and path renderer as they are. They need init to have given the view a Canvas.
        getCanvas().translate(x, y);
    }

    @Override
    public final void setAlphaScale(float alpha) {
        this.alphaScale = alpha;
    }

    @Override
    public final float getAlphaScale() {
        return this.alphaScale;
    }

    @Override
    public final void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public final void setTransformAbsolute(float scaleX, float radX, float radY, float scaleY, float moveTransformX, float moveTransformY) {
        applyMatrix(new PathSink(scaleX, radX, radY, scaleY, moveTransformX, moveTransformY), true);
    }

    @Override
    public final void applyTransform(float scaleX, float radX, float radY, float scaleY, float moveTransformX, float moveTransformY) {
        applyMatrix(new PathSink(scaleX, radX, radY, scaleY, moveTransformX, moveTransformY), false);
    }

    private void applyMatrix(PathSink transform, boolean isAbsolute) {
        // The field and the path renderer take the given matrix itself, for relative calls too.
        this.transform = transform;
        this.pathRenderer.setPathSink(transform);
        // A relative identity matrix leaves the canvas alone; an absolute matrix, identity
        // included, always replaces the canvas transform.
        if (this.transform != null && (isAbsolute || !this.transform.isIdentity())) {
            Canvas canvas = getCanvas();
            if (isAbsolute) {
                canvas.setMatrix(this.transform.toMatrix());
            } else {
                canvas.concat(this.transform.toMatrix());
            }
        }
    }

    @Override
    public final void setFillStyleName(String fillStyleName) {
        this.fillStyleName = fillStyleName;
    }

    @Override
    public final String getStrokeStyleName() {
        return this.strokeStyleName;
    }

    @Override
    public final void setStrokeStyleName(String strokeStyleName) {
        this.strokeStyleName = strokeStyleName;
    }

    @Override
    public final void setTextBaseline(String textBaseline) {
        this.textBaseline = textBaseline;
    }

    @Override
    public final String getTextBaseline() {
        return this.textBaseline;
    }

    @Override
    public final void setLineDash(float[] intervals) {
        this.lineDash = intervals;
        applyLineDash();
    }

    @Override
    public final void setLineDashOffset(float offset) {
        this.lineDashOffset = offset;
        // Re-applied with the new offset; with no dash list, this just keeps the path effect
        // cleared.
        applyLineDash();
    }

    // An empty dash list means solid lines again; an odd list is repeated, as the canvas API does.
    private void applyLineDash() {
        float[] dash = this.lineDash;
        if (dash == null || dash.length == 0) {
            this.paint.setPathEffect(null);
            return;
        }
        // [5] becomes [5, 5], and [5, 10, 15] becomes [5, 10, 15, 5, 10, 15].
        if (dash.length % 2 == 1) {
            float[] doubled = new float[dash.length * 2];
            System.arraycopy(dash, 0, doubled, 0, dash.length);
            System.arraycopy(dash, 0, doubled, dash.length, dash.length);
            dash = doubled;
        }
        // The offset is passed as the DashPathEffect phase.
        this.paint.setPathEffect(new DashPathEffect(dash, this.lineDashOffset));
    }

    @Override
    public final void addResult(Object result) {
        this.results.add(result);
    }

    /**
     * The answers of the queries of the last flush, in order, or null when it asked nothing.
     */
    public final List<Object> takeResults() {
        if (this.results.isEmpty()) {
            return null;
        }
        // The copy is returned and the list emptied, so the next flush starts with no answers.
        List<Object> list = new ArrayList<>(this.results);
        this.results.clear();
        return list;
    }

    @Override
    public final void clearRect(float left, float top, float width, float height) {
        Canvas canvas = getCanvas();
        // The clip bounds in effect now, put back after the clear.
        Rect originalRect = canvas.getClipBounds();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Region.Op.REPLACE is not allowed for clipRect from API 26 on
            Region.Op op = Region.Op.REPLACE;
            // REPLACE makes the rectangle the only clip, so the clear ignores the current clip;
            // the last clipRect then replaces the clip again with the saved bounds.
            canvas.clipRect(left, top, left + width, top + height, op);
            // CLEAR mode sets the pixels inside the clip to fully transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.clipRect(originalRect, op);
        } else {
            // From API 26 on, the rectangle is intersected with the current clip inside a save and
            // restore, and the saved bounds are intersected once more afterwards.
            canvas.save();
            canvas.clipRect(left, top, width + left, height + top);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.restore();
            canvas.clipRect(originalRect);
        }

    }

    @Override
    public final void restoreState() {
        try {
            // Underflow of either the canvas save count or the snapshot stack surfaces as the
            // IllegalStateException below.
            getCanvas().restore();
            SavedState layer = this.layers.removeLast();
            this.paint = layer.paint;
            this.shadow = layer.shadow;
            this.fillColor = layer.fillColor;
            this.strokeColor = layer.strokeColor;
            this.alphaScale = layer.alphaScale;
            this.lineWidth = layer.lineWidth;
            this.fillStyleName = layer.fillStyleName;
            this.strokeStyleName = layer.strokeStyleName;
            this.textBaseline = layer.textBaseline;
            this.lineDash = layer.lineDash;
            this.lineDashOffset = layer.lineDashOffset;
        } catch (Exception e) {
            throw new IllegalStateException("Can not restore canvas state. There are no stored states in the GraphicalContext2D", e);
        }
    }

    @Override
    public final void scale(float scaleX, float scaleY) {
        getCanvas().scale(scaleX, scaleY);
    }

    @Override
    public final void rotate(float degrees) {
        getCanvas().rotate(degrees);
    }

    @Override
    public final void drawBitmapRect(Bitmap bitmap, Rect src, RectF dst) {
        Canvas canvas = getCanvas();
        if (canvas != null) {
            // Uses the current paint; skipped when the view has no Canvas.
            canvas.drawBitmap(bitmap, src, dst, getPaint());
        }
    }

    @Override
    public final void drawBitmapAt(Bitmap bitmap, float x, float y) {
        Canvas canvas = getCanvas();
        if (canvas != null) {
            canvas.drawBitmap(bitmap, x, y, getPaint());
        }
    }

    public GraphicalContext(CanvasView view) {
        // Only the view is kept; paint, stack, cache, transform and path stay null until init.
        this.view = view;

    }

}

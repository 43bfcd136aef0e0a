package com.evdavex.stable.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.evdavex.stable.svgengine.SvgEngine;

/**
 * A thin wrapper in which every method forwards to a single SvgEngine built from the parsed bytes.
 */
public class SvgDocument {

    private SvgEngine engine;

    private SvgDocument(SvgEngine engine) {
        this.engine = engine;
    }

    /**
     * Errors raised while the engine reads the bytes reach the caller as ParseException2.
     */
    public static SvgDocument parse(byte[] data) throws ParseException2 {
        return new SvgDocument(SvgEngine.fromBytes(data));
    }

    public void setScale(float scale) {
        this.engine.setScale(scale);
    }

    public float getHeight() {
        return this.engine.getHeight();
    }

    public void render(Canvas canvas, SvgViewBox viewBox) {
        this.engine.render(canvas, viewBox);
    }

    /**
     * @return the width specified in the root &lt;svg&gt; element.
     */
    public float getWidth() {
        return this.engine.getWidth();
    }

    /**
     * Sets the document's default font size.
     */
    public void setDefaultFontSize(float pointSize) {
        this.engine.setDefaultFontSize(pointSize);
    }

    /**
     * Override the document's viewbox with the given one.
     */
    public void setViewBox(float minX, float minY, float width, float height) {
        // Replaces the document's own viewBox for all later rendering.
        this.engine.setViewBox(minX, minY, width, height);
    }

    /**
     * Returns the document's rendering viewbox.
     */
    public RectF getViewBox() {
        return this.engine.getViewBox();
    }

    /**
     * Override the document's preserveAspectRatio with the given one.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.engine.setAspectRatio(aspectRatio);
    }

}

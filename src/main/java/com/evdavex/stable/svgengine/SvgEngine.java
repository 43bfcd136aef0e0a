package com.evdavex.stable.svgengine;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evdavex.stable.svg.AspectRatio;
import com.evdavex.stable.svg.ParseException2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Parses and renders SVG documents by handing them to the AndroidSVG library.
 */
public class SvgEngine {
    private final byte[] data;
    private SVG svg;
    private float scale = 1f;

    private SvgEngine(byte[] data, SVG svg) {
        this.data = data;
        this.svg = svg;
    }

    public static SvgEngine fromBytes(byte[] data) throws ParseException2 {
        return new SvgEngine(data, parse(data));
    }

    private static SVG parse(byte[] data) throws ParseException2 {
        if (data == null) {
            throw new ParseException2("No SVG data");
        }
        try {
            SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
            svg.getDocumentWidth(); // throws here, not when the size is read, for a document with no <svg> root
            return svg;
        } catch (SVGParseException | RuntimeException e) {
            throw new ParseException2(String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * The factor the document's own size is multiplied by when it is rendered without a viewport.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidth() {
        return svg.getDocumentWidth() * scale;
    }

    public float getHeight() {
        return svg.getDocumentHeight() * scale;
    }

    /**
     * Renders into the given viewport, fitting the viewBox by the aspect ratio; without a viewport
     * the document is drawn at its own size times the scale.
     */
    public void render(Canvas canvas, BoxBase viewPort) {
        if (viewPort != null && viewPort.isClosed()) {
            svg.renderToCanvas(canvas, new RectF(viewPort.minX, viewPort.minY,
                    viewPort.minX + viewPort.width, viewPort.minY + viewPort.height));
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas);
        canvas.restore();
    }

    /**
     * Sets the font size text inherits where the document gives none, by parsing the document
     * again with that size on its root element. The viewBox and aspect ratio set so far are kept.
     */
    public void setDefaultFontSize(float pointSize) {
        String text = new String(data, StandardCharsets.UTF_8);
        int root = text.indexOf("<svg");
        if (root < 0) {
            return;
        }
        int end = text.indexOf('>', root);
        if (end < 0 || text.substring(root, end).contains("font-size")) {
            return;
        }
        text = text.substring(0, root + 4) + " font-size=\"" + pointSize + "\"" + text.substring(root + 4);
        try {
            SVG reparsed = SVG.getFromString(text);
            RectF viewBox = svg.getDocumentViewBox();
            if (viewBox != null) {
                reparsed.setDocumentViewBox(viewBox.left, viewBox.top, viewBox.width(), viewBox.height());
            }
            reparsed.setDocumentPreserveAspectRatio(svg.getDocumentPreserveAspectRatio());
            svg = reparsed;
        } catch (SVGParseException e) {
            // The document parsed once, so this does not happen; the old one stays.
        }
    }

    public void setViewBox(float minX, float minY, float width, float height) {
        svg.setDocumentViewBox(minX, minY, width, height);
    }

    public RectF getViewBox() {
        return svg.getDocumentViewBox();
    }

    /**
     * DEFAULT (no alignment and no scale) is the SVG default, xMidYMid meet.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio == null || aspectRatio.getAlignment() == null && aspectRatio.getScale() == null) {
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.LETTERBOX);
            return;
        }
        PreserveAspectRatio.Alignment alignment = aspectRatio.getAlignment() == null
                ? PreserveAspectRatio.Alignment.xMidYMid
                : PreserveAspectRatio.Alignment.values()[aspectRatio.getAlignment().ordinal()];
        PreserveAspectRatio.Scale scaleMode = aspectRatio.getScale() == AspectRatio.Scale.slice
                ? PreserveAspectRatio.Scale.slice : PreserveAspectRatio.Scale.meet;
        svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.of(alignment + " " + scaleMode));
    }
}

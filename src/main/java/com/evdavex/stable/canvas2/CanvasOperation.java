package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.css.ColorParser;
import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/**
 * One 2D-context call that a batch records and the executor replays. getArgumentTypes() gives the
 * layout its arguments are packed in: one character per value, D double, B boolean, S string, I int.
 */
public abstract class CanvasOperation {
    protected final ModuleContext context;

    protected CanvasOperation() {
        this(null);
    }

    protected CanvasOperation(ModuleContext context) {
        this.context = context;
    }

    /** The context method or property name, as listed in CanvasOperations.canvasMethodNames. */
    public abstract String getName();

    public abstract String getArgumentTypes();

    public abstract void execute(CanvasTarget target, Arguments args);

    /** A CSS colour, or the fallback when the text is no colour. */
    static int parseColor(String value, int fallback) {
        try {
            return ColorParser.parseColor(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Sets the paint up for filling with the current fill colour or gradient/pattern. */
    static Paint prepareFill(CanvasTarget target) {
        Paint paint = target.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(target.getFillColor());
        applyShader(target, paint, target.getFillStyleName());
        return paint;
    }

    /** Sets the paint up for stroking with the current stroke colour, width and gradient/pattern. */
    static Paint prepareStroke(CanvasTarget target) {
        Paint paint = target.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(target.getLineWidth());
        paint.setColor(target.getStrokeColor());
        applyShader(target, paint, target.getStrokeStyleName());
        return paint;
    }

    private static void applyShader(CanvasTarget target, Paint paint, String styleName) {
        ShaderSpec shader = styleName != null ? target.getResource(styleName) : null;
        paint.setShader(shader != null ? shader.getShader() : null);
    }
}

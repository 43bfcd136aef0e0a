package com.evdavex.stable.canvas2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The fillText call of the 2D context. */
final class FillTextOperation extends CanvasOperation {
    FillTextOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "fillText";
    }

    @Override
    public String getArgumentTypes() {
        return "SDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        drawText(target, prepareFill(target), args);
    }

    /**
     * Draws text at (x, y) moved from the given baseline to the alphabetic one; a positive max
     * width narrows wider text to fit.
     */
    static void drawText(CanvasTarget target, Paint paint, Arguments args) {
        String text = args.getString(0);
        Canvas canvas = target.getCanvas();
        if (text == null || canvas == null) {
            return;
        }
        float y = args.getFloat(2);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        String baseline = target.getTextBaseline();
        if ("top".equals(baseline) || "hanging".equals(baseline)) {
            y -= metrics.ascent;
        } else if ("middle".equals(baseline)) {
            y -= (metrics.ascent + metrics.descent) / 2f;
        } else if ("bottom".equals(baseline) || "ideographic".equals(baseline)) {
            y -= metrics.descent;
        }
        float maxWidth = args.getFloat(3);
        float scaleX = paint.getTextScaleX();
        float width = paint.measureText(text);
        if (maxWidth > 0f && width > maxWidth) {
            paint.setTextScaleX(scaleX * maxWidth / width);
        }
        canvas.drawText(text, args.getFloat(1), y, paint);
        paint.setTextScaleX(scaleX);
        paint.setShader(null);
    }
}

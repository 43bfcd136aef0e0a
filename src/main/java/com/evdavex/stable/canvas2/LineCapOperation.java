package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The lineCap call of the 2D context. */
final class LineCapOperation extends CanvasOperation {
    LineCapOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "lineCap";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String cap = args.getString(0);
        Paint.Cap value = Paint.Cap.BUTT;
        if ("round".equals(cap)) {
            value = Paint.Cap.ROUND;
        } else if ("square".equals(cap)) {
            value = Paint.Cap.SQUARE;
        }
        target.getPaint().setStrokeCap(value);
    }
}

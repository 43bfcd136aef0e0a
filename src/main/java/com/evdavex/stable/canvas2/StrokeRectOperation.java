package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The strokeRect call of the 2D context. */
final class StrokeRectOperation extends CanvasOperation {
    StrokeRectOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "strokeRect";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float x = args.getFloat(0);
        float y = args.getFloat(1);
        Paint paint = prepareStroke(target);
        target.drawRect(x, y, x + args.getFloat(2), y + args.getFloat(3));
        paint.setShader(null);
    }
}

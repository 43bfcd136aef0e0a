package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The fillRect call of the 2D context. */
final class FillRectOperation extends CanvasOperation {
    FillRectOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "fillRect";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float x = args.getFloat(0);
        float y = args.getFloat(1);
        Paint paint = prepareFill(target);
        target.drawRect(x, y, x + args.getFloat(2), y + args.getFloat(3));
        paint.setShader(null);
    }
}

package com.evdavex.stable.canvas2;

import android.graphics.Path;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The rect call of the 2D context. */
final class RectOperation extends CanvasOperation {
    RectOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "rect";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float x = args.getFloat(0);
        float y = args.getFloat(1);
        target.getPathRenderer().addRect(x, y, x + args.getFloat(2), y + args.getFloat(3), Path.Direction.CW);
    }
}

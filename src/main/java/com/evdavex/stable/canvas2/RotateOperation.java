package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The rotate call of the 2D context. */
final class RotateOperation extends CanvasOperation {
    RotateOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "rotate";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        // The context takes radians, the canvas degrees.
        target.rotate((float) Math.toDegrees(args.getFloat(0)));
    }
}

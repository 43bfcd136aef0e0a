package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The scale call of the 2D context. */
final class ScaleOperation extends CanvasOperation {
    ScaleOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "scale";
    }

    @Override
    public String getArgumentTypes() {
        return "DD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.scale(args.getFloat(0), args.getFloat(1));
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The transform call of the 2D context. */
final class TransformOperation extends CanvasOperation {
    TransformOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "transform";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.applyTransform(args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3), args.getFloat(4), args.getFloat(5));
    }
}

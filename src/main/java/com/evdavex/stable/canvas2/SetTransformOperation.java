package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The setTransform call of the 2D context. */
final class SetTransformOperation extends CanvasOperation {
    SetTransformOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "setTransform";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.setTransformAbsolute(args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3), args.getFloat(4), args.getFloat(5));
    }
}

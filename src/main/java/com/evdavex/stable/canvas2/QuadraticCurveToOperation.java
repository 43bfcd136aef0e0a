package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The quadraticCurveTo call of the 2D context. */
final class QuadraticCurveToOperation extends CanvasOperation {
    QuadraticCurveToOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "quadraticCurveTo";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        PathSpec path = target.getPathRenderer();
        if (path.isEmpty()) {
            path.moveTo(args.getFloat(0), args.getFloat(1));
        }
        path.quadTo(args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3));
    }
}

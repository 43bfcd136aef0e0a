package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The bezierCurveTo call of the 2D context. */
final class BezierCurveToOperation extends CanvasOperation {
    BezierCurveToOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "bezierCurveTo";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        PathSpec path = target.getPathRenderer();
        if (path.isEmpty()) {
            path.moveTo(args.getFloat(0), args.getFloat(1));
        }
        path.cubicTo(args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3), args.getFloat(4), args.getFloat(5));
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The lineTo call of the 2D context. */
final class LineToOperation extends CanvasOperation {
    LineToOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "lineTo";
    }

    @Override
    public String getArgumentTypes() {
        return "DD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        PathSpec path = target.getPathRenderer();
        // On an empty path lineTo only sets the start point.
        if (path.isEmpty()) {
            path.moveTo(args.getFloat(0), args.getFloat(1));
        } else {
            path.lineTo(args.getFloat(0), args.getFloat(1));
        }
    }
}

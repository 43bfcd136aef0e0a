package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The ellipse call of the 2D context. */
final class EllipseOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "ellipse";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDDDDB";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        ArcOperation.addArc(target.getPathRenderer(), args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3),
                args.getFloat(4), args.getFloat(5), args.getFloat(6), args.getBoolean(7));
    }
}

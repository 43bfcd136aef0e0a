package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The lineDashOffset call of the 2D context. */
final class LineDashOffsetOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "lineDashOffset";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.setLineDashOffset(args.getFloat(0));
    }
}

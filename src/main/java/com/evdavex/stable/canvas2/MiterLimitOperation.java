package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The miterLimit call of the 2D context. */
final class MiterLimitOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "miterLimit";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float limit = args.getFloat(0);
        if (limit > 0f) {
            target.getPaint().setStrokeMiter(limit);
        }
    }
}

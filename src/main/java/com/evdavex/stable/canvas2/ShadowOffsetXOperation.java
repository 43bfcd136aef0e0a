package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The shadowOffsetX call of the 2D context. */
final class ShadowOffsetXOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "shadowOffsetX";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.getShadow().setDx(args.getFloat(0));
    }
}

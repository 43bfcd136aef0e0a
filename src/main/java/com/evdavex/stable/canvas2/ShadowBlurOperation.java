package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The shadowBlur call of the 2D context. */
final class ShadowBlurOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "shadowBlur";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        // The canvas blur is a standard deviation times two; the paint takes a radius.
        target.getShadow().setRadius(args.getFloat(0) / 2f);
    }
}

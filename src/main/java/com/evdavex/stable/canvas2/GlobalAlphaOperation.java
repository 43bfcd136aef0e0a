package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The globalAlpha call of the 2D context. */
final class GlobalAlphaOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "globalAlpha";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float alpha = args.getFloat(0);
        // Values outside 0..1 are ignored.
        if (alpha >= 0f && alpha <= 1f) {
            target.setAlphaScale(alpha);
        }
    }
}

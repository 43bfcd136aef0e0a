package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The textBaseline call of the 2D context. */
final class TextBaselineOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "textBaseline";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.setTextBaseline(args.getString(0));
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The save call of the 2D context. */
final class SaveOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "save";
    }

    @Override
    public String getArgumentTypes() {
        return "";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.saveState();
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The restore call of the 2D context. */
final class RestoreOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "restore";
    }

    @Override
    public String getArgumentTypes() {
        return "";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.restoreState();
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The closePath call of the 2D context. */
final class ClosePathOperation extends CanvasOperation {
    ClosePathOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "closePath";
    }

    @Override
    public String getArgumentTypes() {
        return "";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.close();
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The beginPath call of the 2D context. */
final class BeginPathOperation extends CanvasOperation {
    BeginPathOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "beginPath";
    }

    @Override
    public String getArgumentTypes() {
        return "";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.createPathRenderer();
    }
}

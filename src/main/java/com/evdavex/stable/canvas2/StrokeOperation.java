package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The stroke call of the 2D context. */
final class StrokeOperation extends CanvasOperation {
    StrokeOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "stroke";
    }

    @Override
    public String getArgumentTypes() {
        return "";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        prepareStroke(target);
        target.drawPathAndReset();
    }
}

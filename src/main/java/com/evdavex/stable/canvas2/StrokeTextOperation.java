package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The strokeText call of the 2D context. */
final class StrokeTextOperation extends CanvasOperation {
    StrokeTextOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "strokeText";
    }

    @Override
    public String getArgumentTypes() {
        return "SDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        FillTextOperation.drawText(target, prepareStroke(target), args);
    }
}

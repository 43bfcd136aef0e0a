package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The clearRect call of the 2D context. */
final class ClearRectOperation extends CanvasOperation {
    ClearRectOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "clearRect";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.clearRect(args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(3));
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The moveTo call of the 2D context. */
final class MoveToOperation extends CanvasOperation {
    MoveToOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "moveTo";
    }

    @Override
    public String getArgumentTypes() {
        return "DD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.getPathRenderer().moveTo(args.getFloat(0), args.getFloat(1));
    }
}

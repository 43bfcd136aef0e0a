package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The translate call of the 2D context. */
final class TranslateOperation extends CanvasOperation {
    TranslateOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "translate";
    }

    @Override
    public String getArgumentTypes() {
        return "DD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.translate(args.getFloat(0), args.getFloat(1));
    }
}

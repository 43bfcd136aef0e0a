package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The shadowOffsetY call of the 2D context. */
final class ShadowOffsetYOperation extends CanvasOperation {
    ShadowOffsetYOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "shadowOffsetY";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.getShadow().setDy(args.getFloat(0));
    }
}

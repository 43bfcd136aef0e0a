package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The measureText call of the 2D context. */
final class MeasureTextOperation extends CanvasOperation {
    MeasureTextOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "measureText";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String text = args.getString(0);
        target.addResult(text == null ? 0f : target.getPaint().measureText(text));
    }
}

package com.evdavex.stable.canvas2;

import android.graphics.Path;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The fill call of the 2D context. */
final class FillOperation extends CanvasOperation {
    FillOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "fill";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.getPathRenderer().setFillType("evenodd".equals(args.getString(0)) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        prepareFill(target);
        target.drawPathAndReset();
    }
}

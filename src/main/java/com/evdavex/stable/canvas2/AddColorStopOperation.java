package com.evdavex.stable.canvas2;

import android.graphics.Color;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.graphics.ShaderSource;
import com.evdavex.stable.referer.ModuleContext;

/** The addColorStop call of the 2D context. */
final class AddColorStopOperation extends CanvasOperation {
    AddColorStopOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "addColorStop";
    }

    @Override
    public String getArgumentTypes() {
        return "SDS";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        ShaderSpec gradient = target.getResource(args.getString(0));
        if (gradient != null) {
            gradient.addStop(new ShaderSource.ColorStop(args.getFloat(1), parseColor(args.getString(2), Color.TRANSPARENT)));
        }
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The createRadialGradient call of the 2D context. */
final class CreateRadialGradientOperation extends CanvasOperation {
    CreateRadialGradientOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "createRadialGradient";
    }

    @Override
    public String getArgumentTypes() {
        return "SDDDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        ShaderSpec gradient = target.getResource(args.getString(0));
        if (gradient != null) {
            gradient.setGradientPoints(args.getFloat(1), args.getFloat(2), args.getFloat(3),
                    args.getFloat(4), args.getFloat(5), args.getFloat(6));
        }
    }
}

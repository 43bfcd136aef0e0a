package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The createLinearGradient call of the 2D context. */
final class CreateLinearGradientOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "createLinearGradient";
    }

    @Override
    public String getArgumentTypes() {
        return "SDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        ShaderSpec gradient = target.getResource(args.getString(0));
        if (gradient != null) {
            gradient.setGradientPoints(args.getFloat(1), args.getFloat(2), 0f, args.getFloat(3), args.getFloat(4), 0f);
        }
    }
}

package com.evdavex.stable.canvas2;

import android.graphics.Color;

import com.evdavex.stable.data.Arguments;

/** The shadowColor call of the 2D context. */
final class ShadowColorOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "shadowColor";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        target.getShadow().setColor(parseColor(args.getString(0), Color.TRANSPARENT));
    }
}

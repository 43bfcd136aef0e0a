package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The strokeStyle call of the 2D context. */
final class StrokeStyleOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "strokeStyle";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String style = args.getString(0);
        if (style != null && style.startsWith("obj-")) {
            target.setStrokeStyleName(style);
        } else {
            target.setStrokeStyleName(null);
            target.setStrokeColor(parseColor(style, target.getStrokeColor()));
        }
    }
}

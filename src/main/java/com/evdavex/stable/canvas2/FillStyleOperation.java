package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The fillStyle call of the 2D context. */
final class FillStyleOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "fillStyle";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String style = args.getString(0);
        // "obj-" names a gradient or pattern made earlier; anything else is a colour.
        if (style != null && style.startsWith("obj-")) {
            target.setFillStyleName(style);
        } else {
            target.setFillStyleName(null);
            target.setFillColor(parseColor(style, target.getFillColor()));
        }
    }
}

package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;

/** The lineWidth call of the 2D context. */
final class LineWidthOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "lineWidth";
    }

    @Override
    public String getArgumentTypes() {
        return "D";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float width = args.getFloat(0);
        // Zero, negative and NaN widths are ignored, as the canvas API does.
        if (width > 0f) {
            target.setLineWidth(width);
            target.getPaint().setStrokeWidth(width);
        }
    }
}

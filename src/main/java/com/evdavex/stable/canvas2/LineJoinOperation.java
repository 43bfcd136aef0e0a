package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;

/** The lineJoin call of the 2D context. */
final class LineJoinOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "lineJoin";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String join = args.getString(0);
        Paint.Join value = Paint.Join.MITER;
        if ("round".equals(join)) {
            value = Paint.Join.ROUND;
        } else if ("bevel".equals(join)) {
            value = Paint.Join.BEVEL;
        }
        target.getPaint().setStrokeJoin(value);
    }
}

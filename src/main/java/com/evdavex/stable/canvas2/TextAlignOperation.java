package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The textAlign call of the 2D context. */
final class TextAlignOperation extends CanvasOperation {
    TextAlignOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "textAlign";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        String align = args.getString(0);
        Paint.Align value = Paint.Align.LEFT;
        if ("center".equals(align)) {
            value = Paint.Align.CENTER;
        } else if ("right".equals(align) || "end".equals(align)) {
            value = Paint.Align.RIGHT;
        }
        target.getPaint().setTextAlign(value);
    }
}

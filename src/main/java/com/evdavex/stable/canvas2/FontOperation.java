package com.evdavex.stable.canvas2;

import android.graphics.Paint;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.data.FontSpec;
import com.evdavex.stable.referer.ModuleContext;

/** The font call of the 2D context. */
final class FontOperation extends CanvasOperation {
    FontOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "font";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        FontSpec font = FontSpec.load(context, args.getString(0));
        if (font != null) {
            Paint paint = target.getPaint();
            if (font.getSize() != null) {
                paint.setTextSize(font.getSize());
            }
            paint.setTypeface(font.getTypeface());
        }
    }
}

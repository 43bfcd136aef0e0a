package com.evdavex.stable.canvas2;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.evdavex.stable.data.Arguments;

import java.util.HashMap;
import java.util.Map;

/** The globalCompositeOperation call of the 2D context. */
final class GlobalCompositeOperation extends CanvasOperation {
    @Override
    public String getName() {
        return "globalCompositeOperation";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        PorterDuff.Mode mode = MODES.get(args.getString(0));
        // source-over is the paint's own mode; an unknown name leaves the mode as it is.
        if ("source-over".equals(args.getString(0))) {
            target.getPaint().setXfermode(null);
        } else if (mode != null) {
            target.getPaint().setXfermode(new PorterDuffXfermode(mode));
        }
    }

    private static final Map<String, PorterDuff.Mode> MODES = new HashMap<>();

    static {
        MODES.put("source-in", PorterDuff.Mode.SRC_IN);
        MODES.put("source-out", PorterDuff.Mode.SRC_OUT);
        MODES.put("source-atop", PorterDuff.Mode.SRC_ATOP);
        MODES.put("destination-over", PorterDuff.Mode.DST_OVER);
        MODES.put("destination-in", PorterDuff.Mode.DST_IN);
        MODES.put("destination-out", PorterDuff.Mode.DST_OUT);
        MODES.put("destination-atop", PorterDuff.Mode.DST_ATOP);
        MODES.put("lighter", PorterDuff.Mode.ADD);
        MODES.put("copy", PorterDuff.Mode.SRC);
        MODES.put("xor", PorterDuff.Mode.XOR);
        MODES.put("multiply", PorterDuff.Mode.MULTIPLY);
        MODES.put("screen", PorterDuff.Mode.SCREEN);
        MODES.put("overlay", PorterDuff.Mode.OVERLAY);
        MODES.put("darken", PorterDuff.Mode.DARKEN);
        MODES.put("lighten", PorterDuff.Mode.LIGHTEN);
    }
}

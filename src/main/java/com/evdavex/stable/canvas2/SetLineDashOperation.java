package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The setLineDash call of the 2D context. */
final class SetLineDashOperation extends CanvasOperation {
    SetLineDashOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "setLineDash";
    }

    @Override
    public String getArgumentTypes() {
        return "S";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        // The segments come as one comma-separated string, since a layout has a fixed length.
        String list = args.getString(0);
        String[] parts = list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
        float[] segments = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                segments[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                return;
            }
            // A negative or non-finite segment makes the whole call be ignored.
            if (segments[i] < 0f || Float.isNaN(segments[i]) || Float.isInfinite(segments[i])) {
                return;
            }
        }
        target.setLineDash(segments);
    }
}

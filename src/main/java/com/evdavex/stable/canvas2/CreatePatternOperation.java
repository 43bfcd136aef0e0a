package com.evdavex.stable.canvas2;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The createPattern call of the 2D context. */
final class CreatePatternOperation extends CanvasOperation {
    CreatePatternOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "createPattern";
    }

    @Override
    public String getArgumentTypes() {
        return "SSS";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        ShaderSpec pattern = target.getResource(args.getString(0));
        if (pattern != null) {
            // The image is named by the id of an image bitmap, an image or a canvas of the page.
            String repetition = args.getString(2);
            pattern.setImage(args.getString(1), repetition == null || repetition.isEmpty() ? "repeat" : repetition);
        }
    }
}

package com.evdavex.stable.canvas2;

import android.graphics.Paint;
import android.graphics.Path;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The isPointInStroke call of the 2D context. */
final class IsPointInStrokeOperation extends CanvasOperation {
    IsPointInStrokeOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "isPointInStroke";
    }

    @Override
    public String getArgumentTypes() {
        return "DD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        Paint paint = new Paint(target.getPaint());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(target.getLineWidth());
        Path outline = new Path();
        // The outline of the stroke is filled, so the point test runs against its area.
        paint.getFillPath((Path) target.getPathRenderer(), outline);
        target.addResult(IsPointInPathOperation.contains(outline, args.getFloat(0), args.getFloat(1)));
    }
}

package com.evdavex.stable.canvas2;

import android.graphics.RectF;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The arc call of the 2D context. */
final class ArcOperation extends CanvasOperation {
    ArcOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "arc";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDDB";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        addArc(target.getPathRenderer(), args.getFloat(0), args.getFloat(1), args.getFloat(2), args.getFloat(2),
                0f, args.getFloat(3), args.getFloat(4), args.getBoolean(5));
    }

    /**
     * Adds an elliptic arc from startAngle to endAngle (radians, clockwise unless anticlockwise),
     * joined to the current point by a line. A sweep of a full turn or more draws the whole ellipse.
     */
    static void addArc(PathSpec path, float x, float y, float radiusX, float radiusY, float rotation,
                       float startAngle, float endAngle, boolean anticlockwise) {
        if (radiusX < 0f || radiusY < 0f) {
            throw new IllegalArgumentException("The radius provided is negative.");
        }
        double twoPi = Math.PI * 2;
        double sweep = endAngle - startAngle;
        if (!anticlockwise && sweep >= twoPi || anticlockwise && -sweep >= twoPi) {
            sweep = anticlockwise ? -twoPi : twoPi;
        } else {
            // Reduce to (-2pi, 2pi) in the drawing direction.
            sweep = sweep % twoPi;
            if (!anticlockwise && sweep < 0) {
                sweep += twoPi;
            } else if (anticlockwise && sweep > 0) {
                sweep -= twoPi;
            }
        }
        float start = (float) Math.toDegrees(startAngle + rotation);
        float sweepDegrees = (float) Math.toDegrees(sweep);
        RectF oval = new RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        // Path.arcTo reduces a sweep of 360 to nothing, so a full turn goes in two halves.
        if (Math.abs(sweepDegrees) >= 360f) {
            path.arcTo(oval, start, sweepDegrees / 2f, false);
            path.arcTo(oval, start + sweepDegrees / 2f, sweepDegrees / 2f, false);
        } else {
            path.arcTo(oval, start, sweepDegrees, false);
        }
    }
}

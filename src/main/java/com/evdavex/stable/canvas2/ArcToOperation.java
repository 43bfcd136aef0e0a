package com.evdavex.stable.canvas2;

import android.graphics.RectF;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.graphics.PathBuilder;
import com.evdavex.stable.referer.ModuleContext;

/** The arcTo call of the 2D context. */
final class ArcToOperation extends CanvasOperation {
    ArcToOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "arcTo";
    }

    @Override
    public String getArgumentTypes() {
        return "DDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        float x1 = args.getFloat(0);
        float y1 = args.getFloat(1);
        float x2 = args.getFloat(2);
        float y2 = args.getFloat(3);
        float radius = args.getFloat(4);
        if (radius < 0f) {
            throw new IllegalArgumentException("The radius provided is negative.");
        }
        PathSpec path = target.getPathRenderer();
        if (path.isEmpty()) {
            path.moveTo(x1, y1);
            return;
        }
        PathBuilder.Point last = path.getLastPoint();
        float x0 = last.x;
        float y0 = last.y;
        // The arc touches the line (x0,y0)-(x1,y1) and the line (x1,y1)-(x2,y2); when the points
        // are in one line or the radius is zero, a straight line to (x1,y1) is all there is.
        double ux = x0 - x1, uy = y0 - y1, vx = x2 - x1, vy = y2 - y1;
        double lu = Math.hypot(ux, uy), lv = Math.hypot(vx, vy);
        double cross = ux * vy - uy * vx;
        if (radius == 0f || lu == 0 || lv == 0 || Math.abs(cross) < 1e-9) {
            path.lineTo(x1, y1);
            return;
        }
        double cos = (ux * vx + uy * vy) / (lu * lv);
        double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
        double tangent = radius / Math.tan(angle / 2);
        float tx0 = (float) (x1 + ux / lu * tangent), ty0 = (float) (y1 + uy / lu * tangent);
        float tx1 = (float) (x1 + vx / lv * tangent), ty1 = (float) (y1 + vy / lv * tangent);
        // The centre lies along the bisector, radius / sin(angle / 2) away from the corner.
        double bx = ux / lu + vx / lv, by = uy / lu + vy / lv;
        double lb = Math.hypot(bx, by);
        double distance = radius / Math.sin(angle / 2);
        float cx = (float) (x1 + bx / lb * distance), cy = (float) (y1 + by / lb * distance);
        double start = Math.atan2(ty0 - cy, tx0 - cx);
        double end = Math.atan2(ty1 - cy, tx1 - cx);
        double sweep = end - start;
        if (sweep > Math.PI) {
            sweep -= Math.PI * 2;
        } else if (sweep < -Math.PI) {
            sweep += Math.PI * 2;
        }
        path.lineTo(tx0, ty0);
        path.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius),
                (float) Math.toDegrees(start), (float) Math.toDegrees(sweep), false);
    }
}

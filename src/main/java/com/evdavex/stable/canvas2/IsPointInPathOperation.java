package com.evdavex.stable.canvas2;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.referer.ModuleContext;

/** The isPointInPath call of the 2D context. */
final class IsPointInPathOperation extends CanvasOperation {
    IsPointInPathOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "isPointInPath";
    }

    @Override
    public String getArgumentTypes() {
        return "DDS";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        PathSpec spec = target.getPathRenderer();
        spec.setFillType("evenodd".equals(args.getString(2)) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        target.addResult(contains((Path) spec, args.getFloat(0), args.getFloat(1)));
    }

    /** Whether the point lies inside the area of the path (in whole pixels). */
    static boolean contains(Path path, float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region clip = new Region((int) Math.floor(bounds.left) - 1, (int) Math.floor(bounds.top) - 1,
                (int) Math.ceil(bounds.right) + 1, (int) Math.ceil(bounds.bottom) + 1);
        Region region = new Region();
        region.setPath(path, clip);
        return region.contains((int) Math.floor(x), (int) Math.floor(y));
    }
}

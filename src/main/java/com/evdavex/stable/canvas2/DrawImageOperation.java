package com.evdavex.stable.canvas2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.image.BitmapResource;
import com.evdavex.stable.referer.ModuleContext;

/** The drawImage call of the 2D context. */
final class DrawImageOperation extends CanvasOperation {
    DrawImageOperation(ModuleContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "drawImage";
    }

    @Override
    public String getArgumentTypes() {
        return "SDDDDDDDD";
    }

    @Override
    public void execute(CanvasTarget target, Arguments args) {
        Object image = context.getResourceCache().getObject(args.getString(0));
        Bitmap bitmap = image instanceof BitmapResource ? ((BitmapResource) image).getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The source rect is the whole image when its width is negative (the 3 and 5 argument
        // forms); the destination size is the source size when its width is negative.
        float sx = args.getFloat(1), sy = args.getFloat(2), sw = args.getFloat(3), sh = args.getFloat(4);
        float dx = args.getFloat(5), dy = args.getFloat(6), dw = args.getFloat(7), dh = args.getFloat(8);
        if (sw < 0f || sh < 0f) {
            sx = 0f;
            sy = 0f;
            sw = bitmap.getWidth();
            sh = bitmap.getHeight();
        }
        if (dw < 0f || dh < 0f) {
            dw = sw;
            dh = sh;
        }
        Paint paint = target.getPaint();
        int alpha = paint.getAlpha();
        paint.setShader(null);
        paint.setAlpha(Math.round(255 * target.getAlphaScale()));
        target.drawBitmapRect(bitmap, new Rect(Math.round(sx), Math.round(sy), Math.round(sx + sw), Math.round(sy + sh)),
                new RectF(dx, dy, dx + dw, dy + dh));
        paint.setAlpha(alpha);
    }
}

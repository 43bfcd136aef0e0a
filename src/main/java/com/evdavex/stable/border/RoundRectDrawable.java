package com.evdavex.stable.border;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap stretched over the whole bounds with rounded corners and an optional stroke; a
 * GravityDrawable gives it its own border radii and width.
 */
public class RoundRectDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float[] radii = new float[8];
    private int strokeWidth;

    public RoundRectDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Corner radii as x and y pairs clockwise from the top-left; four values give one per corner.
     */
    public void setCornerRadii(float[] cornerRadii) {
        if (cornerRadii.length == 4) {
            radii = new float[]{cornerRadii[0], cornerRadii[0], cornerRadii[1], cornerRadii[1],
                    cornerRadii[2], cornerRadii[2], cornerRadii[3], cornerRadii[3]};
        } else {
            radii = cornerRadii.clone();
        }
        invalidateSelf();
    }

    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        if (bounds.isEmpty()) return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(matrix);
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0 && (strokePaint.getColor() >>> 24) != 0) {
            float half = strokeWidth / 2f;
            float[] strokeRadii = new float[radii.length];
            for (int i = 0; i < radii.length; i++) {
                strokeRadii[i] = Math.max(0f, radii[i] - half);
            }
            bounds.inset(half, half);
            path.reset();
            path.addRoundRect(bounds, strokeRadii, Path.Direction.CW);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}

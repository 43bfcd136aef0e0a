/*
 * Draws an icon made of up to three straight strokes whose endpoints slide along fixed cubic
 * curves as a progress value goes from 0 to 1. Each StrokeSegment has two PathMeasurers, one for
 * the stroke's start and one for its end. Each PathMeasurer walks its first curve over progress
 * 0–0.5 and its second curve over 0.5–1. draw() has every visible segment sample its two points
 * and draw a line between them. setBack, setFlipped and setProgress choose which strokes show,
 * whether the icon is mirrored vertically, and where the points are sampled.
 */
package com.evdavex.stable.navigation;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackArrowDrawable extends Drawable {

    private final Rect bounds;
    private final Paint paint;
    private final boolean round;

    /**
     * Scratch buffers shared by all three segments: each draw2 call overwrites both arrays before
     * drawing, so no segment may rely on values left by another.
     */
    private final float[] startPoint = {0, 0}, endPoint = {0, 0};
    /**
     * Half the stroke width in pixels; with round caps each stroke is trimmed by this much at both
     * ends so the caps do not lengthen it.
     */
    private final float halfStroke;
    private StrokeSegment topSegment, middleSegment, bottomSegment;
    /**
     * Per-draw scratch for adjustEndpoints, kept as fields; after a draw they hold only the last
     * segment's values.
     */
    private float deltaX, deltaY;
    private float segmentLength;
    private float startFraction, endFraction;

    /**
     * Sample position along the curves, kept in [0, 1] by setProgress and read by
     * StrokeSegment.draw2 on every draw.
     */
    private float progress;
    private boolean flipped;
    /**
     * When true, draw() skips middleSegment, leaving two strokes.
     */
    private boolean isBack;

    public BackArrowDrawable(Resources resources, boolean round) {
        this.round = round;

        float density = resources.getDisplayMetrics().density;
        // The stroke is 2 dp wide: at density 2.0 that is 4 px, giving halfStroke 2 px.
        float strokeWidth = 2 * density;
        halfStroke = strokeWidth / 2f;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Intrinsic size is 23.5 dp truncated to whole pixels, e.g. 47 px at density 2.0 or 70 px
        // at density 3.0, the space the curve coordinates below are written in.
        int size = (int) (23.5f * density);
        bounds = new Rect(0, 0, size, size);

        // Each segment gets four curves, a start-point pair and an end-point pair. Within each
        // pair the second curve begins where the first ends (35, 6.791 in the middle segment's
        // start pair), so a point moves without a jump when progress crosses 0.5.
        Path topConfigStartPath = new Path();
        topConfigStartPath.moveTo(5.042f, 20f);
        topConfigStartPath.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);

        Path topConfigEndPath = new Path();
        topConfigEndPath.moveTo(60.531f, 17.235f);
        topConfigEndPath.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);

        // Scaling must come before the PathMeasurer is built, because its constructor measures and
        // stores both lengths only once.
        scalePath(topConfigStartPath, density);
        scalePath(topConfigEndPath, density);

        PathMeasurer topPathMeasurer = new PathMeasurer(topConfigStartPath, topConfigEndPath);

        Path midConfigStartPath = new Path();
        midConfigStartPath.moveTo(64.959f, 20f);
        midConfigStartPath.rCubicTo(4.457f, 16.75f, 1.512f, 37.982f, -22.557f, 42.699f);

        Path midConfigEndPath = new Path();
        midConfigEndPath.moveTo(42.402f, 62.699f);
        midConfigEndPath.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);

        scalePath(midConfigStartPath, density);
        scalePath(midConfigEndPath, density);

        PathMeasurer midPathMeasurer = new PathMeasurer(midConfigStartPath, midConfigEndPath);

        // The top stroke runs from a point on topPathMeasurer to a point on midPathMeasurer; the
        // other two segments are built the same way.
        topSegment = new StrokeSegment(topPathMeasurer, midPathMeasurer);

        Path topConfigStartPath1 = new Path();
        topConfigStartPath1.moveTo(5.042f, 35f);
        topConfigStartPath1.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35f, 6.791f);

        Path topConfigEndPath1 = new Path();
        topConfigEndPath1.moveTo(35f, 6.791f);
        topConfigEndPath1.rCubicTo(16.083f, 0f, 26.853f, 16.702f, 26.853f, 28.209f);

        scalePath(topConfigStartPath1, density);
        scalePath(topConfigEndPath1, density);

        PathMeasurer topPathMeasurer1 = new PathMeasurer(topConfigStartPath1, topConfigEndPath1);

        Path midConfigStartPath1 = new Path();
        midConfigStartPath1.moveTo(64.959f, 35f);
        midConfigStartPath1.rCubicTo(0f, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);

        Path midConfigEndPath1 = new Path();
        midConfigEndPath1.moveTo(35f, 61.416f);
        midConfigEndPath1.rCubicTo(-7.5f, 0f, -23.946f, -8.211f, -23.946f, -26.416f);

        scalePath(midConfigStartPath1, density);
        scalePath(midConfigEndPath1, density);

        PathMeasurer midPathMeasurer1 = new PathMeasurer(midConfigStartPath1, midConfigEndPath1);

        middleSegment = new StrokeSegment(topPathMeasurer1, midPathMeasurer1);

        Path topConfigStartPath2 = new Path();
        topConfigStartPath2.moveTo(5.042f, 50f);
        topConfigStartPath2.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);

        Path topConfigEndPath2 = new Path();
        topConfigEndPath2.moveTo(9.475f, 17.346f);
        topConfigEndPath2.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);

        scalePath(topConfigStartPath2, density);
        scalePath(topConfigEndPath2, density);

        PathMeasurer topPathMeasurer2 = new PathMeasurer(topConfigStartPath2, topConfigEndPath2);

        Path midConfigStartPath2 = new Path();
        midConfigStartPath2.moveTo(64.959f, 50f);
        midConfigStartPath2.rCubicTo(-7.021f, 10.08f, -20.584f, 19.699f, -37.361f, 12.74f);

        Path midConfigEndPath2 = new Path();
        midConfigEndPath2.moveTo(27.598f, 62.699f);
        midConfigEndPath2.rCubicTo(-15.723f, -6.521f, -18.8f, -23.543f, -18.8f, -25.642f);

        scalePath(midConfigStartPath2, density);
        scalePath(midConfigEndPath2, density);

        PathMeasurer midPathMeasurer2 = new PathMeasurer(midConfigStartPath2, midConfigEndPath2);

        bottomSegment = new StrokeSegment(topPathMeasurer2, midPathMeasurer2);
    }

    @Override
    public void draw(Canvas canvas) {
        // The mirror is taken about the centre of the intrinsic size, not of getBounds();
        // save/restore keeps the flip from affecting whatever the caller draws next on the canvas.
        if (flipped) {
            canvas.save();
            canvas.scale(1, -1, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }

        // Segments draw in the order top, middle, bottom; each resamples its own points from the
        // current progress.
        topSegment.draw2(canvas);

        if (!isBack) {
            middleSegment.draw2(canvas);
        }

        bottomSegment.draw2(canvas);

        if (flipped) {
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent: only the strokes are painted and the rest of the bounds is left
        // untouched.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and the color filter are set on the one shared Paint, so they apply to every
        // stroke.
        paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic and minimum sizes come from the fixed rect built in the constructor, not from
        // setBounds.
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    @Override
    public int getMinimumWidth() {
        return bounds.width();
    }

    @Override
    public int getMinimumHeight() {
        return bounds.height();
    }

    /**
     * Returns a round-capped icon in back mode (flipped, progress 1, middle stroke hidden) in the
     * given color. Its bounds are set to its intrinsic size so it can go straight into
     * setCompoundDrawablesRelative, which uses a drawable's existing bounds.
     */
    public static BackArrowDrawable create(int color, Resources resources) {
        BackArrowDrawable drawable = new BackArrowDrawable(resources, true);
        drawable.setBack(true);
        drawable.setColor(color);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidateSelf();
    }

    /**
     * Back mode pins progress to one end: true flips and jumps to 1, false unflips and jumps to 0.
     * isBack is set last, after the helpers have each called invalidateSelf.
     */
    public void setBack(boolean back) {
        if (back) {
            setFlipped(true);
            setProgress(1);
        } else {
            setFlipped(false);
            setProgress(0);
        }
        isBack = back;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setProgress(float progress) {
        // Rejects values outside [0, 1] such as 1.01 or -0.1; NaN passes because both comparisons
        // are false for it.
        if (progress > 1 || progress < 0) throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        this.progress = progress;
        invalidateSelf();
    }

    /**
     * Curves are written for density 3, so the factor is density/3: at density 2.0 every
     * coordinate is multiplied by about 0.667. The scale is about the origin, so the curves keep
     * their place relative to the top-left corner; at exactly 3 the transform would be the
     * identity and is skipped.
     */
    private static void scalePath(Path path, float density) {

        // if density == 3, skip
        if (density == 3.0f) {
            return;
        }

        Matrix matrix = new Matrix();
        float overallScaleX = density / 3;
        matrix.setScale(overallScaleX, overallScaleX, 0, 0);
        path.transform(matrix);
    }

    /**
     * One stroke: its start point follows one PathMeasurer and its end point another, both sampled
     * at the same progress.
     */
    private class StrokeSegment {
        private final PathMeasurer start, end;

        private StrokeSegment(PathMeasurer start, PathMeasurer end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Fills the shared point arrays, trims them when caps are round, then draws a straight
         * line with the shared paint.
         */
        private void draw2(Canvas canvas) {
            start.getPointAt(progress, startPoint);
            end.getPointAt(progress, endPoint);

            // Shorten both ends by half the stroke width to make up for the round caps.
            if (round) {
                adjustEndpoints();
            }

            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        }

        /**
         * Moves both points inward along the line by halfStroke. Example: a 10 px line with
         * halfStroke 2 gives startFraction 0.8 and endFraction 0.2. The start moves 2 px forward
         * and the end 2 px back, so the 6 px line plus two 2 px caps still spans 10 px.
         */
        private void adjustEndpoints() {
            deltaX = endPoint[0] - startPoint[0];
            deltaY = endPoint[1] - startPoint[1];
            segmentLength = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            startFraction = (segmentLength - halfStroke) / segmentLength;
            endFraction = halfStroke / segmentLength;

            // The new start is computed from the old end: end minus 80% of the delta in the
            // example lands 2 px past the old start.
            startPoint[0] = (endPoint[0] - deltaX * startFraction);
            startPoint[1] = (endPoint[1] - deltaY * startFraction);

            endPoint[0] = (endPoint[0] - deltaX * endFraction);
            endPoint[1] = (endPoint[1] - deltaY * endFraction);
        }
    }

    /**
     * Maps progress 0–1 onto two curves laid end to end; each curve gets half the range whatever
     * its length.
     */
    private static class PathMeasurer {
        private final PathMeasure startMeasure;
        private final PathMeasure endMeasure;
        private final float startLength, endLength;

        private PathMeasurer(Path start, Path end) {
            startMeasure = new PathMeasure(start, false);
            endMeasure = new PathMeasure(end, false);

            startLength = startMeasure.getLength();
            endLength = endMeasure.getLength();
        }

        /**
         * Example: progress 0.25 samples the first curve at half its length, and 0.75 samples the
         * second curve at half its length. Exactly 0.5 stays on the first curve at its end. Only
         * the position is written; the tangent argument is null.
         */
        private void getPointAt(float progress, float[] coords) {
            if (progress <= 0.5f) {
                startMeasure.getPosTan(startLength * (progress * 2f), coords, null);
            } else {
                endMeasure.getPosTan(endLength * ((progress - 0.5f) * 2f), coords, null);
            }
        }
    }
}

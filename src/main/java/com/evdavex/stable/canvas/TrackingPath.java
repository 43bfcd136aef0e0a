/*
 * Records, in a shared Point, the point reached by most Path building calls, alongside the
 * geometry that the Path itself holds. moveTo, lineTo, quadTo and cubicTo record their end point,
 * arcTo records the oval's right and bottom edge, and addCircle records the bottom-right corner of
 * the circle's bounding box; addRect and close leave the recorded point unchanged.
 */
package com.evdavex.stable.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evdavex.stable.graphics.PathBuilder;
import com.evdavex.stable.canvas2.PathSink;

final class TrackingPath extends Path implements PathBuilder {
    public TrackingPath(PathSink pathSink) {
        super();
        this.pathSink = pathSink;
    }

    public final void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(this, paint);
    }

    @Override
    public void addCircle(float x, float y, float radius, Direction dir) {
        super.addCircle(x, y, radius, dir);
        // For a circle at (10, 10) with radius 5 this records (15, 15), the corner of its bounding
        // square.
        recordPoint(x + radius, y + radius);
    }

    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        super.addRect(left, top, right, bottom, dir);
    }

    @Override
    public final void arcTo(float oval0, float oval1, float oval2, float oval3, float startAngle, float sweepAngle, boolean forceMoveTo) {
        super.arcTo(oval0, oval1, oval2, oval3, startAngle, sweepAngle, forceMoveTo);
        // Records the oval's right and bottom edge rather than where the arc ends.
        recordPoint(oval2, oval3);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public final void cubicTo(float cx0, float cy0, float cx1, float cy1, float x, float y) {
        super.cubicTo(cx0, cy0, cx1, cy1, x, y);
        recordPoint(x, y);
    }

    @Override
    public final void lineTo(float x, float y) {
        super.lineTo(x, y);
        recordPoint(x, y);
    }

    @Override
    public final void moveTo(float x, float y) {
        super.moveTo(x, y);
        recordPoint(x, y);
    }

    @Override
    public final void quadTo(float cx, float cy, float x, float y) {
        super.quadTo(cx, cy, x, y);
        recordPoint(x, y);
    }

    private void recordPoint(float x, float y) {
        lastPoint.x = x;
        lastPoint.y = y;
    }

    public final void setPathSink(PathSink pathSink) {
        this.pathSink = pathSink;
    }

    @Override
    public final PathBuilder.Point getLastPoint() {
        return this.lastPoint;
    }

    @Override
    public final void arcTo(RectF oval, float startAngle, float sweepAngle) {
        super.arcTo(oval, startAngle, sweepAngle);
        recordPoint(oval.right, oval.bottom);
    }

    @Override
    public final void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
        super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
        recordPoint(oval.right, oval.bottom);
    }

    private PathBuilder.Point lastPoint = new PathBuilder.Point();
    private PathSink pathSink;
}

package com.evdavex.stable.canvas2;

import android.graphics.Path;
import android.graphics.RectF;

import com.evdavex.stable.graphics.PathBuilder;

/**
 * The current path of a 2D context, as the path operations build it.
 */
public interface PathSpec {
    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void quadTo(float cx, float cy, float x, float y);

    void cubicTo(float cx0, float cy0, float cx1, float cy1, float x, float y);

    void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo);

    void addRect(float left, float top, float right, float bottom, Path.Direction dir);

    void close();

    boolean isEmpty();

    void setFillType(Path.FillType fillType);

    PathBuilder.Point getLastPoint();
}

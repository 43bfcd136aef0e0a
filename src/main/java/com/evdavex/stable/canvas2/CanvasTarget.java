package com.evdavex.stable.canvas2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The 2D context state and drawing surface the canvas operations replay against.
 */
public interface CanvasTarget {
    Canvas getCanvas();

    Paint getPaint();

    void invalidateView();

    // colours and styles
    void setFillColor(int color);

    int getFillColor();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setFillStyleName(String name);

    String getFillStyleName();

    void setStrokeStyleName(String name);

    String getStrokeStyleName();

    ShaderSpec getResource(String name);

    ShadowSpec getShadow();

    void setAlphaScale(float alpha);

    float getAlphaScale();

    void setLineWidth(float width);

    float getLineWidth();

    void setLineDash(float[] intervals);

    void setLineDashOffset(float offset);

    void setTextBaseline(String baseline);

    String getTextBaseline();

    // the current path
    void createPathRenderer();

    PathSpec getPathRenderer();

    void close();

    void drawPathAndReset();

    void clipToPath();

    // direct drawing
    void drawRect(float left, float top, float right, float bottom);

    void clearRect(float left, float top, float width, float height);

    void drawBitmapRect(Bitmap bitmap, Rect src, RectF dst);

    void drawBitmapAt(Bitmap bitmap, float x, float y);

    // state and transforms
    void saveState();

    void restoreState();

    PathSink getTransform();

    void applyTransform(float a, float b, float c, float d, float e, float f);

    void setTransformAbsolute(float a, float b, float c, float d, float e, float f);

    void scale(float scaleX, float scaleY);

    void rotate(float degrees);

    /** Translates the canvas by x, y. */
    void translate(float x, float y);

    /** Keeps the answer of a query (isPointInPath, measureText) for the flush that ran it. */
    void addResult(Object result);
}

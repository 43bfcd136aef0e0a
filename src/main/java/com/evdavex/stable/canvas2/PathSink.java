package com.evdavex.stable.canvas2;

import android.graphics.Matrix;

/**
 * A 2D transform in the order of the canvas transform(a, b, c, d, e, f) call: x' = a*x + c*y + e,
 * y' = b*x + d*y + f.
 */
public final class PathSink {
    private final float a, b, c, d, e, f;

    public PathSink() {
        this(1f, 0f, 0f, 1f, 0f, 0f);
    }

    public PathSink(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    public boolean isIdentity() {
        return a == 1f && b == 0f && c == 0f && d == 1f && e == 0f && f == 0f;
    }

    public Matrix toMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{a, c, e, b, d, f, 0f, 0f, 1f});
        return matrix;
    }
}

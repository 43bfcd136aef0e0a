package com.evdavex.stable.canvas2;

import android.graphics.Shader;

import com.evdavex.stable.graphics.ShaderSource;

/**
 * A gradient or pattern made by createLinearGradient, createRadialGradient or createPattern, kept
 * under its "obj-" key and used by fillStyle/strokeStyle.
 */
public interface ShaderSpec {
    void setGradientPoints(float x0, float y0, float r0, float x1, float y1, float r1);

    void setImage(String imageKey, String repeatMode);

    void addStop(ShaderSource.ColorStop stop);

    Shader getShader();
}

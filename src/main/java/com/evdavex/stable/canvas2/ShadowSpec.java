package com.evdavex.stable.canvas2;

/**
 * The shadow of a 2D context: shadowColor, shadowBlur, shadowOffsetX and shadowOffsetY.
 */
public interface ShadowSpec {
    void setDx(float dx);

    void setDy(float dy);

    void setRadius(float radius);

    void setColor(int color);
}

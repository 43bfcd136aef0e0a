package com.evdavex.stable.transition;

/**
 * A background whose fill colour a transition can read and animate.
 */
public interface FillColorProvider {

    void applyFillColor(int color);

    int fillColor();
}

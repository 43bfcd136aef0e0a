/*
 * Wraps BoxBase as the viewBox value type. Each predicate override only calls BoxBase, and
 * setBounds returns the result of setRect cast back to SvgViewBox.
 */
package com.evdavex.stable.svg;

import com.evdavex.stable.svgengine.BoxBase;

/**
 * Class to contain the values of the "viewBox" attribute as
 * defined in the SVG documentation.
 */
public class SvgViewBox extends BoxBase
{
    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public boolean isNegative() {
        return super.isNegative();
    }

    @Override
    public boolean isFinite() {
        return super.isFinite();
    }

    @Override
    public boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public boolean isAbsolute() {
        return super.isAbsolute();
    }

    @Override
    public boolean isPercent() {
        return super.isPercent();
    }

    public SvgViewBox setBounds(float minX, float minY, float width, float height)
    {
        // The cast succeeds only when setRect returns this same object, which lets calls be
        // chained.
        return (SvgViewBox)super.setRect(minX, minY, width, height);
    }
}

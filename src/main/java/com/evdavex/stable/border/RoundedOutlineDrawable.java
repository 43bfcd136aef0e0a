/*
 * Supplies a rounded-rectangle outline from the parent's shadow bounds, using the blur extent as
 * the corner radius.
 */
package com.evdavex.stable.border;

import android.graphics.Outline;
import android.graphics.RectF;

public class RoundedOutlineDrawable extends ShadowDrawable {

    public RoundedOutlineDrawable(){}

    public RoundedOutlineDrawable(int color){
        super(color);
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline is left unset unless canDraw allows it; bounds are truncated to int.
        if (canDraw()){
            RectF bounds = getShadowBounds();
            outline.setRoundRect((int) bounds.left, (int) bounds.top,
                    (int) bounds.right, (int) bounds.bottom, getBlurExtent());
            outline.setAlpha(1f);
        }
    }

}

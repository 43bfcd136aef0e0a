package com.evdavex.stable.drawable;

/**
 * A view drawing a bitmap whose corners can be rounded, one radius per corner.
 */
public interface BitmapSource {

    void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft);
}

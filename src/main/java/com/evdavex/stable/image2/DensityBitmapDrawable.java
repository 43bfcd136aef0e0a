package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable sized for the density of the given resources (unscaled without them).
 */
public class DensityBitmapDrawable extends BitmapDrawable {

    public DensityBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}

/*
 * Lists the display modes a script can name, each tied to the ImageView.ScaleType it uses and a
 * Gravity value. The alignment modes all scale with FIT_XY and differ only in gravity, which
 * ImageViewModule passes on as the view's radius. The other modes carry gravity 0, and NONE is the
 * only one that uses MATRIX.
 */
package com.evdavex.stable.image3;

import android.view.Gravity;
import android.widget.ImageView;

enum ScaleMode {
    SCALE_TO_FILL("scaleToFill", ImageView.ScaleType.FIT_XY, 0),
    ASPECT_FIT("aspectFit", ImageView.ScaleType.FIT_CENTER, 0),
    ASPECT_FILL("aspectFill", ImageView.ScaleType.CENTER_CROP, 0),
    WIDTH_FIX("widthFix", ImageView.ScaleType.FIT_XY, 0),
    HEIGHT_FIX("heightFix", ImageView.ScaleType.FIT_XY, 0),
    /**
     * TOP and BOTTOM add horizontal centring, while LEFT and RIGHT carry only a horizontal flag.
     */
    TOP("top", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    BOTTOM("bottom", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    CENTER("center", ImageView.ScaleType.FIT_XY, Gravity.CENTER),
    LEFT("left", ImageView.ScaleType.FIT_XY, Gravity.LEFT),
    RIGHT("right", ImageView.ScaleType.FIT_XY, Gravity.RIGHT),
    TOP_LEFT("top left", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT("top right", ImageView.ScaleType.FIT_XY, Gravity.TOP | Gravity.RIGHT),
    BOTTOM_LEFT("bottom left", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT("bottom right", ImageView.ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.RIGHT),
    NONE("none", ImageView.ScaleType.MATRIX, 0);

    private final String label;
    private final ImageView.ScaleType scaleType;
    private final int gravity;

    ScaleMode(String s, ImageView.ScaleType type, int gravity) {
        this.label = s;
        this.scaleType = type;
        this.gravity = gravity;
    }

    public final int getGravity() {
        return gravity;
    }

    public final ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * The comparison uses equals, so a null scale type never matches.
     */
    public final boolean matchesScaleType(ImageView.ScaleType scaleType) {
        return this.scaleType.equals(scaleType);
    }
}

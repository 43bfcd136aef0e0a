/*
 * A level-list drawable holding one image at level 1. Its bounds are set from an ImageSize, with
 * width and height truncated to int.
 */
package com.evdavex.stable.html;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;

import com.evdavex.stable.image2.ImageSize;

class SizedLevelDrawable extends LevelListDrawable {
    private ImageSize size;
    private String name;

    SizedLevelDrawable(String name) {
        this.name = name;
    }

    final void addImageLevel(Drawable dr, ImageSize size) {
        addLevel(1, 1, dr);
        setSize(size);
        // Selecting level 1 shows the image that was just added.
        setLevel(1);
    }

    final void setSize(ImageSize size) {
        setBounds(0, 0, (int) size.width, (int) size.height);
        this.size = size;
    }
}

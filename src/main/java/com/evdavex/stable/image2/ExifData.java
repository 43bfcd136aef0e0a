package com.evdavex.stable.image2;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * The EXIF orientation of an image file.
 */
class ExifData {
    private final ExifInterface exif;

    private ExifData(ExifInterface exif) {
        this.exif = exif;
    }

    static ExifData fromFile(String path) throws IOException {
        return new ExifData(new ExifInterface(path));
    }

    /**
     * Clockwise rotation in degrees the image needs to be upright: 0, 90, 180 or 270.
     */
    int getOrientation() {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}

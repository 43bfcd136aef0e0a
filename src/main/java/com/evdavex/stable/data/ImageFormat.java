/*
 * Maps each supported image MIME type to the Android Bitmap compression format and the quality
 * value passed with it when encoding. fromMimeType compares exact strings and falls back to PNG
 * for unmatched or null input.
 */
package com.evdavex.stable.data;

import android.graphics.Bitmap;

public enum ImageFormat {
    /**
     * PNG is lossless, so Bitmap.compress ignores its quality of 100.
     */
    PNG("image/png", Bitmap.CompressFormat.PNG, 100),
    JPEG("image/jpeg", Bitmap.CompressFormat.JPEG, 92),
    WEBP("image/webp", Bitmap.CompressFormat.WEBP, 80);


    private final Bitmap.CompressFormat format;
    private final String mimeType;
    private final int quality;

    ImageFormat(String mimeType, Bitmap.CompressFormat format, int quality) {
        this.mimeType = mimeType;
        this.format = format;
        this.quality = quality;
    }

    public final Bitmap.CompressFormat getFormat() {
        return format;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final int getQuality(){
        return quality;
    }

    public static final ImageFormat fromMimeType(String mimeType) {
        for (ImageFormat format : ImageFormat.values()) {
            if (format.getMimeType().equals(mimeType)) {
                return format;
            }
        }
        return PNG;
    }
}

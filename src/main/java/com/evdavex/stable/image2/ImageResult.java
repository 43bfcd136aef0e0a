/*
 * A tagged holder for one loaded image. The ImageType decides whether the payload is a Bitmap (any
 * bitmap kind) or raw bytes (GIF or WebP). Each accessor returns null when the type does not
 * match, and getSize gives the weight MemoryCache uses for LRU sizing.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;

public class ImageResult {
    private final ImageType kind;
    private Object payload; // Bitmap or byte[]

    public ImageResult(ImageType type, Object p) {
        kind = type;
        payload = p;
    }

    public static final ImageResult ofBitmap(Bitmap bmp) {
        return of(ImageType.BITMAP, bmp);
    }

    public static final ImageResult ofGif(byte[] data) {
        return of(ImageType.GIF, data);
    }

    public static final ImageResult of(ImageType type, Object payload) {
        return new ImageResult(type, payload);
    }

    public Bitmap getBitmap() {
        if (isBitmap()) {
            return (Bitmap) payload;
        }
        return null;
    }

    /**
     * A null payload weighs 0 and a bitmap is measured by BitmapCodec. Any other kind is cast to
     * byte[], and its length is returned.
     */
    public int getSize() {
        if (payload == null) {
            return 0;
        }

        if (isBitmap()) {
            return BitmapCodec.sizeOfBitmap(getBitmap());
        } else {
            return ((byte[]) payload).length;
        }
    }

    /**
     * Only a GIF returns its bytes here; WebP bytes come from getRawBytes instead.
     */
    public byte[] getBytes() {
        if (isGif()) {
            return (byte[]) payload;
        }
        return null;
    }

    public byte[] getRawBytes() {
        if (isWebp()) {
            return (byte[]) payload;
        }
        return null;
    }

    public static final ImageResult ofWebp(byte[] data) {
        return of(ImageType.WEBP, data);
    }

    public boolean isGif() {
        return kind.isGif();
    }

    public boolean isWebp() {
        return kind.isWebp();
    }

    public boolean isBitmap() {
        return kind.isBitmap();
    }

    @Override
    public String toString() {
        return kind + "[" + getSize() + "]";
    }
}

/*
 * Identifies an image kind by an integer code, together with a version and a mutable sample size.
 * The predicates map codes to families: 4 is GIF, 5 is WebP, and 0, 1, 2, 3 and 6 count as
 * bitmaps. The shared constants are single instances, so a sample size set on one of them is seen
 * by every holder of that constant.
 */
package com.evdavex.stable.image2;

public class ImageType {
    private final int kind;
    /**
     * Starts at 0 and changes only through the package-private setter.
     */
    private int sampleSize;
    private final int version;

    public static final ImageType ENCODED = new ImageType(2, 1);
    public static final ImageType DECODED = new ImageType(1, 1);
    public static final ImageType RESOURCE = new ImageType(3, 1);
    public static final ImageType GIF = new ImageType(4, 1);
    public static final ImageType WEBP = new ImageType(5, 1);
    public static final ImageType SVG = new ImageType(6, 1);
    public static final ImageType BITMAP = new ImageType(0, 1);

    public ImageType(int type, int version) {
        kind = type;
        this.version = version;
    }

    public final int getSampleSize() {
        return sampleSize;
    }

    final void setSampleSize(int sz) {
        sampleSize = sz;
    }
    public boolean isWebp() {
        return kind == 5;
    }

    public boolean isBitmap() {
        return isBitmapKind(kind);
    }

    @Override
    public String toString() {
        return KindNames.nameOf(kind);
    }

    public boolean isGif() {
        return kind == 4;
    }

    /**
     * Example: kind 6 returns true, and kinds 4 and 5, like any unlisted code, return false.
     */
    public static final boolean isBitmapKind(int kind) {
        switch (kind) {
            case 6:
            case 1:
            case 2:
            case 3:
            case 0:return true;
            case 4:case 5:default:return false;
        }
    }
}

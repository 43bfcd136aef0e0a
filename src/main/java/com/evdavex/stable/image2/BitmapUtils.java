/*
 * Turns image files into bitmaps sized for a requested kind code, and also reads video durations
 * from content providers and EXIF orientation. Thumbnail creation maps the kind (1, 2, 3 or
 * anything else) to a target edge and a pixel budget. For JPEG names it first tries the embedded
 * EXIF thumbnail via fillThumbnail, then falls back to a bounds-only pass followed by a real
 * decode. Both paths size the decode through computeSampleSize over calculateSampleSize.
 * decodeScaled fits a requested box to the image's aspect ratio with computeScaledDimension,
 * subsamples with floorPowerOfTwo, and rescales exactly if the decode is still too large.
 */
package com.evdavex.stable.image2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.ImageView;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapUtils {

    /**
     * Filled by fillThumbnail; createThumbnail reads only bitmap, while bytes, width and height
     * are set only when the EXIF thumbnail decodes successfully.
     */
    static class ThumbnailResult {
        public byte[] bytes;
        public Bitmap bitmap;
        public int height;
        public int width;
    }

    // Uses the embedded EXIF thumbnail of JPEG files when it is large enough, otherwise decodes the file itself.
    public static Bitmap createThumbnail(String str, int i) {
        Bitmap bitmap = null;
        boolean canRead;
        // Kind 1 gives a 320 edge and a 196608-pixel budget, kind 2 gives 720 and 804864, and
        // every other kind, including 3, gives 96 and 19200.
        int thumbnailSize = getThumbnailSize(i);
        int maxPixels = getMaxPixels(i);
        ThumbnailResult thumbnailResult = new ThumbnailResult();
        // Only the file extension is checked, so a JPEG saved under another extension skips the
        // EXIF attempt and goes straight to the file decode.
        canRead = isJpeg(str);
        if (canRead) {
            fillThumbnail(str, thumbnailSize, maxPixels, thumbnailResult);
            bitmap = thumbnailResult.bitmap;
        }
        // Reached for non-JPEG names and whenever the EXIF path produced no bitmap.
        if (bitmap == null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(str);
                FileDescriptor fd = fileInputStream.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // This first pass only fills outWidth and outHeight and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // A width or height of -1 means the header could not be read; the finally block
                // still closes the stream on this early return.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                // Example for kind 1 on a 4000x3000 file: calculateSampleSize gives 9,
                // computeSampleSize rounds that to 16, and the decode comes out near 250x187.
                options.inSampleSize = computeSampleSize(options, thumbnailSize, maxPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (IOException e) {
                // On IOException or OutOfMemoryError the bitmap stays null, and the kind-3 crop
                // below still runs.
                Logger.logWarning("BitmapUtils createImageThumbnail aborted: " + e.getMessage() + ". filePath" + str);
            } catch (OutOfMemoryError e) {
                Logger.logWarning("BitmapUtils createImageThumbnail aborted: OutOfMemoryError. filePath: " + str);
            } finally {
                IoUtils.closeQuietly(fileInputStream);
            }
        }
        // Kind 3 is centre-cropped to exactly 96x96; flag 2 is
        // ThumbnailUtils.OPTIONS_RECYCLE_INPUT, so the intermediate bitmap is recycled.
        if (i == 3) {
            return ThumbnailUtils.extractThumbnail(bitmap, 96, 96, 2);
        }
        return bitmap;
    }

    // Rounds up to a power of two up to 8, above that to a multiple of 8.
    public static int computeSampleSize(BitmapFactory.Options options, int i, int i2) {
        int calculateSampleSize = calculateSampleSize(options, i, i2);
        if (calculateSampleSize <= 8) {
            int i3 = 1;
            while (i3 < calculateSampleSize) {
                i3 <<= 1;
            }
            return i3;
        }
        return ((calculateSampleSize + 7) / 8) * 8;
    }

    private static boolean isJpeg(String str) {
        // 46 is '.', and the suffix after the last one is compared, so a path with no dot returns
        // false.
        int lastIndexOf = str.lastIndexOf(46);
        if (lastIndexOf < 0) {
            return false;
        }
        // Locale.ROOT makes "JPG" match whatever the device locale is.
        str = str.substring(lastIndexOf + 1).toLowerCase(Locale.ROOT);
        if (!StringUtils.isEmpty(str)) {
            if ("jpg".equals(str)) {
                return true;
            }
            if ("jpeg".equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing -1 as the edge makes calculateSampleSize ignore edge length, so only the pixel
     * budget limits the size: 4000x3000 with 1000000 pixels gives ceil(sqrt(12)) = 4.
     */
    public static Bitmap decodeSampled(String pathname, int maxPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathname, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, -1, maxPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // JPEG has no alpha, so RGB_565 halves memory against the default ARGB_8888; other
            // types keep the default config.
            if (options.outMimeType != null && options.outMimeType.contains("jpeg")) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            return BitmapFactory.decodeFile(pathname, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 for an empty string, for any scheme other than content, and for any exception.
     * Otherwise it returns the "duration" column of the first row.
     */
    public static int getVideoDuration(String str) {
        int duration = 0;
        if (StringUtils.isEmpty(str)) {
            return 0;
        }
        Uri parse = Uri.parse(str);
        String scheme = parse.getScheme();
        Context appContext = AppContext.getAppContext();
        if (!"content".equals(scheme)) {
            return 0;
        }
        String[] strArr = new String[]{"duration"};
        ContentResolver contentResolver = appContext.getContentResolver();
        try {
            Cursor query = contentResolver.query(parse, strArr, null, null, null);
            if (query != null) {
                // Throws when the provider has no duration column, and the catch below then turns
                // that into 0.
                int columnIndexOrThrow = query.getColumnIndexOrThrow("duration");
                query.moveToFirst();
                duration = query.getInt(columnIndexOrThrow);
                query.close();
                // str is reused to hold the URI authority for the MIUI check.
                str = parse.getAuthority();
                // MIUI providers report the duration in seconds
                if (str != null && str.contains("miui")) {
                    duration *= 1000;
                }
            }
        } catch (Exception e) {
            // duration not available from the provider
        }
        return duration;
    }

    /**
     * With useCache set, the caller's width and height are replaced by the kind-1 target of
     * 512x384. A 0x0 request decodes at full size with the requested config.
     */
    public static Bitmap decodeScaled(byte[] imageData, ImageType imageType, ImageRequest request) {
        if (request.useCache) {
            ImageSize targetSize = getTargetSize(1);
            request.width = (int) targetSize.width;
            request.height = (int) targetSize.height;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (request.width == 0 && request.height == 0) {
            options.inPreferredConfig = request.config;
            return BitmapCodec.decode(imageData, imageType, options);
        }
        options.inJustDecodeBounds = true;
        BitmapCodec.decode(imageData, imageType, options);
        int i = options.outWidth;
        int i2 = options.outHeight;
        // Width and height come from the same routine with their arguments swapped. For a
        // 2000x1000 image in a 500x500 box with the default CENTER type, this gives 500x250.
        int scaledWidth = computeScaledDimension(request.width, request.height, i, i2, request.scaleType);
        int scaledHeight = computeScaledDimension(request.height, request.width, i2, i, request.scaleType);
        options.inJustDecodeBounds = false;
        // Continuing the example, the ratios 2000/500 and 1000/250 are both 4, so the image is
        // decoded at 500x250 and returned without rescaling.
        options.inSampleSize = floorPowerOfTwo(i, i2, scaledWidth, scaledHeight);
        Bitmap decoded = BitmapCodec.decode(imageData, imageType, options);
        // When either decoded side is still larger than the target, an exact filtered rescale
        // follows, and the oversized decode is recycled because only the copy is returned.
        if (decoded == null || (decoded.getWidth() <= scaledWidth && decoded.getHeight() <= scaledHeight)) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        decoded.recycle();
        return scaled;
    }

    /**
     * Kind 3 gives 96x96, kind 2 gives 1024x786, and kind 1 and every other value give 512x384.
     */
    public static final ImageSize getTargetSize(int i) {
        if (i == 3) {
            return new ImageSize(96.0f, 96.0f);
        }
        if (i == 2) {
            return new ImageSize(1024.0f, 786.0f);
        }
        if (i == 1) {
            return new ImageSize(512.0f, 384.0f);
        }
        return new ImageSize(512.0f, 384.0f);
    }

    /**
     * Returns 0 when ExifData finds nothing or anything throws; otherwise it returns whatever
     * ExifData.getOrientation reports.
     */
    public static int getExifOrientation(String str) {
        try {
            ExifData exifData = ExifData.fromFile(str);
            if (exifData != null) {
                return exifData.getOrientation();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int i) {
        return BitmapCodec.rotate(bitmap, i);
    }

    /**
     * Compares the width each source would have after subsampling and keeps the EXIF thumbnail
     * only if it is at least as wide. For kind 3 on a 4000x3000 file with a 160x120 EXIF
     * thumbnail, the widths are 160 against 4000/32 = 125, so the thumbnail wins; for kind 1 the
     * file's 250 wins.
     */
    private static void fillThumbnail(String str, int i, int i2, ThumbnailResult thumbnailResult) {
        BitmapFactory.Options options;
        if (str == null) {
            return;
        }
        int i3;
        byte[] bArr = null;
        try {
            // A read failure leaves bArr null, which forces the file decode below.
            bArr = new ExifInterface(str).getThumbnail();
        } catch (IOException e) {
            // fall back to decoding the file
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options = new BitmapFactory.Options();
        if (bArr != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
            options.inSampleSize = computeSampleSize(options, i, i2);
            i3 = options.outWidth / options.inSampleSize;
        } else {
            // With no EXIF thumbnail its width counts as 0, so the file always wins.
            i3 = 0;
        }
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options2);
        options2.inSampleSize = computeSampleSize(options2, i, i2);
        int i4 = options2.outWidth / options2.inSampleSize;
        if (bArr == null || i3 < i4) {
            options2.inJustDecodeBounds = false;
            thumbnailResult.bitmap = BitmapFactory.decodeFile(str, options2);
            return;
        }
        // i2 and i are reused here to hold the thumbnail's unsampled size, which is recorded only
        // if the decode succeeds.
        i2 = options.outWidth;
        i = options.outHeight;
        options.inJustDecodeBounds = false;
        thumbnailResult.bitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
        if (thumbnailResult.bitmap != null) {
            thumbnailResult.bytes = bArr;
            thumbnailResult.width = i2;
            thumbnailResult.height = i;
        }
    }

    /**
     * ceil is the smallest factor that keeps the pixel count within i2, or 1 when i2 is negative.
     * floor is the largest factor that keeps both edges at least i, or 128 when i is negative.
     * When an edge is given and floor is at least ceil, floor is returned; otherwise ceil is.
     * Example: 4000x3000 with 320 and 196608 gives ceil 8 and floor 9, so the result is 9.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int i, int i2) {
        double d = (double) options.outWidth;
        double d2 = (double) options.outHeight;
        int ceil = i2 < 0 ? 1 : (int) Math.ceil(Math.sqrt((d * d2) / ((double) i2)));
        int floor;
        if (i < 0) {
            floor = 128;
        } else {
            floor = (int) Math.min(Math.floor(d / ((double) i)), Math.floor(d2 / ((double) i)));
        }
        if (floor >= ceil) {
            if (i2 < 0 && i < 0) {
                return 1;
            }
            if (i >= 0) {
                return floor;
            }
        }
        return ceil;
    }

    /**
     * Returns one output side: i and i2 are the requested sides, and i3 and i4 are the image's
     * matching sides. With both requested sides given, CENTER_CROP grows the side so the box is
     * covered, and the other types shrink it to fit. Example: 2000x1000 into 500x500 with
     * CENTER_CROP gives a width of 1000.
     */
    private static int computeScaledDimension(int i, int i2, int i3, int i4, ImageView.ScaleType scaleType) {
        if (i == 0 && i2 == 0) {
            return i3;
        }
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.CENTER;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (i != 0) {
                return i;
            }
            return i3;
        } else if (i == 0) {
            // If only the other side is requested, this side follows the aspect ratio: 250
            // requested height on a 2000x1000 image gives 500.
            return (int) ((((double) i2) / ((double) i4)) * ((double) i3));
        } else {
            if (i2 == 0) {
                return i;
            }
            double d = ((double) i4) / ((double) i3);
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                if (((double) i) * d < ((double) i2)) {
                    return (int) (((double) i2) / d);
                }
            } else {
                if (((double) i) * d > ((double) i2)) {
                    return (int) (((double) i2) / d);
                }
            }
            return i;
        }
    }

    /**
     * Returns the largest power of two not above the smaller source-to-target ratio, and never
     * less than 1. Ratios of 4 and 6 give 4, and an upscale with ratios below 1 gives 1.
     */
    private static int floorPowerOfTwo(int i, int i2, int i3, int i4) {
        double min = Math.min(((double) i) / ((double) i3), ((double) i2) / ((double) i4));
        float f = 1.0f;
        while (true) {
            float f2 = 2.0f * f;
            if (f2 <= min) {
                f = f2;
            } else {
                return (int) f;
            }
        }
    }

    private static int getMaxPixels(int i) {
        if (i == 1) {
            return 196608;
        }
        if (i == 2) {
            return 804864;
        }
        return 19200;
    }

    private static int getThumbnailSize(int i) {
        if (i == 1) {
            return 320;
        }
        if (i == 2) {
            return 720;
        }
        return 96;
    }
}

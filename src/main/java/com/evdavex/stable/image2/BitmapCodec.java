package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.evdavex.stable.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Decoding, encoding and sniffing of image data.
 */
public class BitmapCodec {

    /**
     * Reads an image file (or asset path): GIF and WebP stay encoded, anything else is decoded and
     * turned upright by its EXIF orientation. Null when it can't be read.
     */
    public static ImageResult decodeFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        byte[] data = IoUtils.readBytesFromPath(path);
        if (data == null || data.length == 0) {
            return null;
        }
        ImageType type = detectType(data, path);
        if (type.isGif()) {
            return ImageResult.ofGif(data);
        }
        if (type.isWebp()) {
            return ImageResult.ofWebp(data);
        }
        Bitmap bitmap = decode(data);
        if (bitmap == null) {
            return null;
        }
        if (new File(path).exists()) {
            int degrees = BitmapUtils.getExifOrientation(path);
            if (degrees != 0) {
                bitmap = rotate(bitmap, degrees);
            }
        }
        return ImageResult.ofBitmap(bitmap);
    }

    public static int sizeOfBitmap(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    /**
     * GIF or WebP by their signatures, else an encoded bitmap.
     */
    public static ImageType detectType(byte[] data, String url) {
        if (data != null && data.length >= 12) {
            if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
                return ImageType.GIF;
            }
            if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                    && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
                return ImageType.WEBP;
            }
        }
        return ImageType.ENCODED;
    }

    /**
     * A content type (or URL) naming a GIF.
     */
    public static boolean isGifUrl(String type) {
        return type != null && type.toLowerCase(Locale.ROOT).contains("gif");
    }

    public static boolean isWebpUrl(String type) {
        return type != null && type.toLowerCase(Locale.ROOT).contains("webp");
    }

    /**
     * Makes the thumbnail of an image or video file in the thumb/ folder beside it; returns its path,
     * or null when none can be made.
     */
    public static String createThumbnail(String path, String mimeType) {
        File thumb = FileDiskCache.getThumbFile(new File(path));
        Bitmap bitmap;
        if (mimeType != null && mimeType.startsWith("video")) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            bitmap = BitmapUtils.createThumbnail(path, 1);
        }
        if (bitmap == null) {
            return null;
        }
        thumb.getParentFile().mkdirs();
        return saveToFile(bitmap, thumb) ? thumb.getAbsolutePath() : null;
    }

    /**
     * The thumbnail of a file, made the first time it is asked for.
     */
    public static String thumbnailPath(String path, String mimeType) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File thumb = FileDiskCache.getThumbFile(new File(path));
        return thumb.exists() ? thumb.getAbsolutePath() : createThumbnail(path, mimeType);
    }

    public static String buildKey(String url, String cacheKey) {
        return cacheKey == null ? url : cacheKey + url;
    }

    public static Bitmap decode(byte[] data, ImageType type, BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decode(byte[] data) {
        return decode(data, ImageType.ENCODED, null);
    }

    /**
     * The bitmap turned clockwise by degrees (the same bitmap for 0).
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves as PNG for a .png file, else as JPEG.
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean png = file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return encodeBase64(out.toByteArray());
    }

    public static String encodeBase64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

/*
 * Builds timestamped names and locations for captured photos and videos, and writes photo bytes
 * and video thumbnails to them. newPhotoFile and newVideoFile join the directory from getMediaDir
 * with a name from one of two static namers. Each namer remembers the second it last named and
 * keeps a counter, so names requested within one second stay distinct. Both namers run under the
 * same lock, so all name generation is serialised. saveBytes and createVideoThumbnail log write
 * failures instead of throwing them.
 */
package com.evdavex.stable.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class MediaFiles {

    /**
     * Quoted letters in the pattern are literal, so each name is IMG or VID followed by the date
     * and time to the second.
     */
    private static final MediaFiles imageNamer = new MediaFiles("'IMG'_yyyyMMdd_HHmmss");
    private static final MediaFiles videoNamer = new MediaFiles("'VID'_yyyyMMdd_HHmmss");

    private final SimpleDateFormat format;
    /**
     * Time of the first name given in the current second; only its whole-second part is compared.
     */
    private long lastTimeMillis;
    /**
     * Suffix for further names within that second; 0 means the plain name was the last one
     * returned.
     */
    private int sequence;

    private MediaFiles(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    public static File newPhotoFile(Context context) {
        File mediaDir = getMediaDir(context);
        String imageName = newImageName();
        return new File(mediaDir, imageName);
    }

    public static File newVideoFile(Context context) {
        File mediaDir = getMediaDir(context);
        String videoName = newVideoName();
        return new File(mediaDir, videoName);
    }

    /**
     * Without storage permission this falls back to the app-specific external DCIM folder, which
     * Android returns as null when external storage is unavailable, so callers can receive null.
     */
    public static File getMediaDir(Context context) {
        File dir;
        if (PermissionManager.hasStoragePermissions(context)) {
            File root = StoragePaths.getPublicDirectory(StoragePaths.dcimDirectory);
            dir = new File(root, "Camera");
        } else {
            dir = context.getExternalFilesDir(StoragePaths.dcimDirectory);
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String newImageName() {
        return formatImageName(System.currentTimeMillis());
    }

    public static String newVideoName() {
        // Passing 2 makes extensionFor return .mp4.
        return formatVideoName(System.currentTimeMillis(), 2);
    }

    public static String formatImageName(long timeMillis) {
        synchronized (imageNamer) {
            return imageNamer.nextUniqueName(timeMillis) + ".jpeg";
        }
    }

    /**
     * Example: calls at 5300 ms and 5900 ms share second 5, so the second call returns the same
     * name plus _1 and a third call gets _2; a call at 6100 ms stores 6100, resets the counter and
     * returns the plain name.
     */
    private String nextUniqueName(long timeMillis) {
        Date date = new Date(timeMillis);
        String name = format.format(date);
        if (timeMillis / 1000 == lastTimeMillis / 1000) {
            sequence++;
            return name + "_" + sequence;
        } else {
            lastTimeMillis = timeMillis;
            sequence = 0;
            return name;
        }
    }

    public static String thumbnailName(String videoAbsolutePath) {
        // Removes every .mp4 and .3gp in the path, so /a/VID_x.mp4 becomes /a/VID_x_thumb.jpeg.
        String prefix = videoAbsolutePath.replace(".mp4", "");
        prefix = prefix.replace(".3gp", "");
        return prefix + "_thumb.jpeg";
    }

    public static String formatVideoName(long timeMillis, int format) {
        synchronized (imageNamer) {
            return videoNamer.nextUniqueName(timeMillis) + extensionFor(format);
        }
    }

    public static String saveBytes(byte[] data, Context context) {
        File file = newPhotoFile(context);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
        } catch (IOException e) {
            Logger.discardLogWithError("acw", "Cannot write to " + file, e);
        } finally {
            IoUtils.closeQuietly(os);
        }
        // The path is returned even when the write failed, so the caller cannot tell from the
        // result that it failed.
        return file.getAbsolutePath();
    }

    public static String createVideoThumbnail(File videoFile) {
        String videoFilePath = videoFile.getAbsolutePath();
        String thumbnailPath = MediaFiles.thumbnailName(videoFilePath);
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, 2);
        if (thumbnail != null) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(thumbnailPath));
                thumbnail.compress(Bitmap.CompressFormat.JPEG, Quality.NORMAL.getQuality(), bos);
                bos.flush();
                thumbnail.recycle();
            } catch (IOException e) {
                Logger.discardLogWithError("acw", "Cannot write to " + thumbnailPath, e);
            } finally {
                IoUtils.closeQuietly(bos);
            }
        } else {
            // An empty string tells the caller that no frame was extracted and no file was
            // written.
            thumbnailPath = "";
        }
        return thumbnailPath;
    }

    // Format 2 selects MP4, any other value 3GP
    private static String extensionFor(int videoFormat) {
        switch (videoFormat) {
            case 2:
                return ".mp4";
            default:
                return ".3gp";
        }
    }

}

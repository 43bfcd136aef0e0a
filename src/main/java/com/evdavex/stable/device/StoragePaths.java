package com.evdavex.stable.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.util.DateUtil;
import com.evdavex.stable.util.MimeUtil;

import java.io.File;

public class StoragePaths {
    public static String alarmsDirectory           = Environment.DIRECTORY_ALARMS;
    public static String dcimDirectory             = Environment.DIRECTORY_DCIM;
    public static String downloadsDirectory        = Environment.DIRECTORY_DOWNLOADS;
    public static String moviesDirectory           = Environment.DIRECTORY_MOVIES;
    public static String musicDirectory            = Environment.DIRECTORY_MUSIC;
    public static String notificationsDirectory    = Environment.DIRECTORY_NOTIFICATIONS;
    public static String picturesDirectory         = Environment.DIRECTORY_PICTURES;
    public static String podcastsDirectory         = Environment.DIRECTORY_PODCASTS;
    public static String ringtonesDirectory        = Environment.DIRECTORY_RINGTONES;

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static String getCacheDirPath(Context context) {
        return getExternalCacheDir(context).getAbsolutePath() + File.separator;
    }

    public static boolean isScopedStorageEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;

    }

    public static String getStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isScopedStorageActive() {
        return  StoragePaths.isScopedStorageEnabled( AppContext.getAppContext());
    }

    public static final String getCameraPath(String subfolder) {
        File pictureDir = getPublicDirectory(Environment.DIRECTORY_DCIM);
        File target = new File(pictureDir, "Camera");

        if(subfolder != null) {
            target = new File(target, subfolder);
        }

        if(!target.exists()) {
            target.mkdirs();
        }

        return target.getAbsolutePath() + File.separator;
    }

    public static File getExternalStorageRoot() {
        int sdkInt = Build.VERSION.SDK_INT;
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageRootPath() {
        return StoragePaths.getExternalStorageRoot().getAbsolutePath() + File.separator;
    }

    public static final File getPublicDirectory(String name) {
        return Environment.getExternalStoragePublicDirectory(name);
    }

    public static String createMediaFileName(String preferredMedia) {
        String prefix = "IMG_";
        String ext = "jpg";
        if(preferredMedia != null ) {
            ext = MimeUtil.getFileExtension(preferredMedia);

            if(preferredMedia.contains("video")) {
                prefix = "VID_";
            }else if(!preferredMedia.contains("image")) {
                prefix = "FILE_";
            }
        }

        return   prefix + DateUtil.getUniqueFileName() + "." + ext;
    }

    public static final String getDownloadPath() {
        return StoragePaths.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +  File.separator;
    }
}

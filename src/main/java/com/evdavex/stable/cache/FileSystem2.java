/*
 * Lazily built singleton that hands out the app's storage locations as path strings ending in a
 * separator. Creating it needs the application context from AppContext and reads the sandbox name
 * from AppConfig. Per-key folders (root, cache, download, media, picture) and the widget folder
 * come from a PathManager, while the box, external cache and data cache paths are fixed during
 * init. indexOfPath finds where a known storage location starts inside a URL, and clearFiles and
 * sizeOf act on the four per-key folders together.
 */
package com.evdavex.stable.cache;

import android.content.Context;

import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

public class FileSystem2 {
    private static FileSystem2 instance;
    private String boxPath;
    private String dataCachePath;
    private String externalCachePath;
    private Context appContext;
    private String packageName;
    private PathManager pathManager;
    private String rootPath;

    /**
     * The first call throws if AppContext has no context yet. A sandbox such as "app1" is
     * normalized to "app1/", and an empty one becomes null, which makes PathManager use its
     * default folder name.
     */
    public static final FileSystem2 getInstance() {
        if (instance == null) {
            Context context = AppContext.getAppContext();
            if (context == null) {
                throw new RuntimeException("APP FileSystem not initialize!");
            }
            String sandbox = AppConfig.getSandbox();
            if (!StringUtils.isEmpty(sandbox)) {
                if (!sandbox.endsWith(File.separator)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(sandbox);
                    sb.append(File.separator);
                    sandbox = sb.toString();
                }
            } else {
                sandbox = null;
            }
            instance = new FileSystem2(context, sandbox);
        }
        return instance;
    }

    public final String getDataCacheDir() {
        return this.dataCachePath;
    }

    public final String getExternalCacheDir() {
        return this.externalCachePath;
    }

    public final String getWgtDir() {
        return this.pathManager.getWgtPath();
    }

    public final String getBoxDir() {
        return this.boxPath;
    }

    public final String rootDirOf(String name) {
        return this.pathManager.getRootDir(name);
    }

    public final boolean hasPath(String url) {
        return indexOfPath(url) >= 0;
    }


    public final int indexOfPath(String url) {
        if (StringUtils.isEmpty(url)) {
            return -1;
        }
        int index = this.pathManager.indexOfRoot(url);
        if (index >= 0) {
            return index;
        }
        int index2 = url.indexOf(this.rootPath);
        if (index2 >= 0) {
            return index2;
        }
        int index3 = url.indexOf("/storage/emulated/");
        if (index3 >= 0) {
            return index3;
        }
        return url.indexOf(this.packageName);
    }

    public final String cacheDirOf(String name) {
        return this.pathManager.getCachePath(name);
    }

    public final String downloadDirOf(String name) {
        return this.pathManager.getDownloadPath(name);
    }

    public final String mediaDirOf(String name) {
        return this.pathManager.getMediaPath(name);
    }

    public final String pictureDirOf(String name) {
        return this.pathManager.getPicturePath(name);
    }

    private FileSystem2(Context context, String sandbox) {
        init(context, sandbox);
    }

    private void init(Context context, String sandbox) {
        this.appContext = context.getApplicationContext();
        this.packageName = this.appContext.getPackageName();
        this.pathManager = new PathManager(this.appContext, sandbox);
        StringBuilder sb = new StringBuilder();
        // rootPath is the data dir from AppEnv.peekInstance() plus a separator, and boxPath is
        // rootPath + "box/".
        sb.append(AppEnv.peekInstance().getDataDir());
        sb.append(File.separator);
        this.rootPath = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.rootPath);
        sb2.append("box");
        sb2.append(File.separator);
        this.boxPath = sb2.toString();
        // When no external cache dir is available, the internal cache dir is used instead;
        // dataCachePath is "datacache/" under whichever one was chosen.
        File tmpLocation = context.getExternalCacheDir();
        if (tmpLocation == null) {
            Logger.logAtLevel(5, "FileSystem getExternalCacheDir is null.");
            tmpLocation = context.getCacheDir();
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(tmpLocation.getAbsolutePath());
        sb3.append(File.separator);
        this.externalCachePath = sb3.toString();
        StringBuilder sb4 = new StringBuilder();
        sb4.append(this.externalCachePath);
        sb4.append("datacache");
        sb4.append(File.separator);
        this.dataCachePath = sb4.toString();
    }

    public final void clearFiles(String key, long keep) {
        File cacheDir = new File(cacheDirOf(key));
        File downloadDir = new File(downloadDirOf(key));
        File mediaDir = new File(mediaDirOf(key));
        File pictureDir = new File(pictureDirOf(key));
        // With a positive cutoff, each folder goes to the time-bounded delete; otherwise each is
        // deleted with no cutoff. Resolving each path goes through PathManager, which creates the
        // folder first if it is missing.
        if (keep > 0) {
            UZCoreUtil.delete(cacheDir, keep);
            UZCoreUtil.delete(downloadDir, keep);
            UZCoreUtil.delete(mediaDir, keep);
            UZCoreUtil.delete(pictureDir, keep);
            return;
        }
        UZCoreUtil.delete(cacheDir);
        UZCoreUtil.delete(downloadDir);
        UZCoreUtil.delete(mediaDir);
        UZCoreUtil.delete(pictureDir);
    }

    /**
     * Sum of the four per-key folders. As in clearFiles, resolving the paths creates any folder
     * that does not exist yet, so measuring has that side effect.
     */
    public final long sizeOf(String key) {
        long size = IoUtils.sizeOf(new File(cacheDirOf(key)));
        return size + IoUtils.sizeOf(new File(downloadDirOf(key))) + IoUtils.sizeOf(new File(mediaDirOf(key))) + IoUtils.sizeOf(new File(pictureDirOf(key)));
    }

    public static String defaultRoot(Context context) {
        return PathManager.defaultRoot(context);
    }
}

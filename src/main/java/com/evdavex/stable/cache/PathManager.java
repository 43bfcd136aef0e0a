/*
 * Decides where per-app folders live on the device and creates them on demand. init picks a base
 * path: on mounted storage it is the default root plus the sandbox folder or "UZMap/", and that
 * root is saved in preferences. Otherwise the base is the internal files dir, and the saved root
 * is kept only for URL matching. init also records each external files root, trimmed before
 * "Android/", which indexOfRoot uses to spot storage paths in URLs. Without storage permission, it
 * registers for grants and re-runs init once one arrives.
 */
package com.evdavex.stable.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.permission.PermissionListener;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.storage2.StorageState;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.util.List;

public class PathManager implements PermissionListener {
    private static String defaultDirName;
    private String basePath;
    private String customDir;
    private String externalPath;
    private String[] externalRoots;
    /**
     * False until getBasePath first creates the base folder; init resets it so that a changed base
     * is created on its next use.
     */
    private boolean initialized = false;
    private Context appContext;

    static {
        defaultDirName = "UZMap/";
    }

    public PathManager(Context context, String rootDir) {
        this.appContext = context.getApplicationContext();
        this.customDir = rootDir;
        init(this.appContext);
    }

    private void init(Context context) {
        if (isMounted(context)) {
            this.externalPath = defaultRoot(context);
            // A sandbox folder such as "app1/" replaces "UZMap/", so basePath becomes the root +
            // "app1/".
            String dirName = this.customDir;
            if (dirName == null) {
                dirName = defaultDirName;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.externalPath);
            sb.append(dirName);
            this.basePath = sb.toString();
            saveLastStorage(context, this.externalPath);
        } else {
            String lastPath = lastSavedStorage(context);
            this.externalPath = lastPath;
            if (lastPath == null) {
                lastPath = "";
            }
            this.externalPath = lastPath;
            File internal = context.getFilesDir();
            if (internal != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(internal.getAbsolutePath());
                sb2.append(File.separator);
                this.basePath = sb2.toString();
            } else {
                this.basePath = defaultRoot(context);
            }
        }
        this.initialized = false;
        // For "/storage/emulated/0/Android/data/pkg/files", the stored root is
        // "/storage/emulated/0/". A path with no "Android/" after its first character is kept
        // whole, and null entries stay null.
        File[] roots = context.getExternalFilesDirs(null);
        if (roots != null) {
            this.externalRoots = new String[roots.length];
            for (int i = 0; i < roots.length; i++) {
                File root = roots[i];
                if (root != null) {
                    String rootPath = root.getAbsolutePath();
                    int index = rootPath.indexOf("Android/");
                    if (index > 0) {
                        rootPath = rootPath.substring(0, index);
                    }
                    this.externalRoots[i] = rootPath;
                }
            }
        }
        if (!PermissionManager.hasStoragePermissions(context)) {
            PermissionManager.getInstance().addListener(this);
        }
    }

    /**
     * Creates base if needed and adds an empty ".nomedia" file, which tells the Android media
     * scanner to skip the folder. base is expected to end in a separator, and any I/O error is
     * ignored.
     */
    private void ensureDir(String base) {
        if (!StringUtils.isEmpty(base)) {
            try {
                File path = new File(base);
                if (!path.exists()) {
                    path.mkdirs();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(base);
                sb.append(".nomedia");
                File noMedia = new File(sb.toString());
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            } catch (Exception e) {
            }
        }
    }

    public final String getBasePath() {
        if (!this.initialized) {
            ensureDir(this.basePath);
            this.initialized = true;
        }
        return this.basePath;
    }

    public final String getWgtPath() {
        return wrapPath(new File(getBasePath() + "wgt/"));
    }

    public final String getPicturePath(String name) {
        return wrapPath(new File(getRootDir(name), "picture/"));
    }

    /**
     * With a sandbox folder, every name shares basePath; otherwise each name gets its own
     * subfolder. For example, base "/sdcard/UZMap/" and name "A1" give "/sdcard/UZMap/A1/".
     */
    public final String getRootDir(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBasePath());
        sb.append(this.customDir != null ? "" : name + File.separator);
        return wrapPath(new File(sb.toString()));
    }

    /**
     * Creates the folder if it is missing and returns its absolute path plus one separator,
     * because getAbsolutePath drops any trailing one.
     */
    private String wrapPath(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = dir;
        StringBuilder sb = new StringBuilder();
        sb.append(f.getAbsolutePath());
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * Position of a known storage root inside url, or -1 if none is found.
     */
    public int indexOfRoot(String url) {
        // When the external roots array exists, only its entries are tried, in order, and no match
        // gives -1 without checking externalPath; the saved root is used only when the array is
        // null.
        String str = this.externalPath;
        String[] strArr = this.externalRoots;
        if (strArr != null) {
            for (String ext : strArr) {
                if (!StringUtils.isEmpty(ext)) {
                    int index = url.indexOf(ext);
                    if (index >= 0) {
                        return index;
                    }
                }
            }
            return -1;
        } else if (StringUtils.isEmpty(str)) {
            return -1;
        } else {
            return url.indexOf(str);
        }
    }

    public final String getCachePath(String name) {
        return wrapPath(new File(getRootDir(name), "cache/"));
    }

    private static boolean isMounted(Context context) {
        return "mounted".equals(StoragePaths.getStorageState());
    }

    public final String getDownloadPath(String name) {
        return wrapPath(new File(getRootDir(name), "download/"));
    }

    public final String getMediaPath(String name) {
        return wrapPath(new File(getRootDir(name), "media/"));
    }

    public static String defaultRoot(Context context) {
        // Returns the legacy external root when scoped storage is off and storage is available;
        // otherwise it returns the app's "fslegacy" external files folder with a trailing
        // separator.
        if (!StoragePaths.isScopedStorageEnabled(context) && StorageState.isAvailable()) {
            return StoragePaths.getExternalStorageRootPath();
        }
        File rootDir = context.getExternalFilesDir("fslegacy");
        StringBuilder sb = new StringBuilder();
        sb.append(rootDir.getAbsolutePath());
        sb.append(File.separator);
        return sb.toString();
    }

    private static String lastSavedStorage(Context context) {
        SharedPreferences prefs = PrefsUtil.getPrefs(context);
        String last = prefs.getString("last_ext_storage", null);
        if (last != null) {
            return last;
        }
        return null;
    }

    @Override
    public void onDenied(int requestCode, List<String> list) {
    }

    @Override
    public void onGranted(int requestCode, List<String> list) {
        // The first storage permission found in the granted list re-runs init and stops the loop;
        // other grants are ignored.
        for (String p : list) {
            if (PermissionManager.isStoragePermission(p)) {
                init(this.appContext);
                return;
            }
        }
    }

    private static void saveLastStorage(Context context, String basePath) {
        SharedPreferences prefs = PrefsUtil.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_ext_storage", basePath);
        editor.apply();
    }
}

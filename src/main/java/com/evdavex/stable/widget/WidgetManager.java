/*
 * Keeps an unpacked widget resource tree under the app data folder in step with the running app
 * version, recording version name, version code and a sub version in the inc_package preferences.
 * When the version changes, the tree is re-extracted from the APK's assets/widget entries on a
 * background thread, and ProgressForwarder records the new version on success. installPackage
 * unpacks patch zips over the tree, and recovery deletes the tree and extracts it again. init must
 * run first, and a static busy flag keeps installs and recoveries from overlapping.
 */
package com.evdavex.stable.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.log.TimeUtils;
import com.evdavex.stable.util.AppUtils;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WidgetManager {

    /**
     * Application context stored by init; getContext reads it for every preference and path
     * lookup.
     */
    private Context appContext;//全局的
    /**
     * Time of the last progress report passed on by reportProgress. It is static, so every
     * reporting run shares it.
     */
    private static long lastProgressTime = 0L;
    private static WidgetManager instance;

    private WidgetManager(Context context) {
        appContext = context;
    }

    /**
     * Wraps a caller's listener, which may be null. Sizes and progress pass straight through. A
     * successful completion first saves the running app version, which resets the sub version to
     * 0, and only then tells the caller.
     */
    private static class ProgressForwarder extends PatchListener {

        PatchListener listenerP;

        ProgressForwarder(PatchListener patchListener) {
            listenerP = patchListener;
        }

        @Override
        public void onTotalSize(long l) {
            if (listenerP != null) {
                listenerP.onTotalSize(l);
            }
        }

        @Override
        public void onProgress(double d) {
            if (listenerP != null) {
                listenerP.onProgress(d);
            }
        }

        @Override
        public void onComplete(boolean success, String message) {
            if (success) {
                saveCurrentVersion();
            }
            if (listenerP != null) {
                listenerP.onComplete(success, message);
            }
        }
    }

    /**
     * The stored name defaults to 0.0.0, so with nothing saved any different running name counts
     * as an update. The code check applies only once a positive code is saved: stored 12 with
     * running 13 is an update, while stored 0 is ignored.
     */
    private static boolean isUpdateNeeded() {
        SharedPreferences incPackagePrefs = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        String versionName = incPackagePrefs.getString("version_name", "0.0.0");//默认给个00
        String newName = AppEnv.peekInstance().getVersionName();
        int versionCode = incPackagePrefs.getInt("version_code", 0);
        int newCode = AppEnv.peekInstance().getVersionCode();
        boolean nameBigger = versionName != null && !newName.equals(versionName);
        boolean codeBigger = versionCode > 0 && newCode > versionCode;
        return nameBigger || codeBigger;
    }


    //如果版本更新了走安装
    private static boolean installIfNeeded(final PatchListener listener) {
        // Returns false once an install has started in the background, and its result then arrives
        // through the listener. Otherwise it returns true only if a sub version of 0 or more is
        // stored.
        if (isUpdateNeeded()) {
            installAsync(new ProgressForwarder(listener));
            return false;
        } else {
            return getSubVersion() >= 0;
        }
    }

    //是否动态库已经切好
    public static boolean isPackageReady() {
        return !isUpdateNeeded() && getSubVersion() >= 0;
    }

    //恢复动态库
    public static boolean recoverPackage(final PatchListener listener) {
        return startRecoverAsync(listener);
    }

    /**
     * Passing sub version 0 also resets sub_version, so patches recorded for the earlier app
     * version stop counting.
     */
    static void saveCurrentVersion() {
        saveVersionInfo(AppEnv.peekInstance().getVersionName(), AppEnv.peekInstance().getVersionCode(), 0);
    }

    /**
     * Throws a NullPointerException if init has not run, because instance is still null.
     */
    static Context getContext() {
        return instance.appContext;
    }

    private static void setBusy(boolean v) {
        WidgetManager.isBusy = v;
    }

    /**
     * Set before a background install or recovery thread starts and cleared in installFromApk's
     * finally block; isBusy reads it to refuse a second run.
     */
    private static boolean isBusy = false;


    /**
     * Removes all three version keys, after which getSubVersion returns -1 and isPackageReady is
     * false.
     */
    static void clearVersionPrefs() {
        SharedPreferences.Editor ed = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE).edit();
        ed.remove("version_name");
        ed.remove("version_code");
        ed.remove("sub_version");
        ed.commit();
    }

    //根目录路径
    public static String getWidgetDir() {
        return buildWidgetDir();
    }

    /**
     * Returns false unless the base tree is current, meaning sub version 0 or more. The zip is
     * unpacked over the widget directory, and subVersion is stored only if that succeeds. An
     * exception is reported to the listener as a failed completion.
     */
    public static boolean installPackage(final int subVersion, final String zipPath, final PatchListener listener) {
        if (getSubVersion() < 0) {
            return false;
        }
        boolean result = false;
        try {
            result = WidgetUnzipper.unzip(zipPath, buildWidgetDir(), listener);
        } catch (final Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false, e.getMessage());
            }
        }
        if (result) {
            saveSubVersion(subVersion);
        }
        return result;
    }

    //开始恢复
    private static boolean startRecoverAsync(final PatchListener listener) {
        // Refuses a second run and a null listener. With sub version 0 or below, it reports a size
        // of 0 and success at once without starting a thread.
        if (isBusy() || listener == null) {
            return false;
        }
        if (getSubVersion() <= 0) {
            listener.onTotalSize(0L);
            listener.onComplete(true /*result*/, "success"/*message*/);
            return true;
        }
        // The thread first deletes the widget directory, mapped onto 0 to 15 percent, then
        // re-extracts it from the APK, mapped onto 15 to 100. A first-phase 100 gives 15.0, and a
        // second-phase 40 gives 15 + 34 = 49.
        setBusy(true);
        Thread t = new Thread(new Runnable() {
            public void run() {
                copyFileWithProgress(null, new PatchListener() {
                    @Override
                    public void onTotalSize(long l) {
                        listener.onTotalSize(l);
                    }

                    @Override
                    public void onProgress(double d) {
                        listener.onProgress(StringUtils.round(d * 0.15f));
                    }
                });
                // ProgressForwarder stores the app version on success, so a recovery ends with sub
                // version 0.
                installFromApk(null, new ProgressForwarder(new PatchListener() {
                    @Override
                    public void onProgress(double d) {
                        listener.onProgress(StringUtils.round(15.0 + d * 0.85f));
                    }

                    @Override
                    public void onComplete(boolean z, String str) {
                        listener.onComplete(z, str);
                    }
                }));
                setBusy(false);
            }
        }, "Evdavex-doPackageRecover-" + CacheKeys.nextId());
        t.start();
        return true;
    }

    //恢复的实时进度回调
    static void reportProgress(double progress, PatchListener listener) {
        // Drops any report that arrives within 32 ms of the previous one unless progress has
        // reached 100, so a final 100 always gets through. For example, 10 ms after a report, 50
        // is dropped but 100 is sent.
        if (listener == null) {
            return;
        }
        long currentTime = TimeUtils.now();
        if (currentTime - lastProgressTime < 32L && progress < 100.0) {
            return;
        }
        lastProgressTime = currentTime;
        listener.onProgress(progress);
    }

    //补丁版本更新后，保存最新版本信息
    static void saveSubVersion(int subVersion) {
        // Passes a null name and code 0, so saveVersionInfo writes only sub_version.
        saveVersionInfo(null, 0, subVersion);
    }

    //保存版本信息
    private static void saveVersionInfo(String versionName, int versionCode, int subVersion) {
        // Each value is written only when it is meaningful: a positive code, a sub version of 0 or
        // more, and a non-empty name; skipped keys keep their stored values. commit writes
        // synchronously, so the new state is in place before the caller continues.
        SharedPreferences.Editor ed = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE).edit();
        if (versionCode > 0) {
            ed.putInt("version_code", versionCode);
        }
        if (subVersion >= 0) {
            ed.putInt("sub_version", subVersion);
        }
        if (!TextUtils.isEmpty(versionName)) {
            ed.putString("version_name", versionName);
        }
        ed.commit();
    }

    //压缩包内所有条目的总大小
    static long getTotalSize(ZipFile zipFile) {
        // Sums the uncompressed sizes of every entry. If iterating throws, the exception is
        // printed and the partial sum is returned.
        TimeUtils.trace();
        long totalSize = 0L;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                totalSize += entry.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TimeUtils.trace();
        return totalSize;
    }

    //补丁版本
    public static int getSubVersion() {
        // Returns -1 both while an app update is pending and when no sub version has been saved.
        if (isUpdateNeeded()) {
            return -1;
        }
        return getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE).getInt("sub_version", -1);
    }

    //获取隐私目录文件
    public static String getPrivacyDir() {
        return getContext().getApplicationInfo().dataDir + File.separator + "app_privacy";
    }

    /**
     * Deletes rather than copies: it removes the given directory, or the widget directory when
     * none is given, reporting its size and then throttled deletion progress. Version keys are
     * cleared if anything was deleted, and also on an exception, in which case no completion is
     * reported.
     */
    private static void copyFileWithProgress(String destDir, final PatchListener listener) {
        try {
            TimeUtils.trace();
            if (StringUtils.isEmpty(destDir)) {
                destDir = buildWidgetDir();
            }
            File fileCopyFrom = new File(destDir);
            long fileSize = fileCopyFrom.exists() ? IoUtils.sizeOf(fileCopyFrom) : 0L;
            if (listener != null) {
                listener.onTotalSize(fileSize);
            }
            if (fileSize > 0L) {
                IoUtils.deleteRecursivelyWithListener(fileCopyFrom, new IoUtils.FileProgressListener(fileSize) {
                    public void onProgress(double absoluteProgress, File file) {
                        WidgetManager.reportProgress(absoluteProgress, listener);
                    }
                });
            }
            if (fileSize > 0L) {
                clearVersionPrefs();
            }
            if (listener != null) {
                listener.onComplete(true, "success");
            }
            TimeUtils.trace();
        } catch (Exception e) {
            e.printStackTrace();
            clearVersionPrefs();
        }
    }

    private static String buildWidgetDir() {
        // The path ends with a separator, so callers can append a relative name directly.
        return getContext().getApplicationInfo().dataDir + File.separator + "widget" + File.separator;
    }

    //安装动态库
    private static void installAsync(final PatchListener listener) {
        // When busy, it returns without starting a thread or calling the listener.
        if (isBusy()) return;

        setBusy(true);
        Thread t = new Thread(new Runnable() {
            public void run() {
                installFromApk(null, listener);
            }
        }, "Evdavex-doPackageInstalleAsyn-" + CacheKeys.nextId());
        t.start();
    }

    /**
     * Canonical paths resolve .. and symbolic links, so an entry such as ../x that would land
     * outside baseDir is rejected. An empty name maps to baseDir itself, which the equality check
     * allows.
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File destFile = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String destPath = destFile.getCanonicalPath();
        if (!destPath.equals(basePath) && !destPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return destFile;
    }

    //从安装包中解压 assets/widget/ 资源
    private static void extractWidgetAssets(final File fromFile, final File toDir, final PatchListener listener) throws IOException {
        // Opens the installed APK as a zip and writes only entries under assets/widget/ into
        // toDir, with that prefix removed. A missing or unreadable APK returns quietly, while a
        // path or write error propagates to installFromApk.
        if (!fromFile.exists()) {
            return;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(fromFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (zipFile == null) {
            return;
        }
        long total = getAssetSize(zipFile);
        long currCount = 0L;
        if (listener != null) {
            listener.onTotalSize(total);
        }
        ArrayList<? extends ZipEntry> zipEntries = Collections.list(zipFile.entries());
        byte[] buffer = new byte[8192];
        for (ZipEntry entry : zipEntries) {
            String name = entry.getName();
            if (!name.startsWith("assets/widget/")) {
                continue;
            }
            // String.replace removes every occurrence of the prefix, not only the leading one.
            String entryName = name.replace("assets/widget/", "");
            File destFile = resolveEntryFile(toDir, entryName);
            if (entry.isDirectory()) {
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
            } else {
                long size = entry.getSize();
                File parentFile = destFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                IoUtils.copyZipEntry(zipFile, entry, fileOutputStream, buffer);
                IoUtils.sync(fileOutputStream);
                IoUtils.closeQuietly(fileOutputStream);
                currCount += size;
                // Progress is the running uncompressed size against the getAssetSize total, passed
                // through the 32 ms throttle.
                reportProgress(StringUtils.percent(currCount, total), listener);
            }
        }
        IoUtils.closeQuietly(zipFile);
    }

    /**
     * Like getTotalSize, but counts only assets/widget/ entries, matching what extractWidgetAssets
     * writes.
     */
    static long getAssetSize(ZipFile zipFile) {
        TimeUtils.trace();
        long totalSize = 0L;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().startsWith("assets/widget/")) {
                    totalSize += entry.getSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TimeUtils.trace();
        return totalSize;
    }

    //安装动态库  耗时的一步，但是没有异常会抛给用户
    private static void installFromApk(String destDir, final PatchListener listener) {
        // A null or empty destDir means the widget directory. The finally block clears the busy
        // flag set by installAsync and startRecoverAsync, and a null exception message reaches the
        // listener as the text null.
        try {
            TimeUtils.trace();
            if (StringUtils.isEmpty(destDir)) {
                destDir = buildWidgetDir();
            }
            extractWidgetAssets(new File(getContext().getApplicationInfo().sourceDir), new File(destDir), listener);
            if (listener != null) {
                listener.onComplete(true, "success");
            }
            TimeUtils.trace();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false, e.getMessage() + "");
            }
        } finally {
            setBusy(false);
        }
    }

    //如果是true  切换成功
    public static boolean checkAndRecover(PatchListener patchListener) {
        // Only the main process may install; any other process gets false and leaves the tree
        // alone.
        if (!AppUtils.isMainProcess(getContext())) {
            return false;
        }
        return installIfNeeded(patchListener);
    }

    public static boolean isBusy() {
        return isBusy;
    }

    public static void init(Context context) {
        // Only the first call takes effect, and it stores the application context rather than the
        // context passed in.
        if (instance == null) {
            instance = new WidgetManager(context.getApplicationContext());
        }
    }
}

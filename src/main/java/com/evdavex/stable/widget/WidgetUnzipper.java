/*
 * Unpacks a patch zip into a destination directory, removing widget/ from entry paths, reporting
 * size and percent progress, and deleting the zip once every entry is written. Entries chosen by
 * isEncryptedEntry go through ResourceUtil.inflate before writing; all other entries are copied as
 * stored.
 */
package com.evdavex.stable.widget;

import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.resource.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class WidgetUnzipper {

    //解压补丁包，部分条目解码后写出
    static boolean unzip(final String path, final String destDir, final PatchListener listener) throws IOException {
        return unzipFile(path,  destDir,  listener);
    }

    private static boolean isEncryptedEntry(String name) {
        // Returns false whenever AppConfig.isSmodeEnabled is off. Otherwise an entry qualifies
        // when ResourceUtil reports its decoded name as compressed, or when its name contains
        // config.xml or key.xml.
        if (!AppConfig.isSmodeEnabled()) {
            return false;
        }
        if (ResourceUtil.isCompressed(ResourceUtil.decodeString(name))) {
            return true;
        }
        if (name.contains("config.xml") || name.contains("key.xml")) {
            return true;
        }
        return false;
    }

    /**
     * Same canonical-path guard as in WidgetManager. An entry that resolves outside baseDir
     * throws, which ends the unzip before the zip is deleted.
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

    private static void decryptToFile(InputStream input, File output) throws IOException {
        // Reads the whole entry into memory and writes ResourceUtil.inflate of it. If readBytes
        // returns null, the output file is left empty.
        FileOutputStream fileOutputStream = new FileOutputStream(output);
        byte[] byteValue = IoUtils.readBytes(input);
        if (byteValue != null) {
            byte[] inflate = ResourceUtil.inflate(byteValue);
            fileOutputStream.write(inflate);
        }
        IoUtils.sync(fileOutputStream);
        IoUtils.closeQuietly(fileOutputStream);
    }

    private static boolean unzipFile(String zipPath, String destDir, final PatchListener listener) throws IOException {
        ZipFile zipFile = null;
        File fileZipPath = new File(zipPath);
        // A missing zip, a null destDir or a zip that cannot be opened returns false without any
        // listener call.
        if (!fileZipPath.exists() || destDir == null) {
            return false;
        }
        try {
            zipFile = new ZipFile(fileZipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (zipFile == null) {
            return false;
        }
        long totalSize = WidgetManager.getTotalSize(zipFile);
        long currCount = 0L;
        if (listener != null) {
            listener.onTotalSize(totalSize);
        }
        ArrayList<? extends ZipEntry> zipEntries = Collections.list(zipFile.entries());
        byte[] buffer = new byte[8192];
        for (ZipEntry entry : zipEntries) {
            String entryName = entry.getName();
            String zipName = entryName.replace("widget/", "");
            File destFile = resolveEntryFile(new File(destDir), zipName);
            if (entry.isDirectory()) {
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
            } else {
                File parentFile = destFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // The check uses the full entry name, with widget/ still in it.
                if (isEncryptedEntry(entryName)) {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    decryptToFile(inputStream, destFile);
                    IoUtils.closeQuietly(inputStream);
                } else {
                    FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                    IoUtils.copyZipEntry(zipFile, entry, fileOutputStream, buffer);
                    IoUtils.sync(fileOutputStream);
                    IoUtils.closeQuietly(fileOutputStream);
                }
                currCount += entry.getSize();
                if (listener != null) {
                    // Reports the percent of the getTotalSize total with no throttling: entries of
                    // 300 and 700 bytes report 30, then 100.
                    listener.onProgress(StringUtils.round((currCount * 1.0f) / totalSize * 100.0f));
                }
            }
        }
        try {
            zipFile.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // The zip is deleted only after every entry is written. The method then reports success
        // itself and returns true, so the listener passed to installPackage receives this
        // completion.
        fileZipPath.delete();
        if (listener != null) {
            listener.onComplete(true, "success");
        }
        return true;
    }
}

/*
 * Resolves string paths to input streams and reads, copies, lists, deletes and unpacks files. A
 * path with a file scheme goes to app assets when it carries the Android asset prefix and to the
 * file system otherwise; content URIs go to the content resolver, and anything else is opened as a
 * plain file path. The open methods log and return null on failure, and the read methods build on
 * openStream plus readAll. Most other helpers report failure as false, null or an empty result
 * instead of throwing. Assets and resources are looked up through the app-wide context from
 * AppContext.
 */
package com.evdavex.stable.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Input/Output utility functions
 */

public class IoUtils {

    static Cache<byte[]> byteCache = new LruCache2<byte[]>(20);

    /**
     * Holds the result of getCacheDirPath once found, ending with a separator; it stays null until
     * a cache directory is found.
     */
    static String cacheDirectory;

    /**
     * Reads the resource at the given path as a string in the given charset.
     */
    public static String readString(String topic, String charSet) throws IOException {
        InputStream iput = null;

        String result = null;
        try {
            iput = openStream(topic);
            // openStream returns null for an empty topic, and the open helpers return null on
            // failure, so in those cases readString yields null rather than a string.
            if (iput != null) {
                result = decodeStream(iput, charSet);
            }
        } finally {
            closeQuietly(iput);
        }
        return result;
    }

    /**
     * Reads the whole stream with readBytes and decodes it in the platform default charset. A read
     * error is logged and gives an empty string, never null. The stream is not closed here.
     */
    public static String readText(InputStream iput) {
        byte[] b = null;
        try {
            b = readBytes(iput);
        } catch (IOException e) {
            Logger.logWarning("can not read string, input = " +  iput);
        }
        return b != null ? new String(b) : "";

    }

    /**
     * Any exception, such as one from a null name, counts as not existing.
     */
    public static boolean fileExists(String file) {
        try {
            File F = new File(file);
            return F.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static String resolveName(String val) {
        return CacheKeys.hexHashOfString(val);
    }

    public static boolean isAssetPath(String input) {
        return PathUtils.isAndroidAssetUrl(input);
    }

    public static boolean isDirectory(String path) {
        boolean rv;
        try {
            String non_file_prefix = "file://";
            path = path.replace(non_file_prefix, "");
            rv = false;
            if (!isAssetPath(path))
                rv = new File(path).isDirectory();
            else {
                String asset_path = toAssetPath(path);
                InputStream input = null;
                // an asset path that cannot be opened as a file is taken for a directory
                try {
                    AssetManager asset_Mgr = AppContext.getAppContext().getAssets();
                    input = asset_Mgr.open(asset_path);
                    input.close();
                    rv = false;
                } catch (Exception e) {
                   rv = true;
                }
            }
        } catch (Exception e) {
            rv =  false;
        }
        return rv;
    }

    public static List<String> listPath(String src_path) {
        List<String> rv = new ArrayList<String>();
        try {
            String non_file_prefix = "file://";
            String path = src_path.replace(non_file_prefix, "");
            String[] names = null;
            if (!isAssetPath(path)){
                File file = new File(path);
                names = file.list();
            } else {
                String asset_path = toAssetPath(path);
                AssetManager asset_Mgr = AppContext.getAppContext().getAssets();
                try {
                    names = asset_Mgr.list(asset_path);
                } catch (Exception e) {
                }
            }
            if (names != null) {
                String p = src_path;
                if (!p.endsWith(File.separator)) {
                    p = p + File.separator;
                }
                for (int i = 0, size = names.length; i < size; i++) {
                    rv.add(p + names[i]);
                }
            }
        } catch (Exception e) {
        }

        return  rv;
    }

    /**
     * Strips one leading slash, then opens the asset in streaming mode, buffers it and passes it
     * through maybeGunzip. Any failure, including a stream that is not gzip data where gzip is
     * expected, is logged and returns null.
     */
    public static InputStream openAsset(String asset_path) {
        InputStream input = null;
        try {
            asset_path = stripLeadingSlash(asset_path);
            AssetManager asset_Mgr = AppContext.getAppContext().getAssets();
            InputStream raw = asset_Mgr.open(asset_path, AssetManager.ACCESS_STREAMING);
            input = maybeGunzip(asset_path, new BufferedInputStream(raw));
        } catch (Exception e) {
            Logger.logWarning("IO Utils OpenAssets: " + asset_path + " not found!");
        }
        return input;
    }

    public static InputStream openFile(String file_Path) {
        InputStream input = null;
        try {
            String file_prefix = "file://";
            String file = file_Path.replaceFirst(file_prefix, "");
            input = new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            Logger.logWarning("IO Utils OpenFile: " + file_Path + " not found!");
        }
        return input;
    }

    /**
     * Paths ending in ".zip" or ".svgz" are read as gzip data. GZIPInputStream reads the header
     * when it is constructed, so a stream that is not gzip data throws here.
     */
    private static InputStream maybeGunzip(String path, InputStream input)
            throws IOException {
        if (path.endsWith(".zip") || path.endsWith(".svgz") ) {
            return new GZIPInputStream(input);
        }
        return input;
    }

    /**
     * Null or empty topic gives null. With a "file" scheme, the URI path goes to openAsset when it
     * has the asset prefix and to openFile otherwise. A "content" scheme goes to openContentUri.
     * Any other scheme, or none, passes the raw topic to openFile.
     */
    public static InputStream openStream(String topic) throws IOException {
        if (StringUtils.isEmpty(topic)) {
            return null;
        }
        Uri uri = Uri.parse(topic);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            if (isAssetPath(path))
                return openAsset(toAssetPath(path));
            else
                return openFile(path);
        } else if ("content".equals(scheme)) {
            return openContentUri(uri);
        }
        return openFile(topic);
    }

    public static byte[] readBytesFromPath(String topic) {
        InputStream  in = null;
        try {
            in = openStream(topic);
            // A null stream returns null without a warning; only exceptions fall through to the
            // logged null below.
            return in != null ? readBytes(in) : null;
        } catch (Exception e) {

        } finally {
            closeQuietly(in);
        }
        Logger.logWarning("can not read byte, input = " + topic);
        return null;
    }

    public static String readStringFromPath(String topic){
        InputStream in = null;
        try {
            in = openStream(topic);
            // readText catches its own read errors, so an opened but unreadable stream gives ""
            // while one that cannot be opened gives null.
            return in != null ? readText(in) : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return null;
    }

    private static String stripLeadingSlash(String name) {
        // A lone "/" is kept, because the length must exceed one before the slash is dropped.
        if (name.length() > 1 && name.charAt(0) == '/') {
            return name.substring(1);
        }
        return name;
    }

    public static boolean pathExists(String path) {
        // Checks the absolute file-system path first, then whether the raw path names an existing
        // asset.
        return fileExists(PathUtils.toAbsolutePath(path)) || assetExists(path);
    }

    public static String toAssetPath(String path) {
        return PathUtils.stripAndroidAssetPrefix(path);
    }

    /**
     * Reads all bytes and decodes them. A null, empty or unsupported charset falls back to the
     * platform default, and a read failure gives "". The stream is not closed here.
     */
    public static String decodeStream(InputStream ins, String charset) {
        byte[] b = null;
        try {
            b = readBytes(ins);
        } catch (IOException e) {
            Logger.logWarning("IoUtils can not read string, input=" + ins + ", charset=" + charset);
        }
        if (charset == null || charset.length() == 0) {
            return b != null ? new String(b) : "";
        }
        try {
            return b != null ? new String(b, charset) : "";
        } catch (UnsupportedEncodingException e) {
            Logger.logWarning("IoUtils unsupported encoding: "+ charset);
            return b != null ? new String(b) : "";
        }
    }

    public static boolean exists(String src_Path) {
        boolean rv = false;
        try {
            String non_file_prefix = "file://";
            String path = src_Path.replace(non_file_prefix, "");
            rv = true;
            if (!isAssetPath(path)) {
                File file = new File(path);
                return file.exists();
            } else {
                String asset_path = toAssetPath(path);
                InputStream input = null;
                AssetManager asset_Mgr = AppContext.getAppContext().getAssets();
                try {
                    input =  asset_Mgr.open(asset_path);
                    input.close();
                    rv = true;
                } catch (Exception e) {
                    rv = false;
                }
            }
        } catch (Exception e) {
            rv = false;
        }
        return  rv;
    }

    public static byte[] readBytes(final InputStream input) throws IOException {
        // Reads 8 KiB at a time into a buffer that starts at 40 KiB.
        return readAll(input, 8 * 1024);
    }

    /**
     * Sums byte lengths recursively: a file gives its own length, and a directory gives the total
     * of everything below it. A directory holding a 100-byte file and a subdirectory with a
     * 50-byte file gives 150. A null or missing file, or a directory that cannot be listed, counts
     * as 0.
     */
    public static long sizeOf(final File file) {
        long rv = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.length();
            }
            final File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0, size = children.length; i < size; ++i) {
                    rv += sizeOf(children[i]);
                }
            }
        }
        return rv;
    }

    /**
     * Reads until end of stream in chunks of bufSize into a GrowableByteBuffer whose starting
     * capacity is five chunks, then returns its bytes. The stream is left open, and null input
     * throws IOException.
     */
    public static byte[] readAll(InputStream input, int bufSize) throws IOException {
        if (input == null) {
            throw new IOException("InputStream can not be null");
        }
        GrowableByteBuffer gbuff = new GrowableByteBuffer(bufSize * 5);
        byte[] buf = new byte[bufSize];
        int len;
        while (-1 != (len = input.read(buf))) {
            gbuff.append(buf, 0, len);
        }
        return gbuff.toByteArray();
    }

    public static String cacheAssetToFile(Context context, String input){
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        try {
            String asset_path = toAssetPath(input);
            // The asset is copied once under the cache dir and reused while the file exists; a
            // failed copy is removed, but a file left by an interrupted copy would be reused.
            String path = StoragePaths.getCacheDirPath(context) + asset_path ;
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                if (!copyToFile(asset_path, file)) {
                    file.delete();
                    return null;
                }
            }
            return "file://" + path;
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * Opens the URI through the app's ContentResolver; failures are logged and give null.
     */
    public static InputStream openContentUri(Uri uri) {
        InputStream is = null;
        try {
            Context ctx = AppContext.getAppContext();
            ContentResolver resolver = ctx.getContentResolver();
            is = resolver.openInputStream(uri);
        } catch (Exception e) {
            Logger.logWarning("IoUtils.openContentResolver: " + uri + " not found!");
        }
        return is;
    }

    public static InputStream openAppIcon() {
        AppEnv env = AppEnv.peekInstance();
        ApplicationInfo appInfo = env.getAppInfo();
        // An icon id of 0 means the app info names no icon, so null is returned.
        if (appInfo.icon > 0) {
            return openRawResource(appInfo.icon);
        }
        return null;
    }

    /**
     * Any lookup failure, such as an unknown resource id, is logged and gives null.
     */
    public static InputStream openRawResource(int icon) {
        InputStream is = null;
        try {
            Context ctx = AppContext.getAppContext();
            Resources res = ctx.getResources();
            is = res.openRawResource(icon);
        } catch (Exception e) {
            Logger.logWarning("IoUtils.openResources: " + icon + " not found!");
        }
        return is;
    }

    /**
     * Null is a no-op, and any exception from close is ignored.
     */
    public static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Adds up the bytes handled across report calls and passes the running progress,
     * StringUtils.ratio of bytes so far to totalBytes, to onProgress with the current file. The
     * count lives in the instance, so each operation needs a new listener.
     */
    public static abstract class FileProgressListener {
        private final long totalBytes;

        private long bytesSoFar = 0;

        public FileProgressListener(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        abstract public void onProgress(double progress, File currently_copying);

        /**
         * Called by deleteRecursivelyWithListener with each file's length. With totalBytes 1000,
         * reports of 200 and then 300 bring bytesSoFar to 200 and then 500 before each onProgress
         * call.
         */
        void report(long dbytes, File currently_copying) {
            this.bytesSoFar += dbytes;
            double progress = StringUtils.ratio(this.bytesSoFar, totalBytes);
            onProgress(progress, currently_copying);
        }
    }

    /**
     * Forces buffered file data down to the storage device through the file descriptor. A null
     * stream counts as success and an IOException as failure.
     */
    public static boolean sync(final FileOutputStream stream) {
        try {
            if (stream != null) {
                stream.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String toStringSafe(final Object obj) {
        // Hashes String.valueOf(obj), so null is hashed as the text "null".
        return CacheKeys.combinedHash(String.valueOf(obj));
    }

    /**
     * Prefers the external cache directory, falls back to the internal one, and appends a
     * separator. The first non-null result is kept in cacheDirectory and returned on later calls
     * without using context. A null result is not stored, so the lookup runs again next time.
     */
    public static final String getCacheDirPath(final Context context) {
        if (cacheDirectory != null) {
            return cacheDirectory;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        String path = cacheDir != null ? cacheDir.toString() + File.separator : null;
        if (path != null) {
            return cacheDirectory = path;
        }
        return null;
    }

    /**
     * Extracts each entry of the archive under outDir and returns true once all are written.
     * Returns false if the archive is missing or cannot be opened, if an entry resolves outside
     * outDir, or if writing an entry fails. Entries extracted before that point stay on disk.
     */
    public static boolean unzip(final String file, final String outDir) {
        boolean rv = false;
        File archive = new File(file);
        if (archive != null && archive.exists()) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(archive);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (zip != null) {
                Enumeration<?> entries = zip.entries();
                int BUFFER_SIZE = 4096;
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String p = outDir + File.separator + entry.getName();
                    // Entry names may hold ".." segments, so each target is checked with canonical
                    // paths before anything is created.
                    if (!isInsideDir(outDir, new File(p))) {
                        closeQuietly(zip);
                        return false;
                    }
                    if (entry.isDirectory()) {
                        File d = new File(p);
                        if (!d.exists()) {
                            d.mkdirs();
                        }
                    } else {
                        // The parent directory comes from the last separator in the target path,
                        // so a file entry gets its directories even when the archive has no entry
                        // for them.
                        int index = p.lastIndexOf(File.separator);
                        String dir_path = p.substring(0, index);
                        File dir = new File(dir_path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(outDir + File.separator + entry.getName());
                            BufferedOutputStream dest = new BufferedOutputStream(fileOutputStream);
                            InputStream stream = new BufferedInputStream(zip.getInputStream(entry));
                            int count;
                            byte data[] = new byte[BUFFER_SIZE];
                            while ((count = stream.read(data)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                rv = false;
            }
        } else {
            rv = false;
        }
        return rv;
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so base "/out" does not
     * accept "/out2/x". "/out/../x" resolves to "/x" and is rejected. The base directory itself is
     * accepted, and a canonicalization failure counts as outside.
     */
    private static boolean isInsideDir(final String baseDir, final File target) {
        try {
            String dir = new File(baseDir + File.separator).getCanonicalPath();
            if (!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            String path = target.getCanonicalPath();
            return path.startsWith(dir) || (path + File.separator).equals(dir);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeText(final String path, final String text, final boolean append) throws IOException {
        return writeTextToFile(new File(path), text, append);
    }

    /**
     * Creates missing parent directories and the file, then writes the text in the platform
     * default charset, appending or replacing according to append. Returns true after a flushed
     * write. IOExceptions from creating or writing propagate, and the writer is closed either way.
     */
    public static boolean writeTextToFile(final File file, final String text, final boolean append) throws IOException {
        boolean rv = false;
        File parent_file = file.getParentFile();
        if (!parent_file.exists()) {
            parent_file.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(text);
            writer.flush();
            rv = true;
        } finally {
            closeQuietly(writer);
        }
        return rv;
    }

    /**
     * Opens the name exactly as given with the supplied context; unlike assetExists, no prefix is
     * required or stripped.
     */
    public static boolean canOpenAsset(final Context context, final String name) {
        try {
            final InputStream s = context.getAssets().open(name);
            s.close();
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean assetExists(final String asset_Path){
        // Only paths with the Android asset URL prefix can be true; the prefix is removed and the
        // asset must then open through the app context.
        if (!isAssetPath(asset_Path)){
            return false;
        }
        String asset_path = toAssetPath(asset_Path);
        try {
            AssetManager asset_Mgr = AppContext.getAppContext().getAssets();
            InputStream input =  asset_Mgr.open(asset_path);
            if (input != null) {
                closeQuietly(input);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Works depth first, removing children before their directory, because File.delete fails on a
     * non-empty directory. Failures are ignored, and a path that does not exist reaches the delete
     * branch, which does nothing.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (File child : children) {
                    deleteRecursively(child);
                }
                file.delete();
            }
        }
    }

    /**
     * Same traversal as deleteRecursively. Each file's length is read before the delete and
     * reported afterwards, even if the delete failed. Directories add no bytes.
     */
    public static void deleteRecursivelyWithListener(File file, FileProgressListener listener) {
        if (file.isFile()) {
            long len = file.length();
            file.delete();
            if (listener != null) {
                listener.report(len, file);
            }
        } else {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (File child : children) {
                    deleteRecursivelyWithListener(child, listener);
                }
                file.delete();
            }
        }
    }

    /**
     * Deletes files whose modification time is known (above 0) and below the threshold, then tries
     * to delete each directory it visits. Because File.delete fails on a non-empty directory, a
     * directory is removed only when all its contents went, and empty directories are removed
     * whatever their age. With threshold 1000, files stamped 900 and 1200 leave the 1200 file and
     * its directory in place.
     */
    public static void deleteOlderThan(final File dir, final long lastModifiedThreshold) {
        if (dir.isFile()) {
            long val = dir.lastModified();
            if (val > 0 && val < lastModifiedThreshold) {
                dir.delete();
            }
        } else {
            // listFiles() returns null when a directory can't be opened for listing files
            File[] entries = dir.listFiles();
            if (entries == null || entries.length == 0) {
                dir.delete();
            } else {
                for (File entry : entries) {
                    deleteOlderThan(entry, lastModifiedThreshold);
                }
                dir.delete();
            }
        }
    }

    /**
     * Copies the given asset into the given file.
     */
    public static boolean copyToFile(final String path, final File file) {
        boolean rv;

        InputStream  in = null;
        OutputStream out = null;
        try {
            in = openAsset(path);
            out = new FileOutputStream(file);
            // A missing asset makes openAsset return null, so the read inside copy throws; the
            // exception is caught and false is returned. Both streams are closed either way.
            copy(in, out);
            out.flush();
            rv = true;
        } catch (Exception e) {
            e.printStackTrace();
            rv = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return rv;
    }

    /**
     * Copies in 8 KiB chunks until read returns no more bytes; neither stream is flushed or
     * closed.
     */
    public static void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buff = new byte[8 * 1024];
        int count;
        while ((count = input.read(buff)) > 0) {
            out.write(buff, 0, count);
        }
    }

    /**
     * Copies one entry's bytes into dst, reusing buf when given or allocating 8 KiB. The entry
     * stream is closed and dst is flushed but left open.
     */
    public static void copyZipEntry(final ZipFile zip, final ZipEntry entry, final OutputStream dst, byte[] buf) throws IOException {
        if (buf == null) {
            buf = new byte[8 * 1024];
        }
        InputStream input = zip.getInputStream(entry);
        try {
            int count;
            while ((count = input.read(buf)) > 0) {
                dst.write(buf, 0, count);
            }
            dst.flush();
        } finally {
            closeQuietly(input);
        }
    }
}

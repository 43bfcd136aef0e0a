/*
 * Static helpers for the debug classes: empty and digit checks, an IPv4 pattern with "*"
 * wildcards, mapping of page paths to script paths for preview URLs, and checks on the app loader
 * directory.
 */
package com.evdavex.stable.debug;

import android.text.TextUtils;

import com.uzmap.pkg.openapi.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class DebugUtils {

    public static void logException(Throwable ex) {}

    public static void logDebug(String content) {}

    public static void logInfo(String content) {}

    /**
     * Null and "" give false before delegating; "123" gives true, "12a" false.
     */
    public static boolean isDigits(String value) {
        if (isEmpty(value)) {
            return false;
        }
        return TextUtils.isDigitsOnly(value);
    }

    /**
     * appId is appended to the loader path without a separator. Ids that resolve outside that base
     * return false before listing. True only when the entry exists and lists at least one child.
     */
    public static boolean hasFiles(String appId) {
        String base = FileSystem.getApploaderPath();
        String path = base + appId;
        File file = new File(path);
        if (!isInsideBase(base, file)) {
            return false;
        }
        String[] files = file.list();

        return file.exists() && files != null && files.length != 0;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first; appending the separator
     * stops a sibling like "/base2" from matching "/base". An IOException counts as outside.
     */
    private static boolean isInsideBase(String base, File file) {
        try {
            String root = new File(base).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isIpAddress(String address) {
        if (isEmpty(address)) {
            return false;
        }

        String regex = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}" +
                "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";

        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(address).matches();
    }

    public static String getFullPath(String fileName) {
        return FileSystem.getApploaderPath() + fileName;
    }

    /**
     * Needs both "pages" and ".stml"; every occurrence is replaced. "pages/a.stml" gives
     * [".bin/a.js", "pages/a.js"], and "a.js" gives ["a.js", "a.js"].
     */
    public static String[] toJsPaths(String path) {
        String[] result = new String[2];
        if (path.contains("pages") && path.endsWith(".stml")) {
            result[0] = path.replace("pages", ".bin").replace(".stml", ".js");
            result[1] = path.replace(".stml", ".js");
        } else {
            result[0] = path;
            result[1] = path;
        }
        return result;
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

}

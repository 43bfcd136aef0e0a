/*
 * Static helpers for the update code: logging in which only warnings reach Logcat, JSON string
 * escaping, an empty check, and storage path resolution used for the crash-log directory.
 */
package com.evdavex.stable.device4;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.storage2.StorageState;

import java.io.File;

public class UpdateUtil {

	/**
	 * A null message is logged as an empty string under the tag "api".
	 */
	public static final void logWarning(String msg) {
		if (msg == null) {
			msg = "";
		}
		Log.w("api", msg);
	}
	
	// Intentionally a no-op.
	public static final void logInfo(String msg) {
	}
	
	// Intentionally a no-op.
	public static final void logDebug(String msg) {
	}
	
	// Intentionally a no-op.
	public static final void logError(String msg) {
	}
	
	/**
	 * Escapes characters for placement inside a JSON string; for example, a/b followed by a
	 * newline becomes a\/b\n. Null or empty input is returned unchanged.
	 */
	static synchronized String escapeJson(String s) {
		if (isEmpty(s)) {
			return s;
		}
		StringBuilder buffer = new StringBuilder();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '\"':
			case '\'':
			case '\\':
			case '/':
				buffer.append('\\');
				buffer.append(ch);
				break;
			case '\b':
				buffer.append("\\b");
				break;
			case '\f':
				buffer.append("\\f");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			case '\t':
				buffer.append("\\t");
				break;
			default:
				if (ch <= 31) {
					buffer.append(String.format("\\u%04x", (int)ch));
				}else {
					buffer.append(ch);
				}
				break;
			}
		}
		return buffer.toString();
	}

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
    
    /**
     * Hidden strings are not revealed here: the argument comes back as it is.
     */
    static String decodeString(String s) {
        return s == null ? "" : s;
    }
    
    /**
     * Uses the external storage root when scoped storage is off and storage is available;
     * otherwise it uses the app-specific fslegacy directory with a trailing separator.
     */
    static String getStorageDir(Context context) {
        String path;
        if (!StoragePaths.isScopedStorageEnabled(context) && StorageState.isAvailable()) {
            path = StoragePaths.getExternalStorageRootPath();
        } else {
            path = context.getExternalFilesDir("fslegacy").getAbsolutePath() + File.separator;
        }
        return path;
    }
    
    /**
     * Appends the crash-log subpath to the directory chosen by getStorageDir.
     */
    public static String getCrashLogDir(Context context) {
        return getStorageDir(context) + "UZMap/log/crash/";
    }
    
    /**
     * True only when the reported state equals MEDIA_MOUNTED.
     */
    static boolean isSdCardMounted() {
    	String state = StoragePaths.getStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}

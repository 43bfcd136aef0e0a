package com.evdavex.stable.util;

import android.util.Base64;

/**
 * Thin facade over android.util.Base64; the style is its flags (2 is NO_WRAP).
 */
public final class ByteCodec {
    public static byte[] toBytes(String src, int style) {
        return Base64.decode(src, style);
    }

    public static String toText(byte[] bytes, int style) {
        return Base64.encodeToString(bytes, style);
    }

    public static byte[] convert(byte[] data, int style) {
        return Base64.decode(data, style);
    }
}

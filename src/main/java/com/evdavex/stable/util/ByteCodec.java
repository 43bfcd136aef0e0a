package com.evdavex.stable.util;

/**
 * Thin facade that forwards every call unchanged to ByteConverter.
 */
public final class ByteCodec {
    public static byte[] toBytes(String src, int style) {
        return ByteConverter.toBytes(src, style);
    }

    public static String toText(byte[] bytes, int style) {
        return ByteConverter.toText(bytes, style);
    }

    public static byte[] convert(byte[] data, int style) {
        return ByteConverter.convert(data, style);
    }
}

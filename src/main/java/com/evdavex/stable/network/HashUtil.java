package com.evdavex.stable.network;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Text helpers of the network code: URL encoding, url rewriting and hashing.
 */
public final class HashUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text holds a %XX escape and decodes to something else, so encoding it again
     * would double-encode it.
     */
    public static boolean isEncoded(String text) {
        if (text == null || !text.matches("(?s).*%[0-9a-fA-F]{2}.*")) {
            return false;
        }
        try {
            return !URLDecoder.decode(text, "UTF-8").equals(text);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Form encoding (UTF-8) of a query value.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Percent-encodes the characters a URL can't carry as they are (spaces, non-ASCII), keeping
     * the URL's own delimiters and existing escapes.
     */
    public static String rewrite(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x20 && c < 0x7F && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
                    && c != '`' && c != '{' && c != '|' && c != '}') {
                sb.append(c);
            } else {
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits; null gives null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }
}

package com.evdavex.stable.util;

import android.graphics.Color;

import java.net.URI;

/**
 * String, number and colour helpers shared by the whole engine.
 */
public final class StringUtils {

    /**
     * Maps one string to another; used to filter or rewrite the items of a string list.
     */
    public interface StringMapper {
        String map(String value);
    }

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Like isEmpty, but a text of blanks only counts as empty too.
     */
    public static boolean isEmptyText(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a string.
     */
    public static boolean isEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * Two socket addresses are the same when host and port match; anything that is not a URI is
     * compared as text, ignoring case.
     */
    public static boolean isSameAddress(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        try {
            URI first = URI.create(a);
            URI second = URI.create(b);
            if (first.getHost() != null && second.getHost() != null) {
                return first.getHost().equalsIgnoreCase(second.getHost())
                        && first.getPort() == second.getPort();
            }
        } catch (Exception e) {
            // not a URI: fall back to the text
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Hidden strings stay hidden: the text is returned as given.
     */
    public static String decode(String text) {
        return text;
    }

    /**
     * Hidden strings stay hidden: the text is returned as given.
     */
    public static String reveal(String text) {
        return text;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * A plain decimal number such as "12", "-3" or "1.5"; units or exponents make it false.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * True when the data starts with the three-byte UTF-8 byte order mark.
     */
    public static boolean hasBom(byte[] data) {
        return data != null && data.length >= 3 && (data[0] & 0xFF) == 0xEF
                && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF;
    }

    /**
     * A stable id for a name, such as a list cell type; null gives 0.
     */
    public static int hashOf(String name) {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Rounds to two decimals; NaN and infinity pass through.
     */
    public static double round(double value) {
        return Math.rint(value * 100.0) / 100.0;
    }

    public static double roundKb(float kb) {
        return round(kb);
    }

    /**
     * The share of done in total, in percent (0 to 100), rounded to two decimals.
     */
    public static double percent(long done, long total) {
        return round(done * 100.0 / total);
    }

    public static double ratio(long done, long total) {
        return percent(done, total);
    }

    public static boolean isColor(String text) {
        return parseColorOrNull(text) != null;
    }

    /**
     * Parses a CSS style colour: "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)"
     * with a from 0 to 1, "transparent" or a colour name. Anything else gives 0 (transparent).
     */
    public static int parseColor(String text) {
        Integer color = parseColorOrNull(text);
        return color != null ? color : 0;
    }

    private static Integer parseColorOrNull(String text) {
        if (isEmptyText(text)) {
            return null;
        }
        String value = text.trim().toLowerCase();
        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                            + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    return 0xFF000000 | Integer.parseInt(hex, 16);
                }
                if (hex.length() == 8) {
                    return (int) Long.parseLong(hex, 16);
                }
                return null;
            }
            if (value.startsWith("rgb")) {
                int open = value.indexOf('(');
                int close = value.lastIndexOf(')');
                if (open < 0 || close < open) {
                    return null;
                }
                String[] parts = value.substring(open + 1, close).split(",");
                if (parts.length < 3) {
                    return null;
                }
                int alpha = 255;
                if (parts.length > 3) {
                    alpha = Math.round(Float.parseFloat(parts[3].trim()) * 255);
                }
                return Color.argb(clamp(alpha), clamp(Integer.parseInt(parts[0].trim())),
                        clamp(Integer.parseInt(parts[1].trim())), clamp(Integer.parseInt(parts[2].trim())));
            }
            if ("transparent".equals(value)) {
                return Color.TRANSPARENT;
            }
            return Color.parseColor(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}

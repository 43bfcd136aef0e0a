package com.evdavex.stable.textstyle;

import com.evdavex.stable.style2.DisplayStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokenizer and parser of CSS property values. Splits never break inside parentheses or quotes,
 * so "rgb(1, 2, 3)" stays one token.
 */
public class ValueParser {

    private static final Pattern NUMBER = Pattern.compile("^([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)([a-zA-Z%]*)$");

    /**
     * Parses one token: a number with its unit, a percent, a function or a keyword. Null or blank
     * text gives null.
     */
    public static CssValue parseValueItem(String value) {
        if (value == null) return null;
        String s = value.trim();
        if (s.length() == 0) return null;
        if (s.indexOf('(') > 0 && s.endsWith(")")) {
            return CssValue.ofFunction(s);
        }
        Matcher m = NUMBER.matcher(s);
        if (!m.matches()) {
            return CssValue.ofKeyword(DisplayStyles.parsePositionGravity(s), s);
        }
        float number = Float.parseFloat(m.group(1));
        String unit = m.group(2).toLowerCase();
        switch (unit) {
            case "%":
                return CssValue.ofPercent(number / 100f);
            case "":
                return CssValue.ofLength(number, CssValue.UNIT_NONE);
            case "vw":
                return CssValue.ofLength(number, CssValue.UNIT_VW);
            case "vh":
                return CssValue.ofLength(number, CssValue.UNIT_VH);
            case "em":
            case "rem":
                return CssValue.ofLength(number, CssValue.UNIT_EM);
            case "deg":
                return CssValue.ofLength(number, CssValue.UNIT_DEG);
            case "rad":
                return CssValue.ofLength((float) Math.toDegrees(number), CssValue.UNIT_DEG);
            case "turn":
                return CssValue.ofLength(number * 360f, CssValue.UNIT_DEG);
            case "grad":
                return CssValue.ofLength(number * 0.9f, CssValue.UNIT_DEG);
            default:
                // px, dp and the units the engine does not tell apart are css pixels
                return CssValue.ofLength(number, CssValue.UNIT_PX);
        }
    }

    /**
     * Parses a value that may hold several parts separated by spaces or commas ("1 1 0",
     * "10px, 20px"); a single part is returned as that item alone.
     */
    public static CssValue parseValue(String value) {
        if (value == null) return null;
        List<String> parts = split(value, true);
        if (parts.isEmpty()) return null;
        if (parts.size() == 1) return parseValueItem(parts.get(0));
        List<CssValue> items = new ArrayList<>(parts.size());
        for (String part : parts) {
            CssValue item = parseValueItem(part);
            if (item != null) items.add(item);
        }
        return CssValue.ofList(items.toArray(new CssValue[0]));
    }

    /**
     * The whitespace-separated tokens of a value, or null for null or blank text.
     */
    public static String[] splitValues(String value) {
        if (value == null) return null;
        List<String> parts = split(value, false);
        return parts.isEmpty() ? null : parts.toArray(new String[0]);
    }

    /**
     * The comma-separated parts of a value, trimmed; empty parts are dropped.
     */
    public static String[] splitCommaSeparated(String value) {
        if (value == null) return new String[0];
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        char quote = 0;
        for (int i = 0; i <= value.length(); i++) {
            char c = i < value.length() ? value.charAt(i) : ',';
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth <= 0) {
                String part = value.substring(start, Math.min(i, value.length())).trim();
                if (part.length() > 0) parts.add(part);
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Drops the whitespace between the tokens of a value, so "rgb(1, 2, 3)" reads "rgb(1,2,3)"
     * and "translate(1px) rotate(2deg)" reads "translate(1px)rotate(2deg)".
     */
    public static String splitFirstToken(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isWhitespace(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A CSS time in milliseconds: "300ms" is 300, "0.5s" is 500 and a bare number counts as
     * milliseconds. Anything else gives 0.
     */
    public static long parseDurationMs(String value) {
        if (value == null) return 0;
        String s = value.trim().toLowerCase();
        float factor = 1f;
        if (s.endsWith("ms")) {
            s = s.substring(0, s.length() - 2);
        } else if (s.endsWith("s")) {
            s = s.substring(0, s.length() - 1);
            factor = 1000f;
        }
        try {
            return Math.round(Float.parseFloat(s.trim()) * factor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Strips one pair of matching single or double quotes around the trimmed text.
     */
    public static String unquote(String value) {
        if (value == null) return null;
        String s = value.trim();
        if (s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '"' || first == '\'') && s.charAt(s.length() - 1) == first) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    private static List<String> split(String value, boolean commas) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        char quote = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
                current.append(c);
                continue;
            }
            if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth <= 0 && (Character.isWhitespace(c) || (commas && c == ','))) {
                if (current.length() > 0) {
                    parts.add(current.toString());
                    current.setLength(0);
                }
                continue;
            }
            current.append(c);
        }
        if (current.length() > 0) parts.add(current.toString());
        return parts;
    }
}

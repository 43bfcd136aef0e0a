/*
 * Formats and parses timestamps with fixed patterns. The shared SimpleDateFormat instances are
 * locked for each call, while the comparison and current-time helpers build a fresh formatter per
 * call. getUniqueFileName joins a timestamp of second resolution with the last millisecond digits.
 */
package com.evdavex.stable.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * SimpleDateFormat is not thread-safe, so each use of these shared instances synchronises on
     * the instance.
     */
    private static final DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private static final DateFormat fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Parse order is full date-time first, then date with hours and minutes, then date alone. Each
     * parse reads from the start of the string, so the first pattern that matches a prefix wins
     * and any trailing text is ignored.
     */
    private static final DateFormat[] parseFormats = {dateTimeFormat, minuteFormat, dateFormat};
    private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");
    private static final String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};

    public static String getUniqueFileName() {
        return getCurrentFileName() + "-" + getMillisSuffix(3);
    }

    public static String formatDateTime(long ms) {
        synchronized (dateTimeFormat) { return dateTimeFormat.format(ms); }
    }

    public static String getCurrentFileName() {
        synchronized (fileNameFormat) { return fileNameFormat.format(new Date()); }
    }

    public static String formatDate(long ms) {
        synchronized (dateFormat) { return dateFormat.format(ms); }
    }

    public static String formatFileTime(long ms) {
        synchronized (fileTimeFormat) { return fileTimeFormat.format(ms); }
    }

    /**
     * Empty input, or text that none of the three patterns accept, yields the current time rather
     * than an error.
     */
    public static long parseTimeMillis(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return System.currentTimeMillis();
        }
        Date date = null;
        for (DateFormat f : parseFormats) {
            try {
                synchronized (f) { date = f.parse(timeStr); }
                if (date != null) {
                    break;
                }
            } catch (Exception ignore) {
            }
        }
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    /**
     * The pattern is chosen from time1 alone and applied to both strings. If time1 has a dash,
     * unit "day" compares year-month-day and any other unit compares year-month only. Without a
     * dash, hours and minutes are compared. Unparseable input gives false.
     */
    public static boolean isBefore(String time1, String time2, String unit) {
        String pattern;
        if (time1.contains("-")) {
            pattern = StringUtils.isSame("day", unit) ? "yyyy-MM-dd" : "yyyy-MM";
        } else {
            pattern = "HH:mm";
        }
        DateFormat df = new SimpleDateFormat(pattern);
        try {
            return df.parse(time1).before(df.parse(time2));
        } catch (ParseException e) {
            return false;
        }
    }

    public static final String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(new Date());
    }

    // Returns the last digits of the current time in milliseconds
    public static String getMillisSuffix(int digits) {
        String now = String.valueOf(System.currentTimeMillis());
        int len = now.length();
        if (digits >= len) {
            digits = len;
        }
        return now.substring((len - 1) - (digits - 1));
    }

    /**
     * Uses the same pattern choice as isBefore and returns false on a parse failure.
     */
    public static boolean isAfter(String time1, String time2, String unit) {
        String pattern;
        if (time1.contains("-")) {
            pattern = StringUtils.isSame("day", unit) ? "yyyy-MM-dd" : "yyyy-MM";
        } else {
            pattern = "HH:mm";
        }
        DateFormat df = new SimpleDateFormat(pattern);
        try {
            return df.parse(time1).after(df.parse(time2));
        } catch (ParseException e) {
            return false;
        }
    }
}

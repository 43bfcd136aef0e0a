package com.evdavex.stable.toolbox;

import com.evdavex.stable.network.CacheEntryHolder;
import com.evdavex.stable.network.ErrorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the caching and content headers of a response.
 */
public class ResponseParser {

    /**
     * The cache entry the response's Cache-Control, Expires, ETag and Last-Modified allow; null when
     * the response must not be stored.
     */
    public static CacheEntryHolder.CacheEntry parseCacheHeaders(ErrorInfo response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDate(headers.get("Date"));
        long lastModified = parseDate(headers.get("Last-Modified"));
        long serverExpires = parseDate(headers.get("Expires"));
        long maxAge = 0, staleWhileRevalidate = 0;
        boolean hasCacheControl = false, mustRevalidate = false;

        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    maxAge = parseLong(token.substring(8));
                } else if (token.startsWith("stale-while-revalidate=")) {
                    staleWhileRevalidate = parseLong(token.substring(23));
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        long softExpire = 0, finalExpire = 0;
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
            finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        }

        CacheEntryHolder.CacheEntry entry = new CacheEntryHolder.CacheEntry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        return entry;
    }

    public static String parseContentType(Map<String, String> headers) {
        return headers == null ? null : headers.get("Content-Type");
    }

    /**
     * The charset parameter of the Content-Type header, else the given default.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = parseContentType(headers);
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return newDateFormat().parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String formatDate(long time) {
        return newDateFormat().format(new Date(time));
    }

    private static SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}

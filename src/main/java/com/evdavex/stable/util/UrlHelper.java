package com.evdavex.stable.util;

/**
 * URL helper utily class.
 */
public class UrlHelper {

    /**
     * Converts STML url to JS: param1.stml param2&q=2 to param1.js param2&q=2
     */
    public static String stmlToJs(String url) {
        if (isStmlUrl(url)) {
            return url.replace(".stml", ".js");
        }
        return url;
    }

    /**
     * Checks if url points to a .stml or .js file
     */
    public static boolean isStmlOrJs(String url) {
        if (url == null) {
            return false;
        }
        url = PathUtils.stripFragmentAndQuery(url);
        return url.endsWith(".stml") || url.endsWith(".js");
    }

    /**
     * check if url matches pattern: config.xml
     */
    public static boolean isConfigXml(String url) {
        url = PathUtils.stripFragmentAndQuery(url);
        return url.endsWith("config.xml");
    }

    /**
     * Checks if url points to json file
     */
    public static boolean isJsonUrl(String url) {
        url = PathUtils.stripFragmentAndQuery(url);
        return url.endsWith(".json");
    }

    /**
     * Check if urls ends .stml extension
     */
    public static boolean isStmlUrl(String url) {
        if (url == null) {
            return false;
        }
        url = PathUtils.stripFragmentAndQuery(url);
        return url.endsWith(".stml");
    }
}

/*
 * Carries what the image loader needs for one fetch: a fixed URL, plus a cache flag, priority and
 * tag that can be changed, with factories to build it.
 */
package com.evdavex.stable.image2;

public class ImageRequest2 {
    /**
     * Defaults use the cache, with priority 1.
     */
    public boolean useCache = true;
    public int priority = 1;
    public String tag;
    public final String url;

    public ImageRequest2(String url) {
        this.url = url;
    }

    /**
     * Sets both flags explicitly and leaves tag null.
     */
    public static ImageRequest2 of(String url, boolean useCache, int priority) {
        ImageRequest2 imageRequest2 = new ImageRequest2(url);
        imageRequest2.useCache = useCache;
        imageRequest2.priority = priority;
        return imageRequest2;
    }

    /**
     * A URL-only request does not use the cache, with priority 1.
     */
    public static ImageRequest2 ofUrl(String url) {
        ImageRequest2 imageRequest2 = new ImageRequest2(url);
        imageRequest2.useCache = false;
        imageRequest2.priority = 1;
        return imageRequest2;
    }

    /**
     * Copies the URL, cache flag and priority from an ImageRequest; tag is not copied and stays
     * null.
     */
    public static ImageRequest2 fromOptions(ImageRequest imageRequest) {
        ImageRequest2 imageRequest2 = new ImageRequest2(imageRequest.url);
        imageRequest2.useCache = imageRequest.useCache;
        imageRequest2.priority = imageRequest.priority;
        return imageRequest2;
    }
}

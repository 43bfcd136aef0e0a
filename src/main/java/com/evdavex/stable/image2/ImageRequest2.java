package com.evdavex.stable.image2;

public class ImageRequest2 {
    /**
     * Defaults are enabled with priority 1.
     */
    public boolean enabled = true;
    public int priority = 1;
    public String tag;
    public final String url;

    public ImageRequest2(String url) {
        this.url = url;
    }

    public static ImageRequest2 of(String url, boolean useCache, int priority) {
        ImageRequest2 imageRequest2 = new ImageRequest2(url);
        imageRequest2.enabled = useCache;
        imageRequest2.priority = priority;
        return imageRequest2;
    }

    /**
     * A URL-only request is disabled, with priority 1.
     */
    public static ImageRequest2 ofUrl(String url) {
        ImageRequest2 imageRequest2 = new ImageRequest2(url);
        imageRequest2.enabled = false;
        imageRequest2.priority = 1;
        return imageRequest2;
    }

    public static ImageRequest2 fromOptions(ImageRequest imageRequest) {
        ImageRequest2 imageRequest2 = new ImageRequest2(imageRequest.url);
        // useCache maps to enabled.
        imageRequest2.enabled = imageRequest.useCache;
        imageRequest2.priority = imageRequest.priority;
        return imageRequest2;
    }
}

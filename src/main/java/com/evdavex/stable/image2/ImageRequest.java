/*
 * A mutable set of options describing one image load: source url, target size, scale, scale type,
 * bitmap config, priority, and the cache and delivery flags. A new request uses the cache, has
 * priority 1, and does not deliver in thread. copy() carries every field except deliverInThread,
 * which the copy takes from the constructor as false.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evdavex.stable.util.PathUtils;

public class ImageRequest {
    public boolean useCache;
    public String url;
    public int width;
    public int height;
    public float scale;
    public ImageView.ScaleType scaleType;
    public Bitmap.Config config;
    public int priority;
    public boolean deliverInThread;

    public ImageRequest(String urlx) {
        useCache = true;
        priority = 1;
        deliverInThread = false;
        url = urlx;
    }

    public ImageRequest copy() {
        ImageRequest copyto = of(url);
        copyto.useCache = useCache;
        copyto.priority = priority;

        copyto.url = url;
        copyto.width = width;
        copyto.height = height;
        copyto.scale = scale;
        copyto.scaleType = scaleType;
        copyto.config = config;
        return copyto;
    }

    public boolean isLocalFile() {
        return PathUtils.isLocalPath(url);
    }

    /**
     * True when PathUtils classifies the url as a network url.
     */
    public boolean isResourceUri() {
        return PathUtils.isNetworkUrl(url);
    }

    /**
     * Both dimensions must be strictly positive; for example, width 100 and height 0 gives false.
     */
    public boolean hasSize() {
        return width>0&&height>0;
    }

    public static ImageRequest ofNoCache(String url) {
        ImageRequest request = of(url);
        request.useCache = false;
        return request;
    }

    public static ImageRequest of(String url) {
        return new ImageRequest(url);
    }
}

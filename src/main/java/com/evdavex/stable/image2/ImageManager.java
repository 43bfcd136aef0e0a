/*
 * Process-wide entry point for images, built lazily as a singleton over an ImageLoader (memory
 * cache plus network) and an ImageLoader2 (disk cache entries). load() tries the memory cache
 * first, then a disk entry whose file is decoded and cached, and only then queues a network
 * request. fetch() asks ImageLoader2 for a disk CacheEntry. loadBitmap() is a synchronous static
 * path that decodes a local file, center-crops it to the requested size and caches the result.
 * Network errors reach callbacks as ImageError values built from the error's code and message.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.util.BitmapUtil;
import com.evdavex.stable.util.StringUtils;

public class ImageManager {
    private static ImageManager instance;

    private ImageLoader.ImageCache imageCache;
    private Context appContext;
    private ImageLoader2 dispatcher;
    private ImageLoader imageLoader;

    private ImageManager(Context c) {
        appContext = c;
    }

    public static ImageManager getDefault() {
        return getInstance(AppContext.getAppContext());
    }
    /**
     * ImageLoader must be created first, because both the shared cache and ImageLoader2 are
     * obtained from it.
     */
    private void init() {

        imageLoader = ImageLoader.create(appContext);
        imageCache = imageLoader.getImageCache();
        dispatcher = ImageLoader2.create(imageLoader, appContext);
    }

    /**
     * Order: memory cache, then the disk entry. The entry's file or url is decoded synchronously
     * on the caller's thread, and the decoded result is cached under the original request's key.
     */
    private ImageResult lookup(ImageRequest request) {
        ImageResult imageResult = ImageManager.getDefault().getCached(request);
        if (imageResult != null) {
            return imageResult;
        }
        // A miss here returns null, and load() then goes to the network.
        CacheEntry entry = lookupEntry(ImageRequest2.fromOptions(request));
        if (entry != null) {
            // With caching on, the entry's saved file is read instead of its url; the copy skips the
            // cache so the lookup does not recurse.
            ImageRequest copy = ImageRequest.ofNoCache(request.useCache ? entry.filePath : entry.url);
            copy.useCache = false;
            imageResult = loadFromFile(copy);
            if (imageResult != null) {
                String key = CacheHelper.keyFor(request);
                ImageManager.getDefault().cacheResult(key, imageResult);
            }
            return imageResult;
        }
        return null;
    }

    /**
     * Returns null for an empty url and for any url starting with "http", which also matches
     * "https". Every other url is treated as a local file path.
     */
    private static final ImageResult loadFromFile(ImageRequest request) {
        String url = request.url;
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("http")) {
            // Should fetch from network
            return null;
        }

        // From local storage.
        return BitmapCodec.decodeFile(url);
    }

    /**
     * The context passed on the first call is kept; later calls ignore their argument.
     */
    public static ImageManager getInstance(Context c) {
        if (instance == null) {
            instance = new ImageManager(c);
            instance.init();
        }

        return instance;
    }

    /**
     * Without both dimensions positive, the file is decoded with no cache read or write. With a
     * size, the cache is checked first, and on a miss a decoded bitmap is center-cropped to width
     * by height and the cropped result is cached. GIF or WebP results are returned as loaded,
     * uncropped and uncached.
     */
    public static final ImageResult loadBitmap(ImageRequest request) {
        if (!request.hasSize()) {
            return loadFromFile(request);
        }
        ImageResult imageCompat = ImageManager.getDefault().getCached(request);
        if (imageCompat != null) {
            return imageCompat;
        }
        ImageResult r = loadFromFile(request);
        if (r != null && r.isBitmap()) {
            Bitmap out = BitmapUtil.centerCropScale(r.getBitmap(), request.width, request.height);
            if (out != null) {
                r = ImageResult.ofBitmap(out);
                String key = CacheHelper.keyFor(request);
                ImageManager.getDefault().cacheResult(key, r);
            }
        }

        return r;
    }

    public final ImageResult getCached(ImageRequest request) {
        return imageLoader.get(request);
    }

    public final void cacheResult(String key, ImageResult r) {
        imageCache.put(key, r);
    }

    public final void load(final ImageRequest request, final ImageCallback callback) {
        if (callback == null) {
            return;
        }
        // This can decode a file on the calling thread before any network work starts.
        ImageResult imageCompat = lookup(request);
        if (imageCompat!=null) {
            callback.onGetSuccess(imageCompat);
            return;
        }

        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer c, boolean from) {
                ImageResult compat = c.getBitmap();
                // Both branches report success, so a callback fires only when a result exists. The
                // immediate null-bitmap notification sent on a miss is dropped.
                if (from && compat != null) {
                    callback.onGetSuccess(compat);
                } else if (compat != null) {
                    callback.onGetSuccess(compat);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                callback.onGetError(ImageError.of(error.getErrorCode(), error.getErrorMessage()));
            }
        };
        request.config = Bitmap.Config.RGB_565;
        // Must run on the main thread, or ImageLoader throws IllegalStateException.
        imageLoader.request(request, imageListener);
    }

    public final void fetch(ImageRequest2 request, final LookupCallback callback) {
        ImageLoader2.ImageCallback listener = new ImageLoader2.ImageCallback() {
            @Override
            public void onResult(ImageLoader2.LoadHandle r, boolean isLocal) {
                if (callback != null) {
                    CacheEntry compat = r.getDiskEntry();
                    // Any non-null disk entry is reported as success, whether or not it was local.
                    // A null entry produces no callback.
                    if (isLocal && compat != null) {
                        callback.onGetSuccess(compat);
                        return;
                    }
                    if (compat != null) {
                        callback.onGetSuccess(compat);
                    }
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                if (callback != null) {
                    ImageError loadError = ImageError.of(error.getErrorCode(), error.getErrorMessage());
                    callback.onGetError(loadError);
                }
            }
        };
        dispatcher.load(request, listener);
    }

    public CacheEntry lookupEntry(ImageRequest2 request) {
        return dispatcher.getCachedEntry(request);
    }

    /**
     * The maximum age in milliseconds is passed straight to ImageLoader2's disk trim.
     */
    public void setMaxAge(long ms) {
        dispatcher.trimDiskCache(ms);
    }

    public static String buildKey(String url, String cacheKey) {
        return BitmapCodec.buildKey(url, cacheKey);
    }

}

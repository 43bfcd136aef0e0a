/*
 * Resolves image URLs to files in a disk cache, downloading them when needed and merging
 * concurrent loads that share a key. load answers at once from the DiskCache when a valid entry
 * exists. Otherwise it joins a PendingLoad that is in flight or awaiting delivery, or queues a
 * NetworkImageRequest that saves to the cache's file path. The request's listeners record the
 * result, move the PendingLoad from inFlight to completed, and post a single Runnable to the
 * handler. That Runnable drains completed and notifies every waiter with either the entry or the
 * error.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.os.Handler;

import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.RequestQueue;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.util.CallbackList;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.SimpleMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ImageLoader2 implements LoaderHost {
    /**
     * Non-null while a dispatch is posted but has not yet run, so later completions join that
     * batch instead of posting again.
     */
    private Runnable dispatchRunnable;
    private final Handler handler;
    private final DiskCache diskCache;
    /**
     * Finished loads not yet delivered, keyed like inFlight; load also checks it, so callers
     * arriving in that gap are notified in the same batch.
     */
    private final SimpleMap<String, PendingLoad> completed = new SimpleMap<>();
    private final SimpleMap<String, PendingLoad> inFlight = new SimpleMap<>();
    private final RequestQueue requestQueue;

    interface DiskCache {
        CacheEntry get(String str);

        String getFilePath(String str);

        void put(String str, CacheEntry cacheEntry);

        void trim(long j);
    }

    interface ImageCallback extends Response.ErrorListener {
        /**
         * z is true when the entry came straight from the cache inside load, and false when it is
         * delivered after a download.
         */
        void onResult(LoadHandle loadHandle, boolean z);
    }

    /**
     * For a cache hit, cacheKey and callback are null; for a download, diskEntry is filled in just
     * before the callback runs.
     */
    class LoadHandle {
        private final ImageCallback callback;
        private CacheEntry diskEntry;
        private final String cacheKey;
        private final String url;

        LoadHandle(CacheEntry cacheEntry, String str, String str2, ImageCallback imageCallback) {
            this.diskEntry = cacheEntry;
            this.url = str;
            this.cacheKey = str2;
            this.callback = imageCallback;
        }

        public CacheEntry getDiskEntry() {
            return this.diskEntry;
        }
    }

    private class PendingLoad {
        private CacheEntry diskEntry;
        private RequestError error;
        private final Request2<?> request;
        private final CallbackList<LoadHandle> waiters = new CallbackList<>();

        public PendingLoad(Request2<?> request, LoadHandle loadHandle) {
            this.request = request;
            this.waiters.add(loadHandle);
        }

        public void setError(RequestError requestError) {
            this.error = requestError;
        }

        public RequestError getError() {
            return this.error;
        }

        public void addWaiter(LoadHandle loadHandle) {
            this.waiters.add(loadHandle);
        }
    }

    ImageLoader2(RequestQueue requestQueue, Handler handler, DiskCache diskCache) {
        this.requestQueue = requestQueue;
        this.diskCache = diskCache;
        this.handler = handler;
    }

    /**
     * Unlike load, this returns the entry without checking isValid.
     */
    public CacheEntry getCachedEntry(ImageRequest2 imageRequest2) {
        String str = imageRequest2.url;
        return this.diskCache.get(str);
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    public final void trimDiskCache(long j) {
        this.diskCache.trim(j);
    }

    @Override
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    /**
     * Example: two loads of one URL before its download ends produce one request; the second load
     * only adds its handle as a waiter.
     */
    public LoadHandle load(final ImageRequest2 imageRequest2, ImageCallback imageCallback) {
        CacheEntry cacheEntry = this.diskCache.get(imageRequest2.url);
        if (cacheEntry == null || !cacheEntry.isValid()) {
            String key = keyOf(imageRequest2);
            LoadHandle loadHandle = new LoadHandle(null, imageRequest2.url, key, imageCallback);
            PendingLoad pendingLoad = (PendingLoad) this.inFlight.get(key);
            if (pendingLoad == null) {
                pendingLoad = (PendingLoad) this.completed.get(key);
            }
            if (pendingLoad != null) {
                pendingLoad.addWaiter(loadHandle);
                return loadHandle;
            }
            NetworkImageRequest request = createRequest(imageRequest2, key);
            this.requestQueue.add(request);
            this.inFlight.put(key, new PendingLoad(request, loadHandle));
            return loadHandle;
        }
        // On a valid hit the callback runs synchronously, before load returns.
        LoadHandle loadHandle = new LoadHandle(cacheEntry, imageRequest2.url, null, null);
        imageCallback.onResult(loadHandle, true);
        return loadHandle;
    }

    private NetworkImageRequest createRequest(final ImageRequest2 imageRequest2, final String str) {
        return new NetworkImageRequest(imageRequest2.url, new Response.Listener<NetworkImageRequest.ImageResponse>() {
            @Override
            public void onResponse(NetworkImageRequest.ImageResponse imageResponse) {
                // The saved file and its mime type are passed on so a thumbnail can be built
                // before waiters are told.
                ImageLoader2.this.onDiskLoaded(imageRequest2.url, str, imageResponse.file, imageResponse.mimeType);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError requestError) {
                ImageLoader2.this.onRequestError(imageRequest2.url, str, requestError);
            }
        }, this.diskCache.getFilePath(imageRequest2.url));
    }

    private void onDiskLoaded(String str, String str2, File file, String str3) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.url = str;
        cacheEntry.filePath = file.getAbsolutePath();
        // The thumbnail is created before the entry is stored, so it is already present when
        // waiters are notified.
        cacheEntry.thumbPath = BitmapCodec.createThumbnail(cacheEntry.filePath, str3);
        this.diskCache.put(str, cacheEntry);
        PendingLoad pendingLoad = (PendingLoad) this.inFlight.remove(str2);
        // The entry is cached even when no PendingLoad is found under the key.
        if (pendingLoad != null) {
            pendingLoad.diskEntry = cacheEntry;
            scheduleCallbacks(str2, pendingLoad);
        }
    }

    /**
     * Errors are not cached, so once this batch is delivered, a new load of the URL issues a fresh
     * request.
     */
    private void onRequestError(String str, String str2, RequestError requestError) {
        PendingLoad pendingLoad = (PendingLoad) this.inFlight.remove(str2);
        if (pendingLoad != null) {
            pendingLoad.setError(requestError);
            scheduleCallbacks(str2, pendingLoad);
        }
    }

    // Batches finished loads and delivers their callbacks on the handler thread.
    private void scheduleCallbacks(String str, PendingLoad pendingLoad) {
        // A second completion for the same key before dispatch replaces the first one in the
        // batch.
        this.completed.put(str, pendingLoad);
        if (this.dispatchRunnable == null) {
            this.dispatchRunnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<PendingLoad> batch = new ArrayList<>();
                    for (PendingLoad pendingLoad : ImageLoader2.this.completed.values()) {
                        batch.add(pendingLoad);
                    }
                    // Cleared and reset before any callback runs, so loads or completions
                    // triggered inside a callback start a new batch instead of being lost or
                    // delivered twice.
                    ImageLoader2.this.completed.clear();
                    ImageLoader2.this.dispatchRunnable = null;
                    for (PendingLoad pendingLoad : batch) {
                        Iterator<LoadHandle> it = pendingLoad.waiters.iterator();
                        while (it.hasNext()) {
                            LoadHandle loadHandle = it.next();
                            if (loadHandle.callback != null) {
                                if (pendingLoad.getError() == null) {
                                    // Each waiter's handle receives the shared entry just before
                                    // its callback.
                                    loadHandle.diskEntry = pendingLoad.diskEntry;
                                    loadHandle.callback.onResult(loadHandle, false);
                                } else {
                                    loadHandle.callback.onErrorResponse(pendingLoad.getError());
                                }
                            }
                        }
                    }
                }
            };
            this.handler.post(this.dispatchRunnable);
        }
    }

    /**
     * The key depends only on the URL, so requests that differ in priority or cache flag still
     * share one download.
     */
    private static String keyOf(ImageRequest2 imageRequest2) {
        return IoUtils.toStringSafe(imageRequest2.url);
    }

    static ImageLoader2 create(LoaderHost loaderHost, Context context) {
        RequestQueue requestQueue = loaderHost.getRequestQueue();
        Handler handler = loaderHost.getHandler();
        // Repeated calls with the same cache path share one FileDiskCache through getInstance.
        return new ImageLoader2(requestQueue, handler, FileDiskCache.getInstance(IoUtils.getCacheDirPath(context)));
    }
}

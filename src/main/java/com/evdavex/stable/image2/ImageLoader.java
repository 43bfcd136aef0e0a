/*
 * Loads images by cache key, starting from the main thread. On a memory-cache hit the result is
 * handed back at once. On a miss, one BitmapRequest is queued per key, and later callers for the
 * same key join it. inFlight holds batches still waiting on the network. When a result or error
 * arrives, the batch moves to pending, and a single dispatch task drains every pending batch,
 * notifying each container's listener. Successful results are also stored in the image cache. Each
 * caller gets an immediate onResponse, with a null bitmap when a fetch is still needed.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.network.HashUtil;
import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.RequestQueue;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.request.PreferenceStore;
import com.evdavex.stable.toolbox.HttpStack;
import com.evdavex.stable.toolbox.RequestQueueFactory;

import java.util.HashMap;
import java.util.LinkedList;

class ImageLoader implements LoaderHost {
    /**
     * Maps a cache key to the batch still waiting on the network. An entry exists from queuing
     * until the success or error callback removes it, so duplicate requests attach here instead of
     * queuing again.
     */
    private final HashMap<String, BatchedRequest> inFlight = new HashMap();
    /**
     * Batches that have finished but have not yet been delivered. The dispatch task empties this
     * map after each run.
     */
    private final HashMap<String, BatchedRequest> pending = new HashMap();
    private final RequestQueue requestQueue;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a drain is scheduled or running. Batches that finish in the meantime only
     * join pending.
     */
    private Runnable dispatchTask;
    int batchDelay = 100;

    private final ImageCache imageCache;
    /**
     * Throws IllegalStateException when the current thread's looper is not the main looper.
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }
    interface ImageListener extends Response.ErrorListener {
        /**
         * isImmediate is true for the synchronous call made inside request(), and false when the
         * dispatch task delivers a finished fetch.
         */
        void onResponse(ImageLoader.ImageContainer container, boolean isImmediate);
    }

    private static String keyOf(ImageRequest request)
    {
        return CacheHelper.keyFor(request);
    }

    ImageLoader(RequestQueue qs, ImageCache icache) {
        requestQueue = qs;
        imageCache = icache;
    }

    /**
     * Every url is rewritten through HashUtil.rewrite before it reaches the HTTP stack. The
     * memory-cache singleton is given the queue's disk cache.
     */
    static ImageLoader create(Context c) {
        RequestQueue queue = RequestQueueFactory.create(c, new HttpStack(new UrlRewriter(), new PreferenceStore()), -1, CacheHelper.defaultName(c), "");

        MemoryCache mCache = MemoryCache.getInstance(c);
        mCache.setDiskCache(queue.getCache());
        return new ImageLoader(queue, mCache);
    }

    /**
     * Memory-cache lookup only: it never starts a network request.
     */
    public ImageResult get(ImageRequest request)
    {
        String key = keyOf(request);
        return imageCache.get(key, request);
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    interface ImageCache {
        ImageResult get(String key, ImageRequest request);
        void put(String key, ImageResult result);
    }

    /**
     * A per-caller handle. For a miss, the dispatch task sets bitmap on success. Containers made
     * for immediate hits carry no key or listener.
     */
    public class ImageContainer {
        private ImageResult bitmap;
        private final ImageListener listener;
        private final String cacheKey;
        private final String requestUrl;
        public ImageResult getBitmap() {
            return bitmap;
        }

        public ImageContainer(ImageResult rs, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = rs;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }
    }

    public ImageContainer request(ImageRequest imageRequest, ImageListener listener) {
        this.checkMainThread();
        String key = keyOf(imageRequest);

        // Only the memory cache is consulted here, under the key of the original request; the
        // cache is handed a copy of that request.
        ImageResult compat = imageCache.get(key, imageRequest.copy());
        ImageContainer container;
        if (compat != null) {
            // Hit: the listener is called once, with isImmediate true, and nothing is queued.
            container = new ImageContainer(compat, imageRequest.url, null, null);
            listener.onResponse(container, true);
            return container;
        } else {
            container = new ImageContainer(null, imageRequest.url, key, listener);
            // Miss: the listener first sees a null bitmap with isImmediate true. It is called
            // again later, with isImmediate false, by the dispatch task.
            listener.onResponse(container, true);

            // Example: two calls for the same key before the response arrives. The first creates
            // the BitmapRequest and the batch, the second's container is appended to it, and one
            // response notifies both.
            BatchedRequest br = this.inFlight.get(key);
            if (br != null) {
                br.addContainer(container);
            } else {
                Request2<ImageResult> request = this.createRequest(imageRequest, key);
                this.requestQueue.add(request);
                this.inFlight.put(key, new BatchedRequest(request, container));
            }

            return container;
        }
    }

    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private Request2<ImageResult> createRequest(ImageRequest request, final String realCacheKey) {
        // Overwrites the caller's config with RGB_565 on the same object that is passed to
        // BitmapRequest.
        request.config = Bitmap.Config.RGB_565;
        BitmapRequest newRequest = new BitmapRequest(request.url, new Response.Listener<ImageResult>() {
            @Override
            public void onResponse(ImageResult bktMetaResponse) {
                // The key captured here routes the callback to the right batch, whatever url the
                // response carried.
                ImageLoader.this.deliverSuccess(realCacheKey, bktMetaResponse);
            }
        }, request, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                ImageLoader.this.deliverFailure(realCacheKey, error);
            }
        });
        // enqueueBatch reads this flag back from the network request to choose between running the
        // delivery directly and posting it.
        newRequest.setDeliverInThread(request.deliverInThread);
        return newRequest;
    }

    // Requests are batched by cache key, so every waiting container receives the one result.
    private void deliverSuccess(String cacheKey, ImageResult response) {
        // The result is stored before the batch is dispatched. By the time any listener runs, a
        // new request() for this key therefore hits the cache.
        imageCache.put(cacheKey, response);

        // If no batch is waiting for the key, the result is only cached and nobody is notified.
        BatchedRequest req = inFlight.remove(cacheKey);
        if (req != null) {
            req.bitmap = response;
            enqueueBatch(cacheKey, req);
        }
    }

    /**
     * Errors are not cached; the whole batch is marked with the error and sent for dispatch.
     */
    private void deliverFailure(String cacheKey, RequestError error) {
        BatchedRequest req = inFlight.remove(cacheKey);
        if (req != null) {
            req.setError(error);
            enqueueBatch(cacheKey, req);
        }
    }

    /**
     * Only the batch that schedules the task decides whether the drain runs inline or is posted to
     * the main looper. Example: batch A posts the task, then batch B finishes before it runs. B
     * only joins pending, and the single run delivers both batches and clears the map.
     */
    private void enqueueBatch(String cacheKey, BatchedRequest request) {
        pending.put(cacheKey, request);
        if (dispatchTask == null) {
            dispatchTask = new Runnable() {
                @Override
                public void run() {
                    for (BatchedRequest tmp : pending.values()) {
                        for (ImageContainer container : tmp.containers) {
                            // A container with no listener has nobody to notify.
                            if (container.listener == null) {
                                continue;
                            }

                            // A batch with an error delivers only onErrorResponse, and its
                            // containers' bitmaps stay null.
                            if (tmp.getError() == null) {
                                container.bitmap = tmp.bitmap;
                                container.listener.onResponse(container, false);
                                continue;
                            }

                            container.listener.onErrorResponse(tmp.getError());
                        }
                    }
                    // The map is cleared and the field reset after the loop, so the next finished
                    // batch schedules a new drain.
                    pending.clear();
                    dispatchTask = null;
                }
            };
            if (request.request.isDeliverInThread()) {
                dispatchTask.run();
            } else {
                mainHandler.post(dispatchTask);
            }
        }
    }

    /**
     * One network request, plus every container waiting on it. Either bitmap or error is set once
     * the request finishes.
     */
    private class BatchedRequest {
        private final Request2<?> request;
        private ImageResult bitmap;
        private RequestError error;
        private final LinkedList<ImageContainer> containers = new LinkedList();

        public BatchedRequest(Request2<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        public void setError(RequestError error) {
            this.error = error;
        }

        public RequestError getError() {
            return error;
        }

        public void addContainer(ImageContainer container) {
            containers.add(container);
        }
    }

    private static class UrlRewriter implements HttpStack.UrlFilter {
        @Override
        public String rewriteUrl(String url) {
            return HashUtil.rewrite(url);
        }
    }
}

package com.evdavex.stable.network;

import com.evdavex.stable.toolbox.HttpStack;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a pool of worker threads, by priority: a fresh cache entry answers at once, a
 * stale one is refreshed over the network (and answers a 304), and cacheable answers are stored.
 */
public class RequestQueue {
    private final CacheEntryHolder cache;
    private final HttpStack network;
    private final ThreadPoolExecutor executor;
    private final Set<Request2<?>> current = new HashSet<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public RequestQueue(CacheEntryHolder cache, HttpStack network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        final AtomicInteger threadId = new AtomicInteger();
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "Evdavex-Network-" + threadId.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public CacheEntryHolder getCache() {
        return cache;
    }

    public <T> Request2<T> add(Request2<T> request) {
        request.setRequestQueue(this, sequence.incrementAndGet());
        synchronized (current) {
            current.add(request);
        }
        executor.execute(new Task(request));
        return request;
    }

    /**
     * Cancels every queued or running request with this tag.
     */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request2<?> request : current) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    void finish(Request2<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private <T> void process(Request2<T> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        String key = request.getCacheKey();
        if (request.shouldCache() && cache != null) {
            CacheEntryHolder.CacheEntry entry = cache.get(key);
            if (entry != null) {
                if (!entry.isExpired()) {
                    Response<T> response = request.parseNetworkResponse(
                            new ErrorInfo(200, entry.data, entry.responseHeaders, false, 0));
                    if (response.isSuccess()) {
                        ResponseDelivery.post(request, response);
                        return;
                    }
                    cache.remove(key);
                } else {
                    request.setCacheEntry(entry);
                }
            }
        }
        Response<T> response;
        try {
            ErrorInfo networkResponse = network.execute(request);
            response = request.parseNetworkResponse(networkResponse);
            if (response.isSuccess() && request.shouldCache() && cache != null && response.cacheEntry != null) {
                cache.put(key, response.cacheEntry);
            }
        } catch (RequestError error) {
            response = Response.error(error);
        } catch (RuntimeException e) {
            Logger.error("Unhandled exception %s", e.toString());
            response = Response.error(new RequestError(e));
        }
        ResponseDelivery.post(request, response);
    }

    private class Task implements Runnable, Comparable<Task> {
        final Request2 request;

        Task(Request2<?> request) {
            this.request = request;
        }

        @Override
        public void run() {
            process(request);
        }

        @SuppressWarnings("unchecked")
        @Override
        public int compareTo(Task other) {
            return request.compareTo(other.request);
        }
    }
}

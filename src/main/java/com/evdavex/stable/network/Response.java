package com.evdavex.stable.network;

/**
 * Result of parsing a network response: the value and its cache entry, or the error.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ResponseListener<T> extends Listener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }

    public final T result;
    public final CacheEntryHolder.CacheEntry cacheEntry;
    public final RequestError error;

    private Response(T result, CacheEntryHolder.CacheEntry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(RequestError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public static <T> Response<T> success(T result, CacheEntryHolder.CacheEntry cacheEntry) {
        return new Response<>(result, cacheEntry);
    }

    public static <T> Response<T> error(RequestError error) {
        return new Response<>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}

/*
 * Turns a downloaded response into an ImageResult for one ImageRequest. GIF and WebP bodies are
 * kept as raw bytes, and any other body is decoded into a scaled Bitmap. Parsing runs under one
 * static lock, so only one response is parsed at a time across all instances. An OutOfMemoryError
 * raised while parsing becomes a ParseError rather than propagating. Results go to the single
 * success listener, and the cache key comes from the ImageRequest rather than from the url.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;

import com.evdavex.stable.exception.ParseError;
import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.Logger;
import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.request.BaseRequest;
import com.evdavex.stable.request.RetryPolicy;
import com.evdavex.stable.toolbox.ResponseParser;

class BitmapRequest extends BaseRequest<ImageResult>
{
    private final Response.Listener<ImageResult> listener;
    /**
     * The lock is static, so it is shared by every BitmapRequest, and concurrent workers decode
     * one after another.
     */
    private static final Object LOCK = new Object();  // Serializes all decoding
    private final ImageRequest request;
    /**
     * The ImageRequest is kept because parseImage reads its decode options and getCacheKey derives
     * the key from it.
     */
    BitmapRequest(String url, Response.Listener<ImageResult> listener, ImageRequest request, Response.ErrorListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
        this.request = request;
        setRetryPolicy(new RetryPolicy(10000, 2, 2.0F));
    }

    /**
     * A null body cannot be wrapped, so it yields a ParseError. Otherwise the bytes are returned
     * unchanged, with cache headers taken from the same response.
     */
    private Response<ImageResult> parseGif(ErrorInfo response) {
        byte[] data = response.data;
        if (data != null) {
            return Response.success(ImageResult.ofGif(data), ResponseParser.parseCacheHeaders(response));
        }
        return Response.error(new ParseError(response));
    }

    private Response<ImageResult> parseWebp(ErrorInfo response) {
        byte[] data = response.data;
        if (data != null) {
            return Response.success(ImageResult.ofWebp(data), ResponseParser.parseCacheHeaders(response));
        }
        return Response.error(new ParseError(response));
    }

    @Override
    protected Response<ImageResult> parseNetworkResponse(ErrorInfo response) {
        Logger.debug("parseNetworkResponse", response);
        // The whole parseImage call, including bitmap allocation, happens inside the shared lock.
        // The catch only covers OutOfMemoryError, so other exceptions still propagate.
        synchronized (LOCK) {
            try {
                return parseImage(response);
            } catch (OutOfMemoryError e) {
                Logger.error("Caught OOM for %d byte image, url=%s", Integer.valueOf(response.data.length), getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    public void deliverError(RequestError error) {
        super.deliverError(error);
        Logger.debug("deliverError", error);
    }

    @Override
    public String getCacheKey() {
        // Uses the same CacheHelper.keyFor function that ImageLoader uses for its in-flight and
        // memory-cache keys, so one request maps to one key in every layer.
        return CacheHelper.keyFor(request);
    }

    private Response<ImageResult> parseImage(ErrorInfo res) {
        String contentType = ResponseParser.parseContentType(res.headers);
        byte[] bytes = res.data;

        // The type is sniffed from the bytes together with the origin url, and the content-type
        // header is checked as a second signal. GIF is tested first, so a response that matches
        // both GIF and WebP is treated as a GIF.
        ImageType type = BitmapCodec.detectType(bytes, getOriginUrl());
        if (type.isGif()||BitmapCodec.isGifUrl(contentType)) {
            return parseGif(res);
        }

        if (type.isWebp()||BitmapCodec.isWebpUrl(contentType)) {
            return parseWebp(res);
        }

        // A copy of the request is handed to the decoder, so any fields the decoder changes do not
        // reach the stored request.
        Bitmap bitmap = BitmapUtils.decodeScaled(bytes, type, request.copy());

        // A null bitmap means decoding failed, and it is reported as a ParseError built from the
        // response.
        if (bitmap == null) {
            return Response.error(new ParseError(res));
        } else {
            return Response.success(ImageResult.ofBitmap(bitmap), ResponseParser.parseCacheHeaders(res));
        }
    }

    @Override
    public Request2.Priority getPriority() {
        // Every image request reports NORMAL here, whatever value ImageRequest.priority holds.
        return Request2.Priority.NORMAL;
    }

    @Override
    protected void deliverResponse(ImageResult response) {
        this.listener.onResponse(response);
    }
}

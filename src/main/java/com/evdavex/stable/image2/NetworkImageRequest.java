package com.evdavex.stable.image2;

import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.request.HttpResponse;
import com.evdavex.stable.toolbox.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an image straight into a file of the disk cache.
 */
class NetworkImageRequest extends Request2<NetworkImageRequest.ImageResponse> {
    private final Response.Listener<ImageResponse> listener;
    private final File file;

    static class ImageResponse {
        File file;
        String mimeType;
    }

    NetworkImageRequest(String url, Response.Listener<ImageResponse> listener, Response.ErrorListener errorListener, String savePath) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.file = new File(savePath);
        setShouldCache(false);
    }

    /**
     * Writes to a temporary file first, so a broken download never stands as the cached image.
     */
    @Override
    public byte[] readBody(HttpResponse response) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            copyBody(response, out, 0);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("can't save " + file);
        }
        return new byte[0];
    }

    @Override
    protected Response<ImageResponse> parseNetworkResponse(ErrorInfo response) {
        ImageResponse image = new ImageResponse();
        image.file = file;
        image.mimeType = ResponseParser.parseContentType(response.headers);
        return Response.success(image, null);
    }

    @Override
    protected void deliverResponse(ImageResponse response) {
        listener.onResponse(response);
    }
}

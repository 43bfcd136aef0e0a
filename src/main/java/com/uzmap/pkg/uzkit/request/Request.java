package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.params.NameValuePair;
import com.evdavex.stable.request.NetworkRequest;
import com.evdavex.stable.util.MimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A request of the engine's HTTP client: form values, files (sent as multipart) or a raw body.
 */
public class Request extends NetworkRequest {
    private static final String BOUNDARY = "----EvdavexFormBoundary7MA4YWxkTrZu0gW";

    List<NameValuePair> values = new ArrayList<>();
    List<NameValuePair> files = new ArrayList<>();
    String body;
    String bodyContentType;
    private long uploadReported;

    public Request(int method, String url) {
        super(method, url);
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        if (body != null) {
            return bodyContentType != null ? bodyContentType : "text/plain; charset=UTF-8";
        }
        if (!files.isEmpty()) {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws RequestError {
        try {
            if (body != null) {
                return body.getBytes("UTF-8");
            }
            if (files.isEmpty()) {
                String query = NameValuePair.toQueryString(values, needEscape());
                return query == null ? null : query.getBytes("UTF-8");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (NameValuePair value : values) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + value.getName()
                        + "\"\r\n\r\n" + value.getValueString() + "\r\n").getBytes("UTF-8"));
            }
            for (NameValuePair file : files) {
                File f = new File(file.getValueString());
                String mime = MimeUtil.mimeTypeForPath(f.getName());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getName()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                        + (mime != null ? mime : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            throw new RequestError(1, "read upload file failed: " + e.getMessage());
        }
    }

    @Override
    public void reportUpload(long sent, long total) {
        long now = System.currentTimeMillis();
        if (!files.isEmpty() && (now - uploadReported >= getMinGapTime() || sent == total)) {
            uploadReported = now;
            deliverProgress(sent, total);
        }
    }
}

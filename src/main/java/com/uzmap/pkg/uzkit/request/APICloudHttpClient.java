package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.network.RequestQueue;
import com.evdavex.stable.request.PreferenceStore;
import com.evdavex.stable.toolbox.HttpStack;
import com.evdavex.stable.toolbox.RequestQueueFactory;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's HTTP client: runs requests and downloads on the request queue's worker threads
 * and hands results and progress to their callbacks there.
 */
public class APICloudHttpClient {
    private static APICloudHttpClient instance;
    private final RequestQueue queue;

    private APICloudHttpClient(RequestQueue queue) {
        this.queue = queue;
    }

    public static synchronized APICloudHttpClient instance() {
        if (instance == null) {
            HttpStack stack = new HttpStack(null, new PreferenceStore());
            instance = new APICloudHttpClient(RequestQueueFactory.create(AppContext.getAppContext(), stack, -1, "http", ""));
        }
        return instance;
    }

    public void request(Request request) {
        if (request instanceof HttpDownload) {
            download((HttpDownload) request);
            return;
        }
        queue.add(request);
    }

    /**
     * Starts a download; one whose file is already saved and may be reused finishes at once.
     */
    public void download(HttpDownload download) {
        String path = download.getSavePath();
        if (download.reuseFile && path != null && new File(path).length() > 0) {
            HttpResult result = new HttpResult(200);
            result.data = path;
            result.url = download.getUrl();
            for (com.evdavex.stable.request.RequestCallback callback : download.getCallback()) {
                callback.onRequestFinish(result);
            }
            return;
        }
        download.prepare();
        queue.add(download);
    }

    public void cancel(String tag) {
        queue.cancelAll(tag);
    }

    /**
     * Runs the request the page described and answers the listener (and a ProgressListener with
     * the progress); a download's content is {savePath, fileSize, percent, state}.
     */
    public void execute(RequestParam param, final RequestListener listener) {
        final Request request = HttpParams.toRequest(param, this);
        final boolean needErrorInfo = param.needErrorInfo;
        request.addCallback(new RequestCallback() {
            @Override
            public void onProgress(long current, double percent) {
                if (listener instanceof ProgressListener) {
                    ((ProgressListener) listener).onProgress((int) percent, progressInfo(request, current, percent, 0));
                }
            }

            @Override
            public void onFinish(HttpResult result) {
                Response response = new Response();
                response.statusCode = result.statusCode;
                response.headers = toJson(result.headers);
                if (result.success()) {
                    response.content = request instanceof HttpDownload
                            ? progressInfo(request, new File(result.data).length(), 100, 1).toString() : result.data;
                } else {
                    response.errorCode = result.getErrorType();
                    response.error = needErrorInfo && result.data != null && result.data.length() > 0
                            ? result.data : result.getDes();
                }
                listener.onResult(response);
            }
        });
        request(request);
    }

    private static JSONObject progressInfo(Request request, long current, double percent, int state) {
        JSONObject info = new JSONObject();
        try {
            info.put("percent", percent);
            info.put("state", state);
            info.put("fileSize", current);
            if (request instanceof HttpDownload) {
                info.put("savePath", ((HttpDownload) request).getSavePath());
            }
        } catch (JSONException ignored) {
        }
        return info;
    }

    private static JSONObject toJson(Map<String, String> headers) {
        JSONObject json = new JSONObject();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                try {
                    json.put(header.getKey(), header.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }
}

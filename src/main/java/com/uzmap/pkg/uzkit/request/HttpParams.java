package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.network.Request2;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

/**
 * Turns RequestParam into a Request of the client (an HttpDownload for method 5).
 */
public class HttpParams {
    private static final int[] METHODS = {Request2.Method.GET, Request2.Method.POST, Request2.Method.PUT,
            Request2.Method.DELETE, Request2.Method.HEAD, Request2.Method.GET, Request2.Method.OPTIONS, Request2.Method.PATCH};

    public static Request toRequest(RequestParam param, APICloudHttpClient client) {
        Request request;
        if (param.method == RequestParam.DOWNLOAD) {
            HttpDownload download = new HttpDownload(param.url);
            download.setSavePath(param.savePath);
            download.setDefaultSavePath(param.defaultSavePath);
            download.setAllowResume(param.allowResume);
            download.reuseFile = param.cache;
            request = download;
        } else {
            int method = param.method >= 0 && param.method < METHODS.length ? METHODS[param.method] : Request2.Method.GET;
            request = new Request(method, param.url);
            request.values.addAll(param.values);
            request.files.addAll(param.files);
            request.body = param.body;
            request.bodyContentType = param.bodyContentType;
            request.setShouldCache(param.cache);
        }
        request.addHeader(param.headers);
        request.setTag(param.tag);
        request.setTimeout(param.timeout);
        request.setCharset(param.charset);
        request.setNeedEscape(param.escape);
        request.setNeedReport(param.report || param.method == RequestParam.DOWNLOAD);
        request.setNeedErrorInfo(param.needErrorInfo);
        if (param.certificatePath != null) {
            request.setCertificate(param.certificatePath, param.certificatePassword);
        }
        return request;
    }
}

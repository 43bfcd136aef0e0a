package com.evdavex.stable.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.evdavex.stable.log.Logger;

/**
 * Downloads a page starts: the page's own handling first, else the system opens the link.
 */
final class DownloadHandler {

    interface DownloadCallback {
        boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength);
    }

    private DownloadHandler() {
    }

    static DownloadListener create(final Context context, final DownloadCallback callback) {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                if (callback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logWarn("no app to download " + url);
                }
            }
        };
    }
}

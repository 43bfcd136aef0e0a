package com.evdavex.stable.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.evdavex.stable.util.AppUtils;

/**
 * WebView set up for the app's processes: each process other than the main one keeps its web data
 * in a directory of its own (a WebView data directory can't be shared).
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void applyDataDirectorySuffix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String process = AppUtils.getProcessName(context);
        if (process == null || process.equals(context.getPackageName())) {
            return;
        }
        try {
            WebView.setDataDirectorySuffix(process.replace(':', '_'));
        } catch (IllegalStateException e) {
            // a WebView was made already in this process
        }
    }
}

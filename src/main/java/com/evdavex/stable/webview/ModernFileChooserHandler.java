package com.evdavex.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.stable.webclient.LollipopChromeClient;

/**
 * The file chooser from API 21: the page's accept types and multiple choice come with the request.
 */
public class ModernFileChooserHandler extends FileChooserHandler {
    private ValueCallback<Uri[]> replies;

    public ModernFileChooserHandler(Context context, LollipopChromeClient client) {
        super(context, client);
    }

    public void openChooser(ValueCallback<Uri[]> reply, WebChromeClient.FileChooserParams params) {
        this.replies = reply;
        if (!start(params.createIntent())) {
            onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (replies != null) {
            replies.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            replies = null;
        } else {
            super.onActivityResult(resultCode, data);
        }
    }
}

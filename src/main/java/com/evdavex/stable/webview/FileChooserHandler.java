package com.evdavex.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.webclient.BaseChromeClient;
import com.uzmap.pkg.uzcore.b;

/**
 * The file chooser of a page's file input: it picks a file in another app (request code 20107)
 * and hands the chosen file back to the page.
 */
public class FileChooserHandler {
    public static final int REQUEST_CODE = 20107;

    protected final Context context;
    private ValueCallback<Uri> reply;

    public FileChooserHandler(Context context, BaseChromeClient client) {
        this.context = context;
        b core = b.b(context);
        if (core != null) {
            core.addActivityResult(client);
        }
    }

    public void openFileChooser(ValueCallback<Uri> reply, String acceptType, String capture) {
        this.reply = reply;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        if (!start(Intent.createChooser(intent, null))) {
            onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }

    protected final boolean start(Intent intent) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (reply != null) {
            reply.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            reply = null;
        }
    }
}

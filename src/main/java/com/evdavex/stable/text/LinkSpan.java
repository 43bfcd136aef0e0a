/*
 * Makes linked text clickable: a click goes to the listener when one has been set, otherwise the
 * URL is opened with an ACTION_VIEW intent. The app's package name is passed as the browser
 * application id, and a missing handling activity only logs a warning.
 */
package com.evdavex.stable.text;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.evdavex.stable.html.LinkConfig;

public class LinkSpan extends ClickableSpan {
    private String url;
    private LinkConfig listener;

    public LinkSpan(String url) {
        this.url = url;
    }

    public void setListener(LinkConfig listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onLinkClicked(url);
        } else {
            openUrl(view);
        }
    }

    public String getUrl() {
        return url;
    }

    void openUrl(View view) {
        Uri u = Uri.parse(getUrl());

        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, u);
        // This extra lets a browser reuse one window for links coming from this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.w("app3c", "rich-text Actvity was not found for intent, " + intent.toString());
        }
    }
}

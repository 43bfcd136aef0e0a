package com.evdavex.stable.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the progress of a debug file sync: the file being fetched and how many are done.
 */
class StatusDialog extends Dialog {
    private TextView info;
    private ProgressBar bar;

    StatusDialog(Context context) {
        super(context);
    }

    void init() {
        Context context = getContext();
        setCancelable(false);
        setTitle("WiFi Sync");
        info = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(info);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * @param total    files to fetch; 0 while unknown
     * @param progress files fetched
     */
    void update(String text, int total, int progress) {
        info.setText(total > 0 ? text + " (" + progress + "/" + total + ")" : text);
        bar.setMax(total > 0 ? total : 100);
        bar.setProgress(progress);
    }
}

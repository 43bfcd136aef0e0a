package com.evdavex.stable.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title and a horizontal progress bar.
 */
public class ProgressDialog extends Dialog {
    private final ProgressBar bar;
    private final TextView percent;

    public ProgressDialog(Activity activity) {
        super(activity);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        percent = new TextView(activity);
        percent.setGravity(Gravity.END);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(percent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * 1 shows a bar; any other style spins without a value.
     */
    public void setProgressStyle(int style) {
        bar.setIndeterminate(style != 1);
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
        percent.setText(progress * 100 / Math.max(bar.getMax(), 1) + "%");
    }
}

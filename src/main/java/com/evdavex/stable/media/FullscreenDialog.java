package com.evdavex.stable.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A full-screen dialog that borrows a view from its place in the page and gives it back on
 * restoreContent, turning the activity to the orientation asked for meanwhile.
 */
public class FullscreenDialog extends Dialog {

    public interface BackPressListener {
        void onBackPressed();
    }

    private final Activity activity;
    private final FrameLayout container;
    private BackPressListener backPressListener;
    private View content;
    private ViewGroup contentParent;
    private int contentIndex;
    private ViewGroup.LayoutParams contentParams;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public FullscreenDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void setBackPressListener(BackPressListener listener) {
        this.backPressListener = listener;
    }

    /**
     * Moves the view out of its parent into this dialog.
     */
    public void showContent(View view, int orientation) {
        if (content != null) {
            restoreContent();
        }
        content = view;
        contentParams = view.getLayoutParams();
        if (view.getParent() instanceof ViewGroup) {
            contentParent = (ViewGroup) view.getParent();
            contentIndex = contentParent.indexOfChild(view);
            contentParent.removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (activity != null) {
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Puts the view back where it was, with its old layout params and the old orientation.
     */
    public void restoreContent() {
        if (content == null) {
            return;
        }
        container.removeView(content);
        if (contentParent != null) {
            if (contentParams != null) {
                contentParent.addView(content, Math.min(contentIndex, contentParent.getChildCount()), contentParams);
            } else {
                contentParent.addView(content, Math.min(contentIndex, contentParent.getChildCount()));
            }
        }
        if (activity != null) {
            activity.setRequestedOrientation(savedOrientation);
        }
        content = null;
        contentParent = null;
        contentParams = null;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the listener, which decides whether to leave full screen.
        if (backPressListener != null) {
            backPressListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

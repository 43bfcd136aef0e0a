/*
 * Hosts a view in a full-window, title-less dialog that runs either modal or non-modal. A modal
 * dialog dims the screen and cancels on an outside tap; a non-modal one has no dim and passes
 * touches through to the activity behind. The dialog is its own show, cancel and dismiss listener
 * and forwards those events to one DialogListener, reporting a cancel without a following dismiss.
 * Callers set the content with setContentView, optionally call setDimColor and setCancelable, and
 * then call showWithModal. The content lives in one container, which onCreate installs as the
 * window's real content and onDismiss empties again.
 */
package com.evdavex.stable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.touch.HitAreaLayout;

/**
 * Represents a custom dialog window.
 */
public class DialogWindow extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * Receives the forwarded show, cancel and dismiss events; while null, those events are
     * dropped.
     */
    private DialogListener listener;
    private Context context;
    private HitAreaLayout container;
    private boolean modal = false;
    /**
     * Set by onCancel and cleared by onShow; a cancel is followed by a dismiss, and this flag lets
     * onDismiss skip its callback in that case.
     */
    private boolean cancelledByUser = false;
    private View contentView;
    private int dimColor = 0x99000000;
    /**
     * Only the alpha channel of dimColor is read: setDimColor turns it into this amount, e.g.
     * alpha 0x99 (153) gives 153 / 255 = 0.6, matching the defaults here.
     */
    private float dimAmount = 0.6f;
    private boolean cancelable = true;

    /**
     * Creates a new DialogWindow instance.
     *
     * @param context The context for creating the dialog.
     */
    public DialogWindow(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.context = context;
        // Must run before any content is attached, because window features cannot be requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(this);
        // Goes through the override below, so cancel-on-outside-touch and the cancelable field
        // start out in step.
        setCancelable(true);

        // One container is reused for every show: setContentView swaps its child and onCreate
        // makes it the window content.
        container = new HitAreaLayout(context);
        container.setLayoutMode(2);
        container.setTouchMode(2);
        container.setFocusable(false);
        container.setFocusableInTouchMode(false);
        // Reserves the navigation bar height at the bottom, because applyWindowStyle lets the
        // window extend under a translucent navigation bar.
        container.setBottomInset(WindowUtils.getNavigationBarHeight(context));

        applyWindowStyle();
    }

    /**
     * Sets the dialog listener.
     *
     * @param listener The dialog listener to set.
     */
    public final void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Checks whether the dialog is cancelable.
     *
     * @return True if the dialog is cancelable, false otherwise.
     */
    public final boolean isCancelable() {
        return cancelable;
    }

    /**
     * Shows the dialog with modal option.
     *
     * @param modal True to show the dialog modally, false otherwise.
     */
    public final void showWithModal(boolean modal) {
        // The mode and the dim are in place before show, so onTouchEvent and the window dim
        // already match the chosen mode.
        this.modal = modal;
        applyDim(modal);
        super.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Marks this close as a cancel so the dismiss that follows does not also report onDismiss.
        cancelledByUser = true;
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Calls the base setContentView rather than the override, so the container itself becomes
        // the content instead of being added into itself.
        super.setContentView(container, layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onVisibilityChanged(false);
        // After a cancel only onCancel has been reported; a plain dismiss, such as one from close,
        // reports here.
        if (!cancelledByUser && listener != null) {
            listener.onDismiss(dialog);
        }
        // Detaches the content so the view has no parent and can be attached again by a later
        // setContentView.
        if (contentView != null) {
            container.removeView(contentView);
            contentView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        cancelledByUser = false;
        onVisibilityChanged(true);
        if (listener != null) {
            listener.onShow(dialog);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no view in the window consumed. A non-modal dialog hands
        // them to the activity, so the page behind stays usable.
        if (!isModal()) {
            return ActivityUtil.getActivity(context).dispatchTouchEvent(event);
        }
        // A modal dialog swallows every such touch and cancels on finger-up when cancelable.
        if (event.getAction() == MotionEvent.ACTION_UP && isCancelable()) {
            cancel();
        }
        return true;
    }

    @Override
    public void setCancelable(boolean flag) {
        // Back-key cancel and outside-touch cancel are always switched together.
        super.setCancelable(flag);
        super.setCanceledOnTouchOutside(flag);
        this.cancelable = flag;
    }

    @Override
    public void setContentView(View view) {
        // Clears any earlier child, so the container holds at most one content view.
        container.removeAllViews();
        container.addView(view);
        this.contentView = view;
    }

    /**
     * A modal show dims the window by dimAmount and a non-modal one uses zero dim; the container's
     * touch mode switches along with it.
     */
    private void applyDim(boolean modal) {
        if (modal) {
            container.setTouchMode(2);
        } else {
            container.setTouchMode(0);
        }
        Window window = getWindow();
        if (window != null) {
            if (modal) {
                window.setDimAmount(dimAmount);
            } else {
                window.setDimAmount(0);
            }
        }
    }

    /**
     * Sets the dim color for the dialog window.
     *
     * @param dimColor The dim color to set.
     */
    public final void setDimColor(int dimColor) {
        this.dimColor = dimColor;
        // Takes effect on the next showWithModal, where applyDim reads dimAmount.
        this.dimAmount = Color.alpha(dimColor) / 255.0f;
    }

    /**
     * Checks if the dialog is modal.
     *
     * @return True if the dialog is modal, false otherwise.
     */
    public final boolean isModal() {
        return modal;
    }

    /**
     * Called when the dialog is shown or dismissed; does nothing.
     *
     * @param visible True if the dialog is visible, false otherwise.
     */
    private void onVisibilityChanged(boolean visible) {
    }

    /**
     * Sets the window style for the dialog.
     */
    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // The transparent background and zero decor padding let the container fill the whole
            // window, which is sized to match its parent below.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER | Gravity.FILL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            WindowUtils.setCutoutAlways(layoutParams);
            window.setAttributes(layoutParams);
        }
    }
}

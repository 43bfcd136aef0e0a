package com.evdavex.stable.dialog;

import android.content.DialogInterface;

import com.evdavex.stable.component.ComponentView;
import com.evdavex.stable.container.Pinned;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.referer.ModuleContext;

/**
 * A custom dialog view for displaying a dialog with optional cancellation behavior.
 */
public class DialogView extends ComponentView implements Pinned, DialogListener {
    /**
     * Created lazily on the first show, because it needs the hosting Activity.
     */
    private DialogWindow dialog;

    /**
     * Starts empty rather than null, so reading returnValue before any close gives "".
     */
    private String returnValue = "";

    private DialogCallback listener;

    /**
     * Stored here as well, so a value set before the window exists is applied when ensureDialog
     * creates it.
     */
    private boolean cancelable = true;

    /**
     * Alpha 0x99 is 153, which gives a dim amount of 153/255 = 0.6 in DialogWindow.
     */
    private int dimColor = 0x99000000;

    public DialogView(ModuleContext context) {
        super(context);
        // Clickable, so taps on the content are consumed and do not reach the window's
        // outside-touch handling.
        setClickable(true);
    }

    private void ensureDialog() {
        if (dialog == null) {
            dialog = new DialogWindow(ActivityUtil.getActivity(getContext()));
            dialog.setListener(this);
            dialog.setCancelable(cancelable);
            dialog.setDimColor(dimColor);
        }
    }

    /**
     * Returns the return value of the dialog.
     *
     * @return The return value.
     */
    final String getReturnValue() {
        return returnValue;
    }

    /**
     * Displays the dialog.
     */
    void showDialog() {
        ensureDialog();
        // Set again on every show, because DialogWindow detaches the content view on dismiss.
        dialog.setContentView(this);
        dialog.showWithModal(false);
    }

    /**
     * Displays the dialog modally.
     */
    void showModal() {
        ensureDialog();
        dialog.setContentView(this);
        dialog.showWithModal(true);
    }

    /**
     * Sets the listener for dialog lifecycle callbacks.
     *
     * @param listener The listener to set.
     */
    final void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets whether the dialog is cancelable.
     *
     * @param cancelable True if the dialog should be cancelable, false otherwise.
     */
    final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    /**
     * Closes the dialog.
     *
     * @param returnValue The return value for the dialog.
     */
    final void close(String returnValue) {
        // The value is stored even if the dialog was never shown.
        setReturnValue(returnValue);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the return value of the dialog.
     *
     * @param returnValue The return value to set.
     */
    final void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    /**
     * Sets the dim color of the dialog window.
     *
     * @param dimColor The dim color to set.
     */
    final void setDimColor(int dimColor) {
        this.dimColor = dimColor;
        if (dialog != null) {
            dialog.setDimColor(dimColor);
        }
    }

    @Override
    public String toString() {
        return "[dialog]";
    }
}

package com.evdavex.stable.dialog;

import android.content.DialogInterface;

/**
 * Told when the dialog window is shown, cancelled and dismissed.
 */
public interface DialogListener extends DialogInterface.OnShowListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
}

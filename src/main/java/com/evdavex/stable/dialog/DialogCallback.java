package com.evdavex.stable.dialog;

/**
 * Takes a dialog's "cancel" and "close" to the page.
 */
interface DialogCallback {

    void onCancel();

    void onDismiss();
}

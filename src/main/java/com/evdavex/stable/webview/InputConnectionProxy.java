package com.evdavex.stable.webview;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * One input connection of a page kept across its re-creations below API 21: it forwards to the
 * latest one.
 */
final class InputConnectionProxy extends InputConnectionWrapper {

    InputConnectionProxy(InputConnection target) {
        super(target, true);
    }
}

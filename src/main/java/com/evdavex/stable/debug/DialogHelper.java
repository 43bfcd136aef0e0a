package com.evdavex.stable.debug;

import android.app.Activity;

/**
 * Stand-in for the QR scanner of the WiFi sync dialog ("扫一扫"): this build has no scanner, so
 * the address is typed into the form (or given by WifiSyncDialog.fillAndConnect).
 */
class DialogHelper {

    static void attach(Activity activity, WifiSyncDialog dialog) {
    }
}

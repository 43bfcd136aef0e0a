package com.evdavex.stable.animation2;

import android.os.Build;
import android.view.View;

/**
 * Tells the autofill service how to treat a view tree whose views carry generated ids (2 keeps
 * autofill away from it); nothing below API 26, where there is no autofill.
 */
public class ViewIdsHolder {

    public static void attach(View view, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setImportantForAutofill(importance);
        }
    }
}

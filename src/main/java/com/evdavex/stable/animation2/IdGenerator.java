package com.evdavex.stable.animation2;

import android.view.View;

/**
 * View ids made at run time, unique in the process and never clashing with resource ids.
 */
public class IdGenerator {

    public static int generateId() {
        return View.generateViewId();
    }
}

package com.evdavex.stable.host;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * The window whose page calls the API modules of module2: the widget it runs, its context and
 * activity, and its window stack, reached by engine message codes (112 open, 12 close, 126 open
 * as the root, 114 switch tab) with the arguments as JSON text ({"arg": {...}}).
 */
public interface ModuleHost {

    UZWidgetInfo getWidgetInfo();

    Context context();

    Activity activity();

    void sendMessage(int what, String args);

    void runOnUiThreadDelay(Runnable action, long delayMillis);
}

package com.evdavex.stable.input;

import android.view.View;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.device.KeyboardResizer;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;

/**
 * Reports the soft keyboard's height (in css pixels, 0 when it closes) to an input's
 * "keyboardheightchange" handler.
 */
public class KeyboardHeightListener implements KeyboardResizer.OnHeightChangeListener {
    private final InputView view;
    private final ScriptObject handler;

    public KeyboardHeightListener(InputView view, ScriptObject handler) {
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void onHeightChanged(View triggerView, int keyboardHeight) {
        if (handler != null) {
            EventData data = new EventData();
            data.put("height", StyleResolver.convertInt(Math.max(0, keyboardHeight)));
            data.put("duration", 0);
            handler.fireEvent("keyboardheightchange", data);
        }
    }
}

package com.evdavex.stable.textarea;

import android.text.Editable;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.input.InputView;
import com.evdavex.stable.input.TextWatcherAdapter;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewUtils;

/**
 * Sends the "linechange" event when an edit changes the number of lines a text area shows, with
 * the line count and the height of those lines.
 */
class LineChangeWatcher extends TextWatcherAdapter {
    private final InputView view;
    private final String eventName;
    private final ScriptObject handler;
    private int lineCount;

    LineChangeWatcher(InputView view, String eventName, ScriptObject handler) {
        this.view = view;
        this.eventName = eventName;
        this.handler = handler;
        this.lineCount = view.getLineCount();
    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = view.getLineCount();
        if (count == 0 || count == lineCount) {
            return;
        }
        lineCount = count;
        if (handler != null) {
            EventData data = new EventData();
            data.put("lineCount", count);
            data.put("height", StyleResolver.convertInt(count * view.getLineHeight()));
            data.put("lineHeight", StyleResolver.convertInt(view.getLineHeight()));
            data.setDataset(ViewUtils.getViewState(view));
            handler.fireEvent(eventName, data);
        }
    }
}

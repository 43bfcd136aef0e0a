package com.evdavex.stable.bridge;

import android.widget.CompoundButton;

import com.evdavex.stable.referer.ModuleContext;

/**
 * The one checked-change listener of a compound button, passing each change to every added
 * listener.
 */
public class CheckedChangeListener extends ListenerList<CompoundButton.OnCheckedChangeListener>
        implements CompoundButton.OnCheckedChangeListener {
    private final ModuleContext host;

    public CheckedChangeListener(ModuleContext host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        for (CompoundButton.OnCheckedChangeListener listener : new java.util.ArrayList<>(getListeners())) {
            listener.onCheckedChanged(button, checked);
        }
    }
}

package com.evdavex.stable.bridge;

import android.widget.CompoundButton;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.state.ViewStateHelper;

/**
 * The one checked-change listener of a compound button: it puts the button in or out of its
 * checked state (its ":checked" rules) and passes each change to every added listener.
 */
public class CheckedChangeListener extends ListenerList<CompoundButton.OnCheckedChangeListener>
        implements CompoundButton.OnCheckedChangeListener {
    private final ModuleContext host;

    public CheckedChangeListener(ModuleContext host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ViewStateHelper.setState(host, button, checked, android.R.attr.state_checked);
        for (CompoundButton.OnCheckedChangeListener listener : new java.util.ArrayList<>(getListeners())) {
            listener.onCheckedChanged(button, checked);
        }
    }
}

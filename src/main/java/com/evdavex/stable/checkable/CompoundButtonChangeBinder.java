/*
 * Extends the button component with a "change" custom attribute and a checked-change listener for
 * each bound view. Every view delegates attribute handling to one shared CompoundButtonBinder.
 * bindView first runs the parent binding, then creates a listener, registers it with the event
 * center under the view's ref, and installs it on the view.
 */
package com.evdavex.stable.checkable;

import android.view.View;
import android.widget.CompoundButton;

import com.evdavex.stable.bridge.CheckedChangeListener;
import com.evdavex.stable.bridge.CheckedEventBinder;
import com.evdavex.stable.button.ButtonComponent;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewUtils;

public class CompoundButtonChangeBinder<T extends CompoundButton> extends ButtonComponent<T> {
    private final CompoundButtonBinder binder2;

    public CompoundButtonChangeBinder(ModuleContext use) {
        super(use);
        // This single binder instance serves every view, which works because it keeps its per-view
        // state in view tags.
        binder2 = new CompoundButtonBinder<>(use);
    }

    @Override
    public void handleCustomAttr(String name, T view, String key, boolean output) {
        if ("change".equals(key)) {
            handleChange(name, view, key, output);
        } else {
            super.handleCustomAttr(name, view, key, output);
        }
    }

    @Override
    public CompoundButtonBinder getAccessor(T view) {
        return binder2;
    }

    @Override
    public void bindView(String ref, T view) {
        super.bindView(ref, view);
        attachListener(ref, view);
    }

    private void handleChange(String name, T view, String key, boolean output) {
        String relativeId = ViewUtils.getUniqueTag(view);
        CompoundButton baseView = view;
        if (relativeId != null) {
            // If the view carries a unique tag, the view found under the tag's base name supplies
            // the state. When no such view exists, the bound view itself is used.
            View tempView = findView(ViewUtils.getBaseName(relativeId));
            if (tempView != null) {
                baseView = (CompoundButton) tempView;
            }
        }
        CheckedEventBinder.bindCheckedEvent(getHost(), view, key, output, getStateOf(baseView));
    }

    private final void attachListener(String ref, T view) {
        // The same listener object is registered in the event center and on the view, so events
        // from the view reach handlers added under ref.
        CheckedChangeListener listener = new CheckedChangeListener(getHost());
        getEventCenter().add(ref, listener);
        view.setOnCheckedChangeListener(listener);
    }
}

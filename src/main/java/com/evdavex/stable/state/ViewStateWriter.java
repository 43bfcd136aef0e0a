package com.evdavex.stable.state;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;

/**
 * Keeps the declarations of a view's state rules (":active", ":focus"...) on the view, each under
 * the style id that ViewStates gives its state, for ViewStateHelper to apply while the view is in
 * that state.
 */
public class ViewStateWriter {

    /**
     * The declarations of one state rule of a view, and the values they replaced while the view
     * is in the state.
     */
    static class StateStyle {
        JsonMap declarations;
        JsonMap replaced;
    }

    public static void applyStateAttributes(View view, int stateId, JsonMap attrs) {
        ViewStates.StateItem state = ViewStates.findState(stateId);
        if (state == null || attrs == null) return;
        StateStyle style = getStateStyle(view, state);
        if (style == null) {
            style = new StateStyle();
            view.setTag(state.styleResId, style);
        }
        if (style.declarations == null) {
            style.declarations = attrs;
        } else {
            style.declarations.merge(attrs);
        }
    }

    static StateStyle getStateStyle(View view, ViewStates.StateItem state) {
        Object tag = view.getTag(state.styleResId);
        return tag instanceof StateStyle ? (StateStyle) tag : null;
    }
}

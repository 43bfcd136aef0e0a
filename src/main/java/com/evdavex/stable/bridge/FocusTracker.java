/*
 * Tracks which script-backed view holds focus and sends "focus" and "blur" events to its callback.
 * Focus changes and touches both lead into onFocusTarget, which uses focusedKey (the object-store
 * key of the current view) and focusAllowed (a cached hold-keyboard answer). From these it decides
 * whether to move focus, refuse it, or drop it to the root view with the keyboard hidden. Each
 * change also updates the view's focused drawable state, and FormControl views are told the
 * transition before and after the script call.
 */
package com.evdavex.stable.bridge;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.device.SoftInputHelper;
import com.evdavex.stable.input.InputView;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.state.ViewStateHelper;

public class FocusTracker extends BaseTouchListener implements View.OnFocusChangeListener {
    private final ModuleContext host;
    private String focusedKey;
    /**
     * Null means the answer has not yet been worked out for the current touch. It is reset on
     * ACTION_DOWN and whenever focus moves or clears.
     */
    private Boolean focusAllowed;
    private View lastTouched;
    private SoftInputHelper inputManager;

    public FocusTracker(ModuleContext host) {
        this.host = host;
        this.inputManager = SoftInputHelper.getInstance(host.getContext());
    }

    private void onFocusTarget(View view) {
        ScriptObject callback = this.host.getObjectStore().typeOf(view);
        if (callback != null) {
            String key = callback.getName();
            boolean isFocusBlocked = this.isFocusBlocked(key);
            View running = this.findFocusedView();
            // Leaving a FormControl for some other view blurs the old one and gives focus to
            // the root with the keyboard hidden; the new key is not remembered.
            if (!isFocusBlocked && this.isBridgeView(running) && !this.isBridgeView(view)) {
                this.focusKey(key);
                this.clearFocus();
                return;
            } else if (isFocusBlocked && !this.isBridgeView(view)) {
                return;
            }

            // Otherwise focus moves normally: focusKey sends blur to the old key and focus to the
            // new one, and then the new key is remembered.
            this.focusKey(key);
            this.focusedKey = key;
            this.focusAllowed = null;
        } else {
            this.focusedKey = null;
            this.focusAllowed = null;
        }

    }

    private boolean isFocusBlocked(String key) {
        View focus = this.findFocusedView();
        // Worked out only when the focused view is a FormControl and a different key is being
        // targeted; a non-InputView never blocks.
        if (this.focusAllowed == null && this.isBridgeView(focus) && !key.equals(this.focusedKey)) {
            this.focusAllowed = focus instanceof InputView ? ((InputView) focus).getHoldKeyboard() : false;
        }

        return this.focusAllowed != null && this.focusAllowed;
    }

    private void clearFocus() {
        this.focusedKey = null;
        this.focusAllowed = null;
        this.host.getRootView().requestFocus();
        this.inputManager.hideKeyboard(this.host.getRootView());
    }

    /**
     * Only acts when the view actually has focus and has a script key. Such a view gets a blur
     * event, and focus returns to the root with the keyboard hidden. Views without a callback are
     * left alone.
     */
    public void restoreFocus(View view) {
        if (view.hasFocus()) {
            ScriptObject callback = this.host.getObjectStore().typeOf(view);
            String key = null;
            if (callback != null) {
                key = callback.getName();
            }

            if (key != null) {
                this.setFocusState(key, false);
                this.clearFocus();
            }
        }

    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        if (gainFocus) {
            this.onFocusTarget(view);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.focusAllowed = null;
                this.setViewState(view, true, android.R.attr.state_pressed);
            }

            if (action == MotionEvent.ACTION_UP) {
                this.setViewState(view, false, android.R.attr.state_pressed);
            }

            // Only a touch on a different view retargets focus, so repeated touches on one view
            // don't resend focus events. The last view is recorded for every non-move action.
            if (this.lastTouched != view) {
                this.onFocusTarget(view);
            }

            this.lastTouched = view;
        }

        // The touch is never consumed, so the view still gets its own handling.
        return false;
    }

    private boolean isBridgeView(View view) {
        return view instanceof FormControl;
    }

    private View findFocusedView() {
        return this.focusedKey != null ? this.host.getObjectStore().getObject(this.focusedKey, View.class) : null;
    }

    private String readText(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private void focusKey(String key) {
        // Targeting the same key twice does nothing, so focus is not sent again to the view that
        // already has it.
        if (this.focusedKey != null && !this.focusedKey.equals(key)) {
            this.setFocusState(this.focusedKey, false);
            this.setFocusState(key, true);
        } else if (this.focusedKey == null) {
            this.setFocusState(key, true);
        }

    }

    private void setFocusState(String key, boolean focus) {
        ScriptObject callback = this.host.getObjectStore().getType(key);
        if (callback != null) {
            View target = this.host.getObjectStore().getObject(key, View.class);
            this.setViewState(target, focus, android.R.attr.state_focused);
            // The FormControl sees GAINING or LOOSING while the script runs and null afterwards.
            this.notifyFocusState(target, focus ? FormControl.FocusState.GAINING : FormControl.FocusState.LOOSING);
            EventData event = new EventData();
            // For a target that is not a TextView, the value is an empty string.
            event.put("value", this.readText(target));
            callback.invokeFunction(focus ? "focus" : "blur", event);
            this.notifyFocusState(target, null);
        }
    }

    private void notifyFocusState(View view, FormControl.FocusState state) {
        if (this.isBridgeView(view)) {
            ((FormControl) view).setFocusState(state);
        }

    }

    private void setViewState(View view, boolean enter, int state) {
        ViewStateHelper.setState(this.host, view, enter, state);
    }
}

/*
 * Binds button attributes to a view. A "type" of "submit" or "reset" becomes a click listener, and
 * the rest goes on to the superclass text styling. On click, the listener walks up from the
 * clicked view to the nearest ActionHandler and calls its onSubmit or onReset. If none is found,
 * the click does nothing. Text alignment is passed on except for radio buttons and check boxes.
 */
package com.evdavex.stable.button;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evdavex.stable.container.ActionHandler;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.TextViewStyler;

public class ButtonTypeBehavior<T extends Button> extends TextViewStyler<T> {
    public ButtonTypeBehavior(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(T view, JsonMap attr) {
        // The type is handled before the superclass binding runs. Without a "type" key, no
        // listener is set here.
        if (attr.hasKey("type")) {
            applyTypeAttribute(view, attr);
        }
        super.onBindView(view, attr);
    }

    private void applyTypeAttribute(Button view, JsonMap attr) {
        String type = attr.getString("type");
        // Any other type value matches no case and sets no listener.
        switch (type) {
            case "submit":
                bindSubmit(view);
                break;

            case "reset":
                bindReset(view);
                break;
        }
    }

    protected void bindSubmit(Button view) {
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form is looked up at click time, not at bind time, so it reflects
                        // where the button sits when pressed.
                        ActionHandler form = (ActionHandler) findForm(v);
                        if (form != null) {
                            form.onSubmit();
                        }
                    }
                });
    }

    protected void bindReset(Button view) {
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionHandler form = (ActionHandler) findForm(v);
                        if (form != null) {
                            form.onReset();
                        }
                    }
                });
    }

    /**
     * Walks up the parents to the nearest ActionHandler and returns it, or null once the root is
     * passed. A parent that is not a View ends the walk with null.
     */
    private View findForm(View view) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }
        View parentView = (View) view.getParent();
        if (parentView != null && !(parentView instanceof ActionHandler)) {
            // The ancestor's result is returned as is. For example, with a button in a row inside
            // a form, the row is not an ActionHandler, so the walk goes on and returns the form.
            parentView = findForm(parentView);
        }
        return parentView;
    }

    @Override
    protected void applyTextAlign(T view, JsonMap style) {
        if (view instanceof RadioButton || view instanceof CheckBox) {
            // text alignment is not applied to radio buttons and check boxes
        } else {
            super.applyTextAlign(view, style);
        }
    }
}

package com.evdavex.stable.dialog;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

/**
 * A property binder for handling dialog properties.
 * This class binds and manages dialog properties such as open state and cancelability.
 */
public class DialogPropertyHandler extends ViewComponent<DialogView> {

    /**
     * Constructor for the DialogPropertyHandler class.
     *
     * @param context The ModuleContext for the property binder.
     */
    public DialogPropertyHandler(ModuleContext context) {
        super(context);
    }

    /**
     * Sets the open state of the dialog.
     *
     * @param view The DialogView to set the open state for.
     * @param isOpen The desired open state (true for open, false for closed).
     */
    void setOpen(DialogView view, boolean isOpen) {
        // Closing through this property also resets returnValue to "".
        if (isOpen) {
            view.showDialog();
        } else {
            view.close("");
        }
    }

    @Override
    public void onBindView(DialogView dialog, JsonMap modifier) {
        // "open" is applied before "cancelable", so a dialog opened in the same update uses the
        // previous cancelable setting until the next line.
        if (modifier.has("open")) {
            boolean open = BooleanParser.isTrue(modifier.opt("open"));
            setOpen(dialog, open);
        }
        if (modifier.has("cancelable")) {
            boolean cancelable = BooleanParser.isTrue(modifier.opt("cancelable"));
            dialog.setCancelable(cancelable);
        }
    }

    @Override
    public Object getProperty(DialogView dialog, String name) {
        switch (name) {
            case "returnValue":
                return dialog.getReturnValue();
        }
        return null;
    }

}

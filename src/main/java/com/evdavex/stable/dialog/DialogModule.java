package com.evdavex.stable.dialog;

import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.json.AttributeWriter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewUtils;

/**
 * Represents a dialog-based view factory.
 * This class is responsible for creating and managing dialog views.
 */
public class DialogModule extends BaseViewFactory<DialogView> {
    // Method names for custom handling
    private static String[] methodNames = new String[]{"close", "show", "showModal"};

    // Property names for return values
    private static String[] returnValueNames = new String[]{"returnValue"};

    // Property handler for the dialog view
    private final DialogPropertyHandler handler;

    /**
     * Constructor for the DialogModule class.
     *
     * @param context The ModuleContext for this view factory.
     */
    public DialogModule(ModuleContext context) {
        super(context);
        handler = new DialogPropertyHandler(context);
    }

    /**
     * Retrieves the module name of this class.
     *
     * @return The module name of this class.
     */
    @Override
    public String getName() {
        return "dialog";
    }

    /**
     * Retrieves custom handling methods and properties for the dialog view.
     *
     * @return The script interface built from the method and property names.
     */
    @Override
    public final Object getBridgeObject() {
        // Exposes close/show/showModal as script methods and returnValue as a readable property.
        return ViewUtils.buildComponentSpec(methodNames, returnValueNames);
    }

    /**
     * Retrieves the default JsonMap for the dialog view.
     *
     * @return The default JsonMap containing property settings for the dialog view.
     */
    @Override
    public JsonMap createDefaultOptions() {
        JsonMap modifier = new JsonMap();
        modifier.set("width", "auto");
        modifier.set("height", "auto");
        modifier.set("border", "1px solid #ccc");
        modifier.set("backgroundColor", "#FFFFFF");
        return modifier;
    }

    /**
     * Retrieves the PropertyBinder for the dialog view.
     *
     * @param view The DialogView instance for binding properties.
     * @return An instance of the PropertyBinder for the dialog view.
     */
    @Override
    public DialogPropertyHandler getAccessor(DialogView view) {
        return handler;
    }

    /**
     * Applies the backdrop color to the dialog view based on configuration.
     *
     * @param view The DialogView instance where the backdrop color will be applied.
     */
    private void applyBackdropColor(DialogView view) {
        // Reads the "dialog" "backdrop" pseudo style. When no such style exists, the view keeps
        // its own default dim color.
        AttributeWriter astyle = getHost().getStyleSheet().findPseudoStyle("dialog", "backdrop");
        if (astyle != null) {
            String color = astyle.getString("backgroundColor");
            if (color == null) {
                color = astyle.getString("background");
            }
            // An unparsable or missing color falls back to the same default as DialogView.
            int value = 0x99000000;
            if (color != null) {
                try {
                    value = ColorParser.parse(color);
                } catch (ColorParseException e) {
                    // Ignore color parsing exception
                }
            }
            view.setDimColor(value);
        }
    }

    /**
     * Creates an instance of the DialogView with the specified modifiers.
     *
     * @param modifier The JsonMap containing property settings for the dialog view.
     * @return An instance of DialogView created from the provided modifiers.
     */
    @Override
    public DialogView createView(JsonMap modifier) {
        DialogView view = new DialogView(getHost());
        applyBackdropColor(view);
        return view;
    }

    /**
     * Handles custom methods for the dialog view.
     *
     * @param view     The DialogView instance to apply custom handling to.
     * @param method   The name of the method to be executed.
     * @param modifier The JsonMap containing data for the method execution.
     * @param function The JsEmitter instance for the method callback (if applicable).
     * @return Always null.
     */
    @Override
    public Object handleCustomMethod(DialogView view, String method, JsonMap modifier, JsEmitter function) {
        switch (method) {
            case "showModal":
                view.showModal();
                break;
            case "show":
                view.showDialog();
                break;
            case "close":
                // The script argument becomes returnValue; a missing argument gives "".
                view.close(modifier.optString("js_parameters", ""));
                break;
        }
        return null;
    }

    /**
     * Handles the "close" and "cancel" events for the dialog view by binding
     * or removing the dialog callback; other events go to the base class.
     *
     * @param name    The name passed on to the base class.
     * @param view    The DialogView instance to apply custom handling to.
     * @param event   The name of the event.
     * @param enabled Whether the event handler is being bound or removed.
     */
    @Override
    public void handleCustomAttr(String name, final DialogView view, final String event, final boolean enabled) {
        switch (event) {
            case "cancel":
            case "close":
                // Both event names share one listener that fires both callbacks. Removing either
                // one clears the listener for both.
                bindCancelCallback(view, enabled);
                break;
            default:
                super.handleCustomAttr(name, view, event, enabled);
                break;
        }
    }

    private void bindCancelCallback(final DialogView view, boolean found) {
        if (!found) {
            view.setListener(null);
            return;
        }
        view.setListener(new DialogCallback() {
            @Override
            public void onCancel() {
                // The script object is looked up at callback time, so a view that is no longer
                // bound gets no event.
                ScriptObject object = getHost().getObjectStore().typeOf(view);
                if (object != null) {
                    object.invokeFunction("cancel", null);
                }
            }

            @Override
            public void onDismiss() {
                ScriptObject object = getHost().getObjectStore().typeOf(view);
                if (object != null) {
                    object.invokeFunction("close", null);
                }
            }
        });
    }
}

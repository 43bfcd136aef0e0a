package com.evdavex.stable.module;

import android.text.InputType;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.json.ModuleDelegate;

import org.json.JSONArray;

/**
 * An alert (mode 0), confirm (1) or prompt (2) asked for by a page: title, msg, buttons, and for a
 * prompt the default text and the input type ("text", "password", "number", "email", "url").
 * Button indexes reported back start at 1.
 */
public class PluginCall extends UZModuleContext {
    public String title;
    public String message;
    public String[] buttons;
    public int inputType = InputType.TYPE_CLASS_TEXT;
    public String defaultValue;
    public final int mode;

    public PluginCall(String json, ModuleDelegate delegate, int mode) {
        super(json, delegate);
        this.mode = mode;
        title = optString("title", null);
        message = optString("msg", null);
        defaultValue = optString("text", null);
        inputType = parseInputType(optString("type", "text"));
        JSONArray list = optJSONArray("buttons");
        if (list != null && list.length() > 0) {
            // a confirm or a prompt reads two buttons: a missing second one stays null (not shown)
            buttons = new String[Math.max(list.length(), mode == 0 ? 1 : 2)];
            for (int i = 0; i < list.length(); i++) {
                buttons[i] = list.optString(i);
            }
        } else if (mode == 0) {
            buttons = new String[]{LocaleStrings.ok};
        } else {
            buttons = new String[]{LocaleStrings.cancel, LocaleStrings.ok};
        }
    }

    private static int parseInputType(String type) {
        switch (type) {
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "url":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * 1 for the first button, 0 for a label that is not a button.
     */
    public int indexOfButton(String label) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null && buttons[i].equals(label)) {
                return i + 1;
            }
        }
        return 0;
    }
}

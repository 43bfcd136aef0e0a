/*
 * Reads a dialog's title, text, style, modality and animation type from the module's JSON
 * arguments once, during construction. A missing title or text falls back to localized loading and
 * please-wait strings. When the arguments are empty, a fixed default set is used instead.
 */
package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.animation.AnimationParser;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.json.ModuleDelegate;

public class DialogModule extends UZModuleContext {
    public String title, text;
    public int style, animationType;
    public boolean modal;

    public DialogModule(String json, ModuleDelegate delegate) {
        super(json, delegate);
        // Parsing runs after super has taken the JSON, so every field is filled before the
        // constructor returns.
        parseDialogArgs();
    }

    protected void parseDialogArgs() {
        // On this path style keeps its field default of 0, while modal and animationType match the
        // defaults used by the parsing path below.
        if (empty()) {
            title = LocaleStrings.loading;
            text = LocaleStrings.pleaseWait + LocaleStrings.ellipsis;
            modal = true;
            animationType = 2;
            return;
        }
        style = optInt("style");
        if (!isNull("title")) {
            title = optString("title");
        } else {
            title = LocaleStrings.loading;
        }
        if (!isNull("text")) {
            text = optString("text");
        } else {
            text = LocaleStrings.pleaseWait + LocaleStrings.ellipsis;
        }
        modal = optBoolean("modal", true);
        // An animationType that is absent or not recognized falls back to 2, the same value the
        // empty-argument path uses.
        animationType = AnimationParser.parseAnimationType(optString(
                "animationType"), 2);
    }
}

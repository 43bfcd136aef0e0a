/*
 * Reads a frame's window options: from and to, the bounces and hidden flags, what the frame is
 * fixed on, and a LayoutSpec built from "rect". A fixedOn of "ui_window" marks the layout as
 * fixed, while isFixedToUi reports only "ui_widget" or "ui_app".
 */
package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.frame.LayoutSpec;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.query.JsonContext;

public class WindowFrame extends ModuleBase {
    public LayoutSpec layout;
    public String from, to;
    public String fixedOn;
    public boolean hidden;

    public WindowFrame(JsonContext ctx) {
        this(ctx, null);
    }

    private void parseWindowArgs() {
        if (empty()) {
            // Empty arguments still produce a LayoutSpec, built from a null context, so layout is
            // set on both paths.
            layout = new LayoutSpec((JsonContext) null);
            return;
        }
        from = optString("from");
        to = optString("to");
        // Bounces defaults to true and hidden to false when the arguments leave them out.
        bounces = optBoolean("bounces", true);
        hidden = optBoolean("hidden", false);
        fixedOn = optString("fixedOn");
        layout = new LayoutSpec(optJSONContext("rect"));
        layout.setFixed("ui_window".equals(fixedOn));
    }

    public boolean isFixedToUi() {
        return "ui_widget".equals(fixedOn)
                || "ui_app".equals(fixedOn);
    }

    public boolean hasFixedRect() {
        return layout != null && layout.hasAttrs();
    }

    public WindowFrame(String json, ModuleDelegate delegate) {
        this(UZModuleContext.parse(json), delegate);
    }

    public WindowFrame(JsonContext ctx, ModuleDelegate delegate) {
        super(ctx, delegate, false);
        // Window parsing runs after the ModuleBase constructor, so subclasses such as a group see
        // these fields already set.
        parseWindowArgs();
    }
}

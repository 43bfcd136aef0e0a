/*
 * Describes a group of frames. It reads its own window settings plus group options, and builds one
 * WindowFrame for each entry in the "frames" list. Base-URL and a() calls go to the group first
 * and are then forwarded to each child, so the children share the group's settings. Every
 * constructor ends in the JsonContext-and-delegate one, where the superclass parses the window
 * arguments before the group arguments are read.
 */
package com.evdavex.stable.module;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.ArrayList;
import java.util.List;

import com.evdavex.stable.json.ArgList;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.widget2.LockablePager;

public class FrameGroup extends WindowFrame {
    public String name;
    /**
     * Stays null when "frames" is absent or has no entries, which is why the overriding methods
     * below check for null before looping.
     */
    public List<WindowFrame> frames;
    public boolean scrollEnabled, scroll, reload;
    public int preload, index;

    public LockablePager.PageListener frameListener;

    public FrameGroup(JsonContext ctx) {
        this(ctx, null);
    }

    private void parseGroupArgs() {
        if (empty()) {
            return;
        }
        name = optString("name");
        scroll = optBoolean("scroll");
        reload = optBoolean("reload");
        index = optInt("index");
        scrollEnabled = optBoolean("scrollEnabled", true);
        background = optString("background");
        // Without a "preload" value the group uses 1.
        preload = optInt("preload", 1);
        ArgList args = optJSONBundle("frames");
        int size = args != null ? args.length() : 0;
        if (size > 0) {
            frames = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Entries with a null context are skipped, so frames can be shorter than the list.
                // For example, three entries with one null give two frames.
                JsonContext ctx = args.getContext(i);
                if (ctx != null) {
                    WindowFrame w = new WindowFrame(ctx);
                    // Children are built through the one-argument constructor, which passes a null
                    // delegate, so each one gets the group's JS bridge here.
                    w.setJsBridge(getJsBridge());
                    frames.add(w);
                }
            }
        }
    }

    @Override
    public void a(boolean allow, String baseUrl, UZWidgetInfo info) {
        super.a(allow, baseUrl, info);
        if (frames != null) {
            for (WindowFrame w : frames) {
                w.a(allow, baseUrl, info);
            }
        }
    }

    @Override
    public void setBaseUrl(String url) {
        super.setBaseUrl(url);
        if (frames != null) {
            for (WindowFrame w : frames) {
                w.setBaseUrl(url);
            }
        }
    }

    public FrameGroup(String json, ModuleDelegate delegate) {
        this(UZModuleContext.parse(json), delegate);
    }

    public FrameGroup(JsonContext ctx, ModuleDelegate delegate) {
        super(ctx, delegate);
        parseGroupArgs();
    }
}

/*
 * Holds a script to run, with a name and a frame name, all read from the JSON arguments. Parsing
 * never sets callback, so whoever runs the script must assign it.
 */
package com.evdavex.stable.module;

import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.json.ModuleDelegate;

public class ScriptModule extends UZModuleContext {
    public String script;
    public String name;
    public String frameName;

    public ValueCallback callback;

    /**
     * This constructor skips parsing, so script, name and frameName stay null.
     */
    public ScriptModule() {
    }

    private void parseScriptArgs() {
        if (empty()) {
            return;
        }
        name = optString("name");
        frameName = optString("frameName");
        script = optString("script");
    }


    public ScriptModule(String json, ModuleDelegate delegate) {
        super(json, delegate);
        parseScriptArgs();
    }

}

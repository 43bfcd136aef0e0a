package com.evdavex.stable.image;

import com.evdavex.stable.script.ScriptObject;

/**
 * What the console needs from the page runtime: the debug switch and the page's own script object,
 * whose name is the page file.
 */
public interface ScriptHost {

  boolean isDebugMode();

  ScriptObject getScriptObject();
}

package com.evdavex.stable.script;

/**
 * Global names a native page's scripts share with the engine.
 */
public final class ScriptKeys {

  /** The bridge object with the methods A, G, E, ES and require. */
  public static final String BRIDGE_NAME = "avm";

  /** The name under which the page's root view is known, as a "parent" of top-level views. */
  public static final String ROOT_NAME = "root";

  /** The console object of a page (log, info, warn, error, debug). */
  static final String CONSOLE_NAME = "console";

  private ScriptKeys() {
  }
}

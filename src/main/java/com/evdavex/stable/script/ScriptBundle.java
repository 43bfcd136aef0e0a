package com.evdavex.stable.script;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;

/**
 * The engine's built-in page script ($api.js, the "api" object pages use) and its platform facts.
 */
public class ScriptBundle {

  private static final ScriptBundle INSTANCE = new ScriptBundle();

  public static ScriptBundle getInstance() {
    return INSTANCE;
  }

  public static String getScript() {
    return UZWebView.API_SCRIPT;
  }

  public static String getPlatformName() {
    return "android";
  }

  public String getVersion() {
    return UZCoreUtil.getUzVersion();
  }
}

package com.evdavex.stable.image;

import com.evdavex.stable.script.ScriptError;

/**
 * The page's error sink, and the channel for messages sent to the page.
 */
public interface SceneState {

  void onError(ScriptError error);

  void onWarning(ScriptError error);

  void sendMessage(String message);
}

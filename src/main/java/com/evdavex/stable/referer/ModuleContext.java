package com.evdavex.stable.referer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.FocusTracker;
import com.evdavex.stable.core.RenderContext;
import com.evdavex.stable.image.CameraEventListener;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.image.PageHost;
import com.evdavex.stable.image.SceneState;
import com.evdavex.stable.image.ScriptHost;
import com.evdavex.stable.registry.MultiMap;
import com.evdavex.stable.registry.ObjectStore;
import com.evdavex.stable.registry.OperatorRegistry;
import com.evdavex.stable.script.AssetResolver;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.script.Layout2;
import com.evdavex.stable.script.Renderer;
import com.evdavex.stable.script.Router;
import com.evdavex.stable.settings.Config;
import com.evdavex.stable.textstyle.StyleResolver;

/**
 * The runtime of one native page: its services, its main-thread queue and its lifecycle.
 */
public interface ModuleContext extends ScriptHost, PageHost, RenderContext {

  Context getContext();

  ViewGroup getRootView();

  boolean isDestroyed();

  boolean isActive();

  boolean isDebugMode();

  void post(Runnable task);

  void postDelayed(Runnable task, long delayMillis);

  void removeCallbacks(Runnable task);

  void destroy();

  void release();

  void reload();

  /**
   * Page events: 1 resume, 2 pause, 4 teardown.
   */
  void dispatchEvent(int event, Object data);

  void dispatchVisibility(int visibility);

  void dispatchResult(int requestCode, Intent data);

  void addActivityResultListener(CameraEventListener listener);

  void removeActivityResultListener(CameraEventListener listener);

  ObjectStore getObjectStore();

  OperatorRegistry getOperatorRegistry();

  MultiMap getListenerRegistry();

  FocusTracker getFocusTracker();

  StyleResolver getStyleSheet();

  ImageLoader getImageLoader();

  AssetResolver getAssetResolver();

  Config getSettings();

  SceneState getLogger();

  ConsoleLogger.LogListener getListener();

  Layout2 getEngine();

  Router getScriptEngine();

  Renderer getRenderer();

  int getOverScrollMode();

  int getAccentColor();

  int getItemCacheSize();

  int getScrollDeceleration();

  View getView(String id);
}

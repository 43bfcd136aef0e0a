/*
 * Implements the ModuleContext through which a page's script runtime reaches its host. It wraps an
 * AndroidReferer for the context, root view, settings, page and destroyed state. It also holds the
 * renderer, image loader, object store, router and scene state that bind supplies later. bind must
 * run before any method that uses router, objectStore or renderer, such as getEngine, isActive,
 * release and the dispatch methods. Posted work goes to the main thread through a lazily created
 * Handler. destroy and release detach views through the factories in operatorRegistry, then queue
 * the renderer shutdown.
 */
package com.evdavex.stable.widget4;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.FocusTracker;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.script.AssetResolver;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.script.Layout2;
import com.evdavex.stable.script.Renderer;
import com.evdavex.stable.script.Router;
import com.evdavex.stable.script.ScriptKeys;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.settings.Config;
import com.evdavex.stable.image.CameraEventListener;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.image.SceneState;
import com.evdavex.stable.page.PageHost;
import com.evdavex.stable.referer.AndroidReferer;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.ComponentFactory;
import com.evdavex.stable.registry.MultiMap;
import com.evdavex.stable.registry.ObjectStore;
import com.evdavex.stable.registry.OperatorRegistry;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetHost implements ModuleContext {
  private final AndroidReferer hostContext;
  private Renderer renderer;
  private AssetResolver assetResolver;
  private ObjectStore objectStore;
  private Router router;
  private SceneState stateHolder;
  private ImageLoader loader;
  private boolean destroyed;
  /**
   * Activity results are handed to these listeners in the order they were added.
   */
  private final List<CameraEventListener> listeners;
  private final MultiMap listenerRegistry;
  private final OperatorRegistry operatorRegistry;
  private final FocusTracker focusTracker;
  private Handler handler;
  private StyleResolver styleSheet;
  private ScriptObject pageObject;
  private com.evdavex.stable.config.Config pageConfig;

  public WidgetHost(AndroidReferer hostContext, AssetResolver assetResolver) {
    this.hostContext = hostContext;
    this.assetResolver = assetResolver;
    this.listenerRegistry = new MultiMap();
    operatorRegistry = new OperatorRegistry();
    focusTracker = new FocusTracker(this);
    listeners = new ArrayList<>();
    styleSheet = new StyleResolver();
  }

  /**
   * For every stored record still present in the object store, the object is handed back to the
   * operator registered for its type name.
   */
  private void rebindViews() {
    List<ObjectStore.ObjectRecord> records = objectStore.getAllRecords();
    for (ObjectStore.ObjectRecord record : records) {
      // Records without a type name are skipped. The contains check by name skips records that are
      // no longer in the store.
      ComponentFactory factory = record.getTypeName() == null ? null : operatorRegistry.find(record.getTypeName());
      if (factory != null && objectStore.contains(record.getName())) {
        factory.detachView(record.getObject());
      }
    }
  }

  private void stopLoader() {
    if (loader != null) {
      loader.clear();
    }
  }

  /**
   * Only the first child of the root view is considered, and only when it is a HitAreaLayout with
   * a record in the object store.
   */
  private void unbindChild() {
    // The root view must be non-null here; an empty root gives a null child, and nothing is done.
    final View child = getRootView().getChildAt(0);
    if (child != null) {
      ObjectStore.ObjectRecord record = objectStore.findRecord(child);
      if (record != null) {
        if (child instanceof HitAreaLayout) {
          ComponentFactory factory = record.getTypeName() == null ? null : operatorRegistry.find(record.getTypeName());
          if (factory != null) {
            factory.detachView(child);
          }
        }
      }
    }
  }

  private Handler mainHandler() {
    // Created on first use. destroy clears the field, so a later call builds a new Handler.
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  @Override
  public Renderer getRenderer() {
    return renderer;
  }

  @Override
  public AssetResolver getAssetResolver() {
    return assetResolver;
  }

  @Override
  public Config getSettings() {
    // The page's own handler serves when the host gave no settings.
    if (hostContext.getSettings() != null) {
      return hostContext.getSettings();
    }
    if (pageConfig == null) {
      // Built once and reused for as long as the host supplies no settings.
      pageConfig = new com.evdavex.stable.config.Config(this);
    }
    return pageConfig;
  }

  @Override
  public StyleResolver getStyleSheet() {
    return styleSheet;
  }

  @Override
  public void destroy() {
    destroyed = true;
    release();
    // Clearing the field does not drop the shutdown that release already queued on the main
    // looper.
    handler = null;
  }

  @Override
  public Context getContext() {
    return hostContext.getContext();
  }

  @Override
  public OperatorRegistry getOperatorRegistry() {
    return operatorRegistry;
  }

  @Override
  public int getAccentColor() {
    Integer customColor = null;
    // Colour choice order: the host listener's colour, then the theme attribute on API 21 and
    // later, then a fixed opaque colour.
    if (hostContext.getEventListener() != null) {
      customColor = hostContext.getEventListener().getColor();
    }
    if (customColor != null) {
      return customColor;
    }
    if (Build.VERSION.SDK_INT >= 21) {
      return ColorParser.resolveAttr(getContext(), android.R.attr.colorEdgeEffect);
    }
    return 0xFFF5F5F5;
  }

  @Override
  public ConsoleLogger.LogListener getListener() {
    return hostContext.getErrorReporter();
  }

  @Override
  public FocusTracker getFocusTracker() {
    return focusTracker;
  }

  /** The page runs anew. */
  @Override
  public final void reload() {
    // post runs the task at once on the main thread and queues it otherwise; when the host is
    // destroyed, nothing happens.
    post(new Runnable() {
      @Override
      public void run() {
        hostContext.startUri(hostContext.getPage().getName());
      }
    });
  }

  @Override
  public boolean isDestroyed() {
    // True once destroy has run or once the host reports itself destroyed.
    return destroyed || hostContext.isDestroyed();
  }

  @Override
  public ViewGroup getRootView() {
    return hostContext.getRootView();
  }

  @Override
  public boolean isDebugMode() {
    return hostContext.isSupported();
  }

  @Override
  public ObjectStore getObjectStore() {
    return objectStore;
  }

  @Override
  public MultiMap getListenerRegistry() {
    return listenerRegistry;
  }

  /**
   * Throws until bind has supplied a router.
   */
  @Override
  public Layout2 getEngine() {
    return router.getLayout();
  }

  @Override
  public SceneState getLogger() {
    return stateHolder;
  }

  @Override
  public int getOverScrollMode() {
    if (getRootView() != null) {
      return getRootView().getOverScrollMode();
    }
    return View.OVER_SCROLL_IF_CONTENT_SCROLLS;
  }

  /**
   * Order matters: pending callbacks are removed first, then renderer shutdown is posted, so the
   * shutdown is not itself removed. Requires bind to have set objectStore and renderer.
   */
  @Override
  public void release() {
    stopLoader();
    unbindChild();
    rebindViews();
    // This drops every task queued through this handler, including earlier post and postDelayed
    // work.
    mainHandler().removeCallbacksAndMessages(null);
    mainHandler().post(new Runnable() {
      @Override
      public void run() {
        renderer.shutdown();
      }
    });
  }

  public void bind(Renderer renderer, ImageLoader loader, ObjectStore objectStore, Router router,
      SceneState stateHolder) {
    this.renderer = renderer;
    this.loader = loader;
    this.objectStore = objectStore;
    this.router = router;
    this.stateHolder = stateHolder;
    // The page's root view is the parent top-level views name.
    if (hostContext instanceof PageHost) {
      // The root is stored with a null type name, so rebindViews skips it and never hands it to a
      // factory.
      objectStore.add(ScriptKeys.ROOT_NAME, getRootView(), null);
    }
  }

  @Override
  public ImageLoader getImageLoader() {
    return loader;
  }

  @Override
  public final boolean isActive() {
    // Like getEngine, this needs bind to have set the router first.
    return router.isLoaded();
  }

  @Override
  public void post(Runnable task) {
    if (hostContext.isDestroyed()) {
      return;
    }
    // On a thread without a looper, myLooper returns null, so the task is queued.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      task.run();
    } else {
      mainHandler().post(task);
    }
  }

  @Override
  public void postDelayed(Runnable task, long delayMillis) {
    if (hostContext.isDestroyed()) {
      return;
    }
    // Unlike post, this always goes through the handler, even when called on the main thread.
    mainHandler().postDelayed(task, delayMillis);
  }

  @Override
  public void removeCallbacks(Runnable task) {
    if (hostContext.isDestroyed()) {
      return;
    }
    mainHandler().removeCallbacks(task);
  }

  @Override
  public void addActivityResultListener(CameraEventListener b) {
    listeners.add(b);
  }

  @Override
  public void removeActivityResultListener(CameraEventListener b) {
    listeners.remove(b);
  }

  @Override
  public void dispatchResult(int requestCode, Intent data) {
    for (int i = 0; i < listeners.size(); i++) {
      CameraEventListener b = listeners.get(i);
      b.onActivityResult(requestCode, data);
    }
  }

  @Override
  public void dispatchVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      // Both spellings are fired, so a page handler with either casing receives the event.
      router.fireEvent("onShow", null);
      router.fireEvent("onshow", null);
    } else {
      router.fireEvent("onHide", null);
      router.fireEvent("onhide", null);
    }
  }

  @Override
  public View getView(String viewId) {
    if (TextUtils.isEmpty(viewId)) {
      return null;
    }
    // A linear scan over every View in the store; the first match wins.
    for (View v : getObjectStore().getAll(View.class)) {
      if (ViewUtils.matchesViewId(v, viewId)) {
        return v;
      }
    }
    return null;
  }

  public AndroidReferer getHostContext() {
    return hostContext;
  }

  @Override
  public ObjectStore getResourceCache() {
    return objectStore;
  }

  @Override
  public Router getScriptEngine() {
    return router;
  }

  /**
   * The page's own script object, named after the page file.
   */
  @Override
  public ScriptObject getScriptObject() {
    if (pageObject == null) {
      // Created once on first request. When the host has no page, the name is an empty string.
      pageObject = new ScriptObject(hostContext.getPage() == null ? "" : hostContext.getPage().getName(), renderer);
    }
    return pageObject;
  }

  /**
   * Resume (1), pause (2) and teardown (4) reach the page's onResume, onPause and onUnload.
   */
  @Override
  public void dispatchEvent(int event, Object data) {
    switch (event) {
      case 1:
        router.fireEvent("onResume", null);
        break;
      case 2:
        router.fireEvent("onPause", null);
        break;
      case 4:
        router.fireEvent("onUnload", null);
        break;
      // Any other code, for example 3, is ignored.
      default:
        break;
    }
  }

  @Override
  public int getItemCacheSize() {
    return 2;
  }

  @Override
  public int getScrollDeceleration() {
    return 0;
  }
}

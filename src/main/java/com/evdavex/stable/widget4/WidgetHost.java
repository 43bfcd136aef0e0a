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
import com.evdavex.stable.color.ColorParser;
import com.evdavex.stable.script.AssetResolver;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.script.Layout2;
import com.evdavex.stable.script.Renderer;
import com.evdavex.stable.script.Router;
import com.evdavex.stable.settings.Config;
import com.evdavex.stable.image.CameraEventListener;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.image.SceneState;
import com.evdavex.stable.referer.AndroidReferer;
import com.evdavex.stable.referer.ModuleContext;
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
  private AssetResolver session;
  private ObjectStore viewFinder;
  private Router bridge;
  private SceneState stateHolder;
  private ImageLoader loader;
  private boolean destroyed;
  private final List<CameraEventListener> listeners;
  private final MultiMap registry;
  private final OperatorRegistry viewCache;
  private final FocusTracker eventBus;
  private final List<Object> pendingViews;
  private final List<Object> pendingTasks;
  private final List<Object> pendingBatch;
  private final List<Object> pendingJobs;
  private final List<Object> pendingEvents;
  private Handler handler;
  private StyleResolver taskQueue;

  public WidgetHost(AndroidReferer hostContext, AssetResolver assetResolver) {
    this.hostContext = hostContext;
    session = assetResolver;
    this.registry = new MultiMap();
    viewCache = new OperatorRegistry();
    eventBus = new FocusTracker(this);
    listeners = new ArrayList<>();
    pendingViews = new ArrayList<>();
    pendingTasks = new ArrayList<>();
    pendingBatch = new ArrayList<>();
    pendingJobs = new ArrayList<>();
    pendingEvents = new ArrayList<>();
    taskQueue = new StyleResolver();
  }

  /**
   * For every stored record still present in the finder, the object is handed back to the operator
   * registered for its type name.
   */
  private void rebindViews() {
    List<ObjectStore.ObjectRecord> records = viewFinder.getAllRecords();
    for (ObjectStore.ObjectRecord record : records) {
      if (viewFinder.contains(record.getName())) {
        viewCache.find(record.getTypeName()).attach(record.getObject());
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
   * a record in the finder.
   */
  private void unbindChild() {
    final View child = getRootView().getChildAt(0);
    if (child != null) {
      ObjectStore.ObjectRecord record = viewFinder.findRecord(child);
      if (record != null) {
        if (child instanceof HitAreaLayout) {
          viewCache.find(record.getTypeName()).attach(child);
        }
      }
    }
  }

  /**
   * Created lazily; destroy() clears it, so a later call builds a fresh handler on the main
   * looper.
   */
  private Handler mainHandler() {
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
  public AssetResolver getSession() {
    return session;
  }

  @Override
  public Config getConfig() {
    return hostContext.getSettings();
  }

  @Override
  public StyleResolver getTaskQueue() {
    return taskQueue;
  }

  /**
   * destroyed is set before release so isDestroyed reports true while teardown runs.
   */
  @Override
  public void destroy() {
    destroyed = true;
    release();
    handler = null;
  }

  @Override
  public Context getContext() {
    return hostContext.getContext();
  }

  @Override
  public OperatorRegistry getViewCache() {
    return viewCache;
  }

  @Override
  public int getAccentColor() {
    // A color from the host's event listener takes precedence over the theme attribute and the
    // fixed fallback.
    Integer customColor = null;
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
  public ConsoleLogger.LogListener getTheme() {
    return hostContext.getErrorReporter();
  }

  @Override
  public FocusTracker getEventBus() {
    return eventBus;
  }

  @Override
  public final void reload() {
    runOnMain(new Runnable() {
      @Override
      public void run() {
        hostContext.noop();
      }
    });
  }

  @Override
  public boolean isDestroyed() {
    // True if either this host or its hosting context has been destroyed.
    return destroyed || hostContext.isDestroyed();
  }

  @Override
  public ViewGroup getRootView() {
    return hostContext.getRootView();
  }

  @Override
  public boolean isInteractive() {
    return hostContext.isSupported();
  }

  @Override
  public ObjectStore getViewFinder() {
    return viewFinder;
  }

  @Override
  public MultiMap getRegistry() {
    return registry;
  }

  /**
   * Throws until bind has supplied a bridge.
   */
  @Override
  public Layout2 getLayout() {
    return bridge.getLayout();
  }

  @Override
  public SceneState getStateHolder() {
    return stateHolder;
  }

  @Override
  public int getOverScrollMode2() {
    if (getRootView() != null) {
      return getRootView().getOverScrollMode();
    }
    return View.OVER_SCROLL_IF_CONTENT_SCROLLS;
  }

  /**
   * Order matters: pending callbacks are removed first, then renderer shutdown is posted, so the
   * shutdown is not itself removed. Requires bind to have set viewFinder and renderer.
   */
  @Override
  public void release() {
    stopLoader();
    unbindChild();
    rebindViews();
    mainHandler().removeCallbacksAndMessages(null);
    mainHandler().post(new Runnable() {
      @Override
      public void run() {
        renderer.shutdown();
      }
    });
  }

  /**
   * Must be called before release, isReady, getLayout or dispatchVisibility, which dereference
   * these fields.
   */
  public void bind(Renderer renderer, ImageLoader loader, ObjectStore viewFinder, Router bridge,
      SceneState stateHolder) {
    this.renderer = renderer;
    this.loader = loader;
    this.viewFinder = viewFinder;
    this.bridge = bridge;
    this.stateHolder = stateHolder;
  }

  @Override
  public ImageLoader getLoader() {
    return loader;
  }

  @Override
  public final boolean isReady() {
    return bridge.isLoaded();
  }

  @Override
  public void runOnMain(Runnable task) {
    if (hostContext.isDestroyed()) {
      return;
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      task.run();
    } else {
      mainHandler().post(task);
    }
  }

  @Override
  public void postDelayed2(Runnable task, long delayMillis) {
    if (hostContext.isDestroyed()) {
      return;
    }
    mainHandler().postDelayed(task, delayMillis);
  }

  @Override
  public void removeCallback(Runnable task) {
    if (hostContext.isDestroyed()) {
      return;
    }
    mainHandler().removeCallbacks(task);
  }

  @Override
  public void addListener(CameraEventListener b) {
    listeners.add(b);
  }

  @Override
  public void removeListener(CameraEventListener b) {
    listeners.remove(b);
  }

  @Override
  public void dispatchResult(int requestCode, Intent data) {
    // Index loop reads the size each pass; a listener added during dispatch is also called.
    for (int i = 0; i < listeners.size(); i++) {
      CameraEventListener b = listeners.get(i);
      b.onActivityResult(requestCode, data);
    }
  }

  @Override
  public void dispatchVisibility(int visibility) {
    // Both camel-case and lower-case event names are fired for each change.
    if (visibility == View.VISIBLE) {
      bridge.fireEvent("onShow", null);
      bridge.fireEvent("onshow", null);
    } else {
      bridge.fireEvent("onHide", null);
      bridge.fireEvent("onhide", null);
    }
  }

  @Override
  public View findView(String viewId) {
    if (TextUtils.isEmpty(viewId)) {
      return null;
    }
    for (View v : getViewFinder().getAll(View.class)) {
      if (ViewUtils.matchesViewId(v, viewId)) {
        return v;
      }
    }
    return null;
  }
}

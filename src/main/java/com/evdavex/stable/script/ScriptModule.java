/*
 * Builds one script runtime and starts it. getRuntime wires the host, console logger, Router,
 * ScriptExecutor and object store together once and binds them to the host. start then attaches
 * the log listener, calls ModuleLoader.load on the runtime, starts the engine and runs the startup
 * scripts in order, telling the engine it has started only when all of them succeed. start depends
 * on getRuntime having run, since it uses the logger, engine and runtime stored there.
 */
package com.evdavex.stable.script;

import com.evdavex.stable.widget4.WidgetHost;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.log.StageTimer;
import com.evdavex.stable.referer.AndroidReferer;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.ModuleLoader;
import com.evdavex.stable.registry.ObjectStore;

import java.util.Map;

public class ScriptModule {

  private final ScriptSource source;
  private final AssetResolver sourceLoader;
  private Router engine;
  private ModuleContext runtime;
  private ConsoleLogger logger;

  public ScriptModule(ScriptSource source, AssetResolver sourceLoader) {
    this.source = source;
    this.sourceLoader = sourceLoader;
  }

  private void attachListener() {
    logger.addListener(runtime.getListener());
  }

  private void attachInspector() {
    ModuleLoader.load(runtime);
  }

  private void executeStartupScripts() {
    try {
      Map<String, String> files = source.toMap();
      for (Map.Entry<String, String> entry : files.entrySet()) {
        String file = entry.getKey();
        String scripts = entry.getValue();
        // Scripts run in the ScriptSource's insertion order; the first failure stops the loop, is
        // reported through the console logger, and skips notifyStart.
        engine.evalScript(scripts, file, 0);
        StageTimer.getInstance().mark(file);
      }
    } catch (Exception error) {
      error.printStackTrace();
      ScriptError e2 = ScriptError.fromException(error, "Startup execute script failed.");
      logger.onError(e2);
      return;
    }
    notifyStart();
  }

  public final void start() {
    // The listener is attached before any script runs, so startup errors reach the runtime's
    // listener.
    attachListener();
    prepare();
    attachInspector();
    StageTimer.getInstance().mark("module inited");
    engine.start();
    executeStartupScripts();
  }

  public ModuleContext getRuntime(AndroidReferer config) {
    // Later calls return the cached runtime and ignore the config passed in.
    if (runtime != null) {
      return runtime;
    }
    WidgetHost currentRuntime = new WidgetHost(config, sourceLoader);
    ConsoleLogger runtimeLogger = new ConsoleLogger(currentRuntime);
    Router scriptEngine = new Router(currentRuntime, runtimeLogger);
    ScriptExecutor scriptRenderer = new ScriptExecutor(scriptEngine);
    ObjectFactory scriptFactory = new ObjectFactory(scriptRenderer);
    ObjectStore objectStore = new ObjectStore(scriptFactory);
    currentRuntime.bind(scriptRenderer, new ImageLoader(currentRuntime), objectStore, scriptEngine, runtimeLogger);

    this.logger = runtimeLogger;
    this.engine = scriptEngine;
    this.runtime = currentRuntime;
    return currentRuntime;
  }

  private void notifyStart() {
    // notifyStarted runs from a posted task rather than inside start, and its errors are reported
    // as "Notify start error."
    runtime.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          engine.notifyStarted();
          StageTimer.getInstance().mark("notify start");
        } catch (Exception error) {
          error.printStackTrace();
          ScriptError errorEvent =
              ScriptError.fromException(error, "Notify start error.");
          logger.onError(errorEvent);
        }
      }
    }, 0);
  }

  private void prepare() {
  }

  private static class ObjectFactory implements ObjectStore.Resolver {

    private final ScriptExecutor executor;

    public ObjectFactory(ScriptExecutor executor) {
      this.executor = executor;
    }

    @Override
    public ScriptObject resolve(String type) {
      // Each type name yields a new ScriptObject, and all of them share the one ScriptExecutor.
      return new ScriptObject(type, executor);
    }
  }
}

package com.evdavex.stable.script;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.TypeAdapter;
import com.evdavex.stable.config.Config;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.widget4.WidgetHost;

import java.util.Map;

/**
 * Owns the page's script runtime: the bridge object, the console, startup, and every call from
 * Java into the page. A script object is the global variable of its name, and the page itself is
 * the global object; a failing call is reported to the console and answers null.
 */
public class Router {

  private final WidgetHost host;
  private final ConsoleLogger logger;
  private final Layout2 layout;
  private final ThreadDispatcher dispatcher;
  private final ScriptBridge bridge;
  private boolean loaded;

  public Router(WidgetHost host, ConsoleLogger logger) {
    this.host = host;
    this.logger = logger;
    this.layout = new Layout2();
    this.dispatcher = new ThreadDispatcher();
    // Script functions in bridge payloads reach components as FunctionInvokers.
    this.bridge = new ScriptBridge(layout, new TypeAdapter() {
      @Override
      public Object adapt(int type, Object value) {
        if (type == V8Value.V8_FUNCTION) {
          return new FunctionInvoker(Router.this.host, (V8Function) value);
        }
        return DEFAULT;
      }
    });
  }

  public ThreadDispatcher getDispatcher() {
    return dispatcher;
  }

  public Layout2 getLayout() {
    return layout;
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Hands the bridge to the page's handler and gives the page a console.
   */
  public void start() {
    bridge.setHandler((Config) host.getSettings());
    V8Object console = layout.createObject();
    registerConsole(console, "log", null);
    registerConsole(console, "info", "info");
    registerConsole(console, "debug", "debug");
    registerConsole(console, "warn", "warn");
    registerConsole(console, "error", "error");
    layout.register(ScriptKeys.CONSOLE_NAME, console);
  }

  private void registerConsole(V8Object console, String name, final String level) {
    console.registerJavaMethod(new JavaCallback() {
      @Override
      public Object invoke(V8Object receiver, V8Array parameters) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < parameters.length(); i++) {
          if (i > 0) {
            message.append(' ');
          }
          Object value = parameters.get(i);
          message.append(value);
          if (value instanceof V8Value) {
            ((V8Value) value).close();
          }
        }
        if (level == null) {
          logger.log(message.toString());
        } else {
          logger.print(level, message.toString());
        }
        return null;
      }
    }, name);
  }

  public Object evalScript(String source, String file, int line) {
    return layout.evalScript(source, file, line);
  }

  public void notifyStarted() {
    loaded = true;
    fireEvent("onLoad", null);
  }

  /**
   * Calls the page's global function of this name, when the page has one.
   */
  public void fireEvent(String name, Map<String, Object> args) {
    call(null, name, args);
  }

  public Object invoke(String target, String method, Map<String, Object> args) {
    return call(target, method, args);
  }

  public Object getProperty(String target, String key, Object payload) {
    return call(target, key, payload);
  }

  public String callIndexed(String target, String key, Object payload, int id) {
    Object result = call(target, key, payload, id);
    return result == null ? null : result.toString();
  }

  public String callWithArgs(String target, String key, String method, Object payload, int id) {
    Object result = call(target, key, method, payload, id);
    return result == null ? null : result.toString();
  }

  private Object call(String target, String method, Object... args) {
    String receiver = target;
    if (target != null && target.equals(host.getScriptObject().getName())) {
      receiver = null;
    }
    try {
      Object result = layout.call(receiver, method, args);
      return result == V8.getUndefined() ? null : result;
    } catch (Exception e) {
      logger.onError(ScriptError.fromException(e, "Script call " + method + " failed."));
      return null;
    }
  }

  /**
   * Binds a component tree's data: state maps each view tag to its attributes' data paths (an
   * empty path binds the whole item); the answer maps each tag to its attribute values.
   */
  public Object invoke(String state, Object data, int index) {
    JsonMap tags = JsonMap.parseOrNull(state);
    JsonMap item = JsonMap.toJsonMap(data);
    JsonMap result = new JsonMap();
    if (tags == null) {
      return result;
    }
    for (String tag : tags.keySet()) {
      JsonMap paths = tags.getJsonMap(tag);
      if (paths == null) {
        continue;
      }
      JsonMap values = new JsonMap();
      for (String attribute : paths.keySet()) {
        String path = paths.getString(attribute);
        Object value = path == null || path.isEmpty() ? data
            : "$index".equals(path) ? Integer.valueOf(index) : item.getByPath(path);
        if (value != null) {
          values.setValue(attribute, value);
        }
      }
      result.setValue(tag, values);
    }
    return result;
  }

  /**
   * An emitter calling the script function that target holds (a FunctionInvoker), or dropping
   * the calls when it holds none.
   */
  public JsEmitter createEmitter(Object target) {
    JsEmitter emitter = new JsEmitter();
    if (target instanceof FunctionInvoker) {
      emitter.setTarget(target);
    }
    return emitter;
  }

  public void report(String message) {
    logger.onError(ScriptError.fromMessage(message));
  }

  public void shutdown() {
    loaded = false;
    dispatcher.cancelAll();
    bridge.close();
    layout.release();
  }
}

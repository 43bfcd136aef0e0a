package com.evdavex.stable.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.referer.AndroidReferer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.registry.ObjectOperator;
import com.evdavex.stable.script.EvalCallback;
import com.evdavex.stable.script.Layout2;
import com.evdavex.stable.script.RequireCallback;
import com.evdavex.stable.script.ScriptBundle;
import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.script.SourceLoader;
import com.evdavex.stable.webframe.FrameSettingsView;
import com.evdavex.stable.webframe.WebFrameGroupView;
import com.evdavex.stable.widget4.WidgetHost;
import com.uzmap.pkg.uzcore.b;
import com.uzmap.pkg.uzcore.c;

import java.util.HashMap;
import java.util.Map;

/**
 * The handler behind a page's bridge object: loads modules and script files, runs the page's
 * object actions through the ObjectOperator, and answers host facts (A) and host calls (G) by code.
 * <p>
 * E(name, action, payload) actions: create {type, props}, update {attributes...}, read {name},
 * addEvent / removeEvent {name}, invoke {method, args, callback}, remove.
 */
public class Config implements com.evdavex.stable.settings.Config {

  /** A: the platform name, the engine version, the page path, the debug switch. */
  public static final int PLATFORM = 0, VERSION = 1, PAGE_PATH = 2, DEBUG = 3;

  /**
   * G: open another app by uri, exit, go back, open a page, switch to a page, open the root page
   * anew.
   */
  public static final int NAVIGATE = 3, EXIT = 5, NAVIGATE_BACK = 12, NAVIGATE_TO = 112,
      SWITCH_TAB = 114, RELAUNCH = 126;

  private final WidgetHost host;
  private final SourceLoader loader;
  private ObjectOperator operator;
  private c window;
  private final Map<String, Object> modules = new HashMap<>();

  public Config(WidgetHost host) {
    this.host = host;
    this.loader = new SourceLoader(host.getContext(), host.getAssetResolver());
  }

  private ObjectOperator getOperator() {
    if (operator == null) {
      operator = new ObjectOperator(host);
    }
    return operator;
  }

  @Override
  public String getPath() {
    return host.getAssetResolver().getBasePath();
  }

  @Override
  public String resolve(String url) {
    return host.getAssetResolver().resolve(url);
  }

  /**
   * The module's exports, or null when no such file exists (a failing module throws). The name
   * starts from the folder dir (of the module requiring it), or the page's; a module runs once.
   */
  public Object requireModule(String name, String dir) {
    String path = name.lastIndexOf('.') > name.lastIndexOf('/') ? name : name + ".js";
    path = dir == null ? resolve(path) : host.getAssetResolver().join(dir + "/", path);
    if (modules.containsKey(path)) {
      return modules.get(path);
    }
    try {
      Object exports = run(new RequireCallback(host.getEngine(), loader), path, getPath());
      modules.put(path, exports);
      return exports;
    } catch (RuntimeException e) {
      if (String.valueOf(e.getMessage()).startsWith("Cannot find module")) {
        return null;
      }
      throw e;
    }
  }

  /**
   * Runs the script file at path under the name filename; the value of its last statement.
   */
  public Object evaluate(String filename, String path) {
    String source = loader.loadSource(path);
    if (source == null) {
      logError(filename, "Cannot find script '" + path + "'");
      return null;
    }
    return run(new EvalCallback(host.getEngine(), loader), source, filename);
  }

  private Object run(EvalCallback callback, String first, String second) {
    Layout2 engine = host.getEngine();
    V8Array args = engine.createArray();
    engine.pushValue(args, first);
    engine.pushValue(args, second);
    V8Object result = (V8Object) callback.invoke(null, args);
    try {
      return result.get("result");
    } finally {
      result.close();
    }
  }

  public Object execute(String target, String action, JsonMap payload) {
    ObjectOperator objects = getOperator();
    switch (action) {
      case "create":
        JsonMap props = payload.getJsonMap("props");
        return objects.create(target, payload.getString("type"), props == null ? new JsonMap() : props) != null;
      case "update":
        objects.update(target, payload, null);
        return null;
      case "read":
        return objects.read(target, payload.getString("name"), null);
      case "addEvent":
      case "removeEvent":
        objects.setAttribute(target, payload.getString("name"), "addEvent".equals(action), null);
        return null;
      case "invoke":
        return objects.invoke(target, payload.getString("method"), payload.getValue("args"),
            host.getScriptEngine().createEmitter(payload.getValue("callback")), null);
      case "remove":
        objects.remove(target, null);
        return null;
      default:
        logError(target, "Unknown action '" + action + "' on " + target);
        return null;
    }
  }

  public Object lookup(int code) {
    switch (code) {
      case PLATFORM:
        return ScriptBundle.getPlatformName();
      case VERSION:
        return ScriptBundle.getInstance().getVersion();
      case PAGE_PATH:
        return getPath();
      case DEBUG:
        return host.isDebugMode();
      default:
        return null;
    }
  }

  /**
   * Host calls; args.arg holds the call's arguments. Navigate answers "t" when an app took the
   * uri, "f" otherwise.
   */
  @Override
  public Object getGlobal(int code, JsonMap args) {
    JsonMap arg = args == null ? null : args.getJsonMap("arg");
    if (arg == null) {
      arg = new JsonMap();
    }
    Activity activity = ActivityUtil.getActivity(host.getContext());
    AndroidReferer referer = host.getHostContext();
    switch (code) {
      case NAVIGATE:
        String uri = arg.getString("uri");
        if (uri == null || activity == null) {
          return "f";
        }
        try {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
          return "t";
        } catch (RuntimeException e) {
          return "f";
        }
      case NAVIGATE_BACK:
        if (referer.back(host, arg.getInteger("delta", 1))
            || referer.getEventListener() != null && referer.getEventListener().onBack()) {
          return null;
        }
        // fall through: from the first page, without a host that goes back, back leaves the
        // activity
      case EXIT:
        if (activity != null) {
          activity.finish();
        }
        return null;
      case NAVIGATE_TO:
      case SWITCH_TAB:
        String url = arg.getString("url");
        if (url != null) {
          referer.startUri(resolve(url), code == NAVIGATE_TO);
        }
        return null;
      case RELAUNCH:
        // The pages above the first one close, and it opens anew (or the url given in its place).
        String root = arg.getString("url");
        referer.relaunch(root != null ? resolve(root) : null);
        return null;
      default:
        logError(String.valueOf(code), "Host call " + code + " not supported");
        return null;
    }
  }

  /**
   * Frame components are the engine's web pages (with the api bridge), in a window of the page
   * that is not shown: their calls (api.closeFrame and the like) reach it.
   */
  @Override
  public FrameSettings createFrame(JsonMap params) {
    return new FrameSettingsView(host.getContext(), window());
  }

  @Override
  public FrameGroupSettings createFrameGroup(JsonMap params) {
    return new WebFrameGroupView(host.getContext(), window());
  }

  private c window() {
    if (window == null) {
      WindowFrame options = new WindowFrame((JsonContext) null);
      options.name = b.ROOT;
      options.url = host.getHostContext().getPage().getName();
      window = new c(b.b(host.getContext()), options);
    }
    return window;
  }

  public void logError(String name, String message) {
    host.getLogger().onError(ScriptError.fromMessage(message));
  }
}

/*
 * Builds one V8 object holding five Java callbacks, A, G, require, E and ES, and registers it with
 * the engine under ScriptKeys.BRIDGE_NAME so scripts can call into Java. Each callback reads its
 * arguments from the V8 array, converts object payloads to JsonMap where needed, and forwards the
 * call to the current Config handler, returning its result to the script. The handler is set after
 * construction through setHandler and read on every call, so until it is set every callback
 * returns null. close releases the object handle.
 */
package com.evdavex.stable.script;

import com.evdavex.stable.config.Config;
import com.evdavex.stable.referer.JsonMap;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.TypeAdapter;

public class ScriptBridge {

  private final Layout2 engine;
  private final TypeAdapter typeAdapter;
  private V8Object scriptObject;
  private Config handler;

  ScriptBridge(Layout2 engine, TypeAdapter typeAdapter) {
    this.engine = engine;
    this.typeAdapter = typeAdapter;
    initialize();
  }

  private void registerRequire(V8Object scriptObject) {
    scriptObject.registerJavaMethod(
        new JavaCallback() {
          @Override
          public Object invoke(V8Object receiver, V8Array args) {
            if (handler == null) {
              return null;
            }
            String moduleName = args.getString(0);
            // a module's require names the folder its names start from
            Object result = handler.requireModule(moduleName, args.length() > 1 ? args.getString(1) : null);
            // A null from the handler means the module was not found: the error is logged through
            // the handler and the script receives null.
            if (result != null) {
              return result;
            }
            reportMissingModule(moduleName);
            return null;
          }
        },
        "require");
  }

  private void registerEvaluate(V8Object scriptObject) {
    scriptObject.registerJavaMethod(
        new JavaCallback() {
          @Override
          public Object invoke(V8Object receiver, V8Array args) {
            if (handler != null) {
              String filename = args.getString(0);
              String path = args.getString(1);
              return handler.evaluate(filename, path);
            }
            return null;
          }
        },
        "ES");
  }

  private void registerExecute(V8Object scriptObject) {
    scriptObject.registerJavaMethod(
        new JavaCallback() {
          @Override
          public Object invoke(V8Object receiver, V8Array args) {
            if (handler != null) {
              String target = args.getString(0);
              String action = args.getString(1);
              // The payload at index 2 is converted with the shared typeAdapter and wrapped as a
              // JsonMap before execute is called.
              Object payload = V8BufferUtils.getValueOrEmptyMap(args, 2, typeAdapter);
              return handler.execute(target, action, JsonMap.toJsonMap(payload));
            }
            return null;
          }
        },
        "E");
  }

  private void registerGetter(V8Object scriptObject) {
    scriptObject.registerJavaMethod(
        new JavaCallback() {
          @Override
          public Object invoke(V8Object receiver, V8Array args) {
            if (handler != null) {
              // Unlike E and ES, this takes a numeric target at index 0, which moves the payload
              // to index 1.
              int target = args.getInteger(0);
              Object payload = V8BufferUtils.getValueOrEmptyMap(args, 1, typeAdapter);
              JsonMap response = JsonMap.toJsonMap(payload);
              return handler.getGlobal(target, response);
            }
            return null;
          }
        },
        "G");
  }

  void setHandler(Config handler) {
    this.handler = handler;
  }

  void close() {
    try {
      // Because the field is nulled after closing, a second close finds nothing to release; any
      // failure is only printed.
      if (scriptObject != null) {
        scriptObject.close();
        scriptObject = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initialize() {
    V8Object scriptObject = engine.createObject();
    registerLookup(scriptObject);
    registerGetter(scriptObject);
    registerRequire(scriptObject);
    registerExecute(scriptObject);
    registerEvaluate(scriptObject);
    engine.register(ScriptKeys.BRIDGE_NAME, scriptObject);
    this.scriptObject = scriptObject;
  }

  private void reportMissingModule(String moduleName) {
    if (handler != null) {
      // The module name serves both as the first argument of logError and as the start of the
      // message.
      handler.logError(moduleName, moduleName + " module not found");
    }
  }

  private void registerLookup(V8Object scriptObject) {
    scriptObject.registerJavaMethod(
        new JavaCallback() {
          @Override
          public Object invoke(V8Object receiver, V8Array args) {
            if (handler != null) {
              int target = args.getInteger(0);
              return handler.lookup(target);
            }
            return null;
          }
        },
        "A");
  }
}

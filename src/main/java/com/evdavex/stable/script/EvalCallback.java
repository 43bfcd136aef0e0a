/*
 * Exposes script evaluation to JavaScript as a V8 callback. invoke reads the source and an
 * optional script name, evaluate runs the source on the engine, and putResult stores the outcome
 * in a fresh object under "error" and "result". If evaluation fails, the result object is released
 * and the failure is thrown back as a RuntimeException.
 */
package com.evdavex.stable.script;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptCompilationException;
import com.eclipsesource.v8.V8Value;

public class EvalCallback implements JavaCallback {

  protected final Layout2 engine;
  protected final SourceLoader loader;

  public EvalCallback(Layout2 engine, SourceLoader loader) {
    this.engine = engine;
    this.loader = loader;
  }

  private Object evaluate(String source, String script) {
    V8Object contains = newResultObject();
    contains.add("error", true);
    try {
      contains.add("error", false);
      // Reaching this point sets error to false, and if evalScript throws, the object is closed
      // instead of returned, so callers never see error true from this class.
      putResult(contains, engine.evalScript(source, script, 0));
    } catch (V8ScriptCompilationException e) {
      contains.close();
      throw new RuntimeException(e.toString());
    } catch (Exception e) {
      contains.close();
      throw new RuntimeException(e.getMessage());
    }
    return contains;
  }

  @Override
  public Object invoke(V8Object receiver, V8Array parameters) {
    try {
      String source = parameters.getString(0);
      String script = null;
      // The name is used only when a second argument exists and is a string; a missing, non-string
      // or empty name becomes "vm.js".
      if ((parameters.length() > 1) && (parameters.getType(1) == V8Value.STRING)) {
        script = parameters.getString(1);
      }
      if (script == null || script.length() == 0) {
        script = "vm.js";
      }
      return evaluate(source, script);
    } finally {
      // Releases the argument handle on every exit path, including thrown exceptions, and the
      // check avoids closing it a second time.
      if (!parameters.isReleased()) {
        parameters.close();
      }
    }
  }

  /** The script's value as "result": a handle, a string, a number, a boolean, else undefined. */
  static void putResult(V8Object contains, Object evalResult) {
    if (evalResult instanceof V8Value) {
      V8Value value = (V8Value) evalResult;
      contains.add("result", value);
      value.close();
    } else if (evalResult instanceof String) {
      contains.add("result", (String) evalResult);
    } else if (evalResult instanceof Integer) {
      contains.add("result", (Integer) evalResult);
    } else if (evalResult instanceof Double) {
      contains.add("result", (Double) evalResult);
    } else if (evalResult instanceof Boolean) {
      contains.add("result", (Boolean) evalResult);
    } else {
      contains.addUndefined("result");
    }
  }

  final V8Object newResultObject() {
    return engine.createObject();
  }

}

/*
 * Loads and evaluates a module for JavaScript. invoke takes a module name plus optional parent and
 * referer strings and fetches the source through the SourceLoader. evaluateModule then runs it as
 * a plain script, or as a module of the parent when a parent is given. The outcome comes back in
 * the same error/result object that EvalCallback builds.
 */
package com.evdavex.stable.script;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptCompilationException;
import com.eclipsesource.v8.V8Value;

public class RequireCallback extends EvalCallback {

  public RequireCallback(Layout2 engine, SourceLoader loader) {
    super(engine, loader);
  }

  // Scripts and JSON are always loadable; other files only if they do not look like markup
  private boolean isLoadable(String path, String source) {
    if (path != null && source != null) {
      String lowerPath = path.toLowerCase();
      return lowerPath.endsWith(".js")
          || lowerPath.endsWith(".json")
          || !source.startsWith("<");
    }
    return false;
  }

  /**
   * When isLoadable rejects the source, the object comes back with error still true and no result,
   * so markup under a name not ending in .js or .json is never run.
   */
  private Object evaluateModule(String namespace, String parent, String referer, String source) {
    V8Object content = this.newResultObject();
    content.add("error", true);
    try {
      if (this.isLoadable(namespace, source)) {
        content.add("error", false);
        Object evalResult;
        if (parent == null || parent.isEmpty()) {
          evalResult = this.engine.evalScript(source, namespace, 0);
        } else {
          evalResult = this.engine.evalModule(parent, source, referer, namespace, 0);
        }
        putResult(content, evalResult);
      }
    } catch (V8ScriptCompilationException e) {
      content.close();
      throw new RuntimeException(e.toString());
    } catch (Exception e) {
      content.close();
      throw new RuntimeException(e.getMessage());
    }
    return content;
  }

  @Override
  public Object invoke(V8Object receiver, V8Array parameters) {
    String namespace = null;
    String parent = "";
    String referer = "";
    try {
      namespace = parameters.getString(0);
      // A non-string argument keeps the empty default.
      if (parameters.length() > 1 && parameters.getType(1) == V8Value.STRING) {
        parent = parameters.getString(1);
      }
      if (parameters.length() > 2 && parameters.getType(2) == V8Value.STRING) {
        referer = parameters.getString(2);
      }
      String source = this.loadSource(namespace);
      if (source == null) {
        // A null or empty name appears as 'null', giving "Cannot find module 'null'".
        throw new RuntimeException("Cannot find module \'" + (namespace == null || namespace.length() == 0 ? "null" : namespace) + "\'");
      } else {
        return this.evaluateModule(namespace, parent, referer, source);
      }
    } finally {
      if (!parameters.isReleased()) {
        parameters.close();
      }
    }
  }

  /**
   * Any loader exception is swallowed and treated as not found, so invoke reports a missing module
   * instead of the loader's own error.
   */
  private String loadSource(String url) {
    String source = null;
    try {
     source = this.loader.loadSource(url);
    } catch (Exception e) { }
    return source;
  }
}

/*
 * Finds a file's location through the resolver and reads its contents, returning null when the
 * location is not a file: path or cannot be read.
 */
package com.evdavex.stable.script;

import android.content.Context;

import com.evdavex.stable.util.IoUtils;

public class SourceLoader {

  protected Context context;
  private AssetResolver resolver;

  public SourceLoader(Context context, AssetResolver resolver) {
    this.context = context;
    this.resolver = resolver;
  }

  private String resolve(String file) {
    String result = tryCache(file);
    if (result != null) {
      return result;
    }
    result = tryBuiltin(file);
    if (result != null) {
      return result;
    }
    return resolver.resolve(file);
  }

  public String loadSource(String file) {
    Object uri = resolve(file);
    String path = uri.toString();
    try {
      // Only file: locations are read, and RequireCallback turns the resulting null into a
      // missing-module error.
      if (path.startsWith("file:")) {
        return IoUtils.readStringFromPath(path);
      }
    } catch (Exception e) {}
    return null;
  }

  private String tryBuiltin(String file) {
    return null;
  }

  private String tryCache(String file) {
    return null;
  }
}

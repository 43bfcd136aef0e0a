package com.evdavex.stable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.ModuleContext;
import com.uzmap.pkg.EntranceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A native page script opened from the program's start: the launcher activity with the "startPage"
 * extra naming the script. The script runs after a view "root-view" is placed in the page root;
 * that view's runtime is the page's ModuleContext.
 */
public final class NativePageRun {
  public final ActivityController<EntranceActivity> controller;
  public final Activity activity;
  public final RootContainer root;
  public final ModuleContext host;

  private NativePageRun(ActivityController<EntranceActivity> controller, RootContainer root) {
    this.controller = controller;
    this.activity = controller.get();
    this.root = root;
    this.host = ((FlexContainer) root.getChildAt(0)).getModuleContext();
  }

  /** Writes the script (and more files: name, text, ...) to dir and starts the app on it. */
  public static NativePageRun open(File dir, String script, String... files) throws IOException {
    for (int i = 0; i < files.length; i += 2) {
      write(new File(dir, files[i]), files[i + 1]);
    }
    File page = new File(dir, "page.js");
    write(page, "avm.E('root-view', 'create', {type: 'view', props: {id: 'root-view'}});\n"
        + "avm.E('root-view', 'update', {parent: 'root'});\n" + script);
    Intent start = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
        .putExtra("startPage", "file://" + page.getAbsolutePath());
    ActivityController<EntranceActivity> controller =
        Robolectric.buildActivity(EntranceActivity.class, start).setup();
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      RootContainer root = find(controller.get().getWindow().getDecorView(), RootContainer.class);
      if (root != null && root.getChildCount() > 0) {
        return new NativePageRun(controller, root);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    }
    throw new AssertionError("the native page did not start");
  }

  private static void write(File file, String text) throws IOException {
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
  }

  public Object eval(String script) {
    return host.getScriptEngine().evalScript(script, "test.js", 0);
  }

  /** A component view by its id. */
  @SuppressWarnings("unchecked")
  public <T extends View> T view(String id) {
    return (T) host.getView(id);
  }

  /** Runs what is due on the main thread, the clock moved on by millis. */
  public void idle(long millis) {
    ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  public static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}

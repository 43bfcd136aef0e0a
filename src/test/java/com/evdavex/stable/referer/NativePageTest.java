package com.evdavex.stable.referer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.script.ConsoleLogger;
import com.evdavex.stable.view.ViewUtils;
import com.uzmap.pkg.EntranceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native pages run from the engine's start: scripts, the bridge, components, view trees, events
 * and the page lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePageTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Activity activity;
  private RootContainer root;
  private final List<String> log = new ArrayList<>();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    WebviewManager.initialize(activity.getApplicationContext()).initWithContext(activity.getApplicationContext());
    root = new RootContainer(activity);
    activity.setContentView(root);
  }

  private ActivityReferer open(String url) {
    ActivityReferer page = ActivityReferer.create(root);
    page.setErrorReporter(new ConsoleLogger.LogListener() {
      @Override
      public void onLog(ConsoleLogger.LogLevel level, String message, String fileName, int line, boolean fromConsole) {
        log.add(level + " " + fileName + ":" + line + " " + message);
      }
    });
    page.startUri(url);
    ShadowLooper.idleMainLooper();
    return page;
  }

  /** Writes the page (and extra files: name, text, name, text...) and opens it. */
  private ActivityReferer openScript(String script, String... files) throws IOException {
    for (int i = 0; i < files.length; i += 2) {
      write(files[i], files[i + 1]);
    }
    return open("file://" + write("page.js", script).getAbsolutePath());
  }

  private File write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
    return file;
  }

  private Object eval(ActivityReferer page, String script) {
    return page.view.getScriptEngine().evalScript(script, "test.js", 0);
  }

  private static void touch(View view, int action, long downTime, long time) {
    view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 5, 5, 0));
  }

  private static <T extends View> T find(View view, Class<T> type) {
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

  @Test
  public void examplePageOpensFromTheStartAndAnswersClicks() {
    Intent start = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
        .putExtra("startPage", "pages/native.js");
    Activity launcher = Robolectric.buildActivity(EntranceActivity.class, start).setup().get();
    ShadowLooper.idleMainLooper();
    RootContainer pageRoot = find(launcher.getWindow().getDecorView(), RootContainer.class);
    ViewGroup panel = (ViewGroup) pageRoot.getChildAt(0);
    TextView title = (TextView) panel.getChildAt(0);
    assertEquals("Tap the panel", title.getText().toString());
    panel.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Clicked once", title.getText().toString());
  }

  @Test
  public void scriptsModulesHostCallsAndErrors() throws IOException {
    ActivityReferer page = openScript(
        "var lib = avm.require('./lib');\n"
            + "avm.ES('more.js', './more.js');\n"
            + "var missing = avm.require('./none.js');\n"
            + "var opened = avm.G(3, {arg: {uri: 'https://example.org/'}});\n"
            + "var platform = avm.A(0);\n"
            + "function fail() {\n  undefinedCall();\n}\n",
        "lib.js", "exports.twice = function (x) { return x * 2; };",
        "more.js", "var more = lib.twice(21);");
    assertEquals(42, eval(page, "more"));
    assertEquals("t", eval(page, "opened"));
    assertEquals("android", eval(page, "platform"));
    assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    assertTrue(log.toString(), log.get(0).contains("./none.js module not found"));

    page.view.getScriptEngine().fireEvent("fail", null);
    assertTrue(log.toString(), log.get(1).matches("ERROR .*page.js:7 .*"));
    assertTrue(log.get(1).contains("undefinedCall"));

    open("file://" + write("broken.js", "var ok = 1;\nvar = ;\n").getAbsolutePath());
    assertTrue(log.toString(), log.get(2).matches("ERROR .*broken.js:2 Startup execute script failed\\..*"));
  }

  @Test
  public void componentsThroughTheRegistry() throws IOException {
    ActivityReferer page = openScript(
        "['a', 'b'].forEach(function (n) {\n"
            + "  avm.E(n, 'create', {type: 'view', props: {id: n, style: 'width:50px;height:20px'}});\n"
            + "  avm.E(n, 'update', {parent: 'root'});\n"
            + "});\n"
            + "avm.E('c', 'create', {type: 'template', props: {id: 'c'}});\n"
            + "avm.E('c', 'update', {parent: 'b'});\n"
            + "var rect;\n"
            + "function measure() {\n"
            + "  avm.E('a', 'invoke', {method: 'getBoundingClientRect', callback: function () {}});\n"
            + "  rect = avm.E('a', 'invoke', {method: 'getBoundingClientRect'});\n"
            + "  return avm.E('b', 'read', {name: 'offsetWidth'});\n"
            + "}\n");
    View a = page.findView("a");
    ViewGroup b = (ViewGroup) page.findView("b");
    assertEquals(a, root.getChildAt(0));
    assertEquals(b, root.getChildAt(1));
    assertTrue(b.getChildAt(0) instanceof ComponentNode);
    assertEquals(50, eval(page, "measure()"));
    assertEquals(20, eval(page, "rect.height"));

    eval(page, "avm.E('b', 'update', {hidden: true}); avm.E('a', 'remove', {})");
    assertEquals(View.GONE, b.getVisibility());
    assertEquals(1, root.getChildCount());
    assertNull(page.findView("a"));
  }

  @Test
  public void viewTreesFromJsonWithBoundData() throws IOException {
    ActivityReferer page = openScript("");
    JsonMap tree = JsonMap.parse("{type: 'template', id: 'cell', children: ["
        + "{type: 'text', id: 'name', attributes: {text: '$bind:user.name'}},"
        + "{type: 'view', id: 'box', children: [{type: 'text', id: 'note', attributes: {text: '$bind:note'}}]}]}");
    ComponentNode cell = (ComponentNode) ViewUtils.createViewTree(page.view, null, tree);
    assertEquals(2, cell.getChildCount());
    TextView note = (TextView) ((ViewGroup) cell.getChildAt(1)).getChildAt(0);
    cell.applyProperty(3, JsonMap.parse("{user: {name: 'Ann'}, note: 'n1'}"));
    assertEquals("Ann", ((TextView) cell.getChildAt(0)).getText().toString());
    assertEquals("n1", note.getText().toString());
    assertEquals(Integer.valueOf(3), ViewUtils.getViewIndex(note));
  }

  @Test
  public void eventsReachTheScript() throws IOException {
    ActivityReferer page = openScript(
        "var got = [];\n"
            + "var v = {};\n"
            + "['$bindtap', 'touchstart', 'touchmove', 'touchend', 'touchcancel', 'longpress', 'resize'].forEach(function (e) {\n"
            + "  v[e] = function (d) { got.push(e + (d.detail.width != null ? ':' + d.detail.width : '')); };\n"
            + "});\n"
            + "avm.E('v', 'create', {type: 'view', props: {id: 'v', style: 'width:60px;height:60px'}});\n"
            + "avm.E('v', 'update', {parent: 'root'});\n"
            + "Object.keys(v).forEach(function (e) { avm.E('v', 'addEvent', {name: e}); });\n");
    View v = page.findView("v");
    long now = SystemClock.uptimeMillis();
    touch(v, MotionEvent.ACTION_DOWN, now, now);
    touch(v, MotionEvent.ACTION_MOVE, now, now + 10);
    touch(v, MotionEvent.ACTION_UP, now, now + 20);
    ShadowLooper.idleMainLooper();
    touch(v, MotionEvent.ACTION_DOWN, now + 30, now + 30);
    ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    touch(v, MotionEvent.ACTION_CANCEL, now + 30, now + 1100);
    assertEquals("resize:60,touchstart,touchmove,touchend,$bindtap,touchstart,longpress,touchend",
        eval(page, "got.join(',')"));

    eval(page, "avm.E('v', 'removeEvent', {name: 'touchstart'}); got = []");
    touch(v, MotionEvent.ACTION_DOWN, now + 2000, now + 2000);
    assertEquals("", eval(page, "got.join(',')"));
  }

  @Test
  public void lifecycleReachesTheScriptAndTeardownReleasesTheRuntime() throws IOException {
    ActivityReferer page = openScript(
        "var seen = [];\n"
            + "['onResume', 'onPause', 'onShow', 'onHide', 'onUnload'].forEach(function (f) {\n"
            + "  this[f] = function () { seen.push(f); };\n"
            + "}, this);\n"
            + "avm.E('v', 'create', {type: 'view', props: {}});\n"
            + "avm.E('v', 'update', {parent: 'root'});\n");
    page.onResume();
    page.onPause();
    page.onVisibilityChanged(View.VISIBLE);
    page.onVisibilityChanged(View.GONE);
    assertEquals("onResume,onPause,onShow,onHide", eval(page, "seen.join(',')"));
    ModuleContext runtime = page.view;
    page.destroy();
    ShadowLooper.idleMainLooper();
    assertEquals(0, root.getChildCount());
    assertTrue(runtime.isDestroyed());
    assertNull(runtime.getObjectStore().getObject("v"));
    assertTrue(runtime.getEngine().createObject().getRuntime().isReleased());
  }
}

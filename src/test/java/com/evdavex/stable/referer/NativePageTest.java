package com.evdavex.stable.referer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.Frames;
import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.splash.SplashView;
import com.evdavex.stable.view.ViewUtils;
import com.uzmap.pkg.EntranceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Native pages opened from the program's start (the launcher, with the "startPage" extra naming
 * the page): scripts and the bridge, components, view trees, events and the page lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePageTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ActivityController<EntranceActivity> app;
  private RootContainer root;

  /** Starts the app on a widget page, as a launch intent naming it does. */
  private void start(String page) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
        .putExtra("startPage", page);
    app = Robolectric.buildActivity(EntranceActivity.class, intent);
    Frames.setup(app);
    ShadowLooper.idleMainLooper();
    root = NativePageRun.find(app.get().getWindow().getDecorView(), RootContainer.class);
  }

  /** Writes the page (and more files: name, text, ...), starts the app on it; the page's runtime. */
  private ModuleContext open(String script, String... files) throws IOException {
    for (int i = 0; i < files.length; i += 2) {
      write(files[i], files[i + 1]);
    }
    start("file://" + write("page.js", script).getAbsolutePath());
    return ((FlexContainer) root.getChildAt(0)).getModuleContext();
  }

  private File write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    file.getParentFile().mkdirs();
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
    return file;
  }

  private static Object eval(ModuleContext page, String script) {
    return page.getScriptEngine().evalScript(script, "test.js", 0);
  }

  /** The page's console and errors as the app logs them. */
  private static String console() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
      lines.add(item.msg);
    }
    return String.join("\n", lines);
  }

  private static void touch(View view, int action, long downTime, long time) {
    touch(view, action, downTime, time, 5);
  }

  private static void touch(View view, int action, long downTime, long time, float at) {
    view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, at, at, 0));
  }

  @Test
  public void examplePageOpensFromTheStartAndAnswersClicks() {
    start("pages/native.js");
    ViewGroup panel = (ViewGroup) root.getChildAt(0);
    TextView title = (TextView) panel.getChildAt(0);
    assertEquals("Tap the panel", title.getText().toString());
    panel.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Clicked once", title.getText().toString());
    assertTrue(console(), console().contains("native page loaded on android"));

    // the page is loaded: the splash leaves the window before its timeout
    View decor = app.get().getWindow().getDecorView();
    assertFalse(NativePageRun.find(decor, SplashView.class).isShowing());
    Frames.run(app.get(), 1000);
    assertNull(NativePageRun.find(decor, SplashView.class));
  }

  @Test
  public void scriptsModulesHostCallsAndErrors() throws IOException {
    ModuleContext page = open(
        "avm.E('main', 'create', {type: 'view', props: {}});\n"
            + "avm.E('main', 'update', {parent: 'root'});\n"
            + "var lib = avm.require('./mods/lib');\n"
            + "var once = avm.require('./mods/lib.js') === lib;\n"
            + "var last = avm.ES('more.js', './more.js');\n"
            + "var missing = avm.require('./none.js');\n"
            + "var opened = avm.G(3, {arg: {uri: 'https://example.org/'}});\n"
            + "var platform = avm.A(0);\n"
            + "function fail() {\n  undefinedCall();\n}\n",
        "mods/lib.js", "var inner = require('./inner');\nexports.twice = function (x) { return inner.times(x, 2); };",
        "mods/inner.js", "exports.times = function (a, b) { return a * b; };",
        "more.js", "var more = lib.twice(21);\nmore;",
        "broken.js", "var ok = 1;\nvar = ;\n");
    assertEquals(42, eval(page, "more"));
    assertEquals(42, eval(page, "last"));
    assertEquals(true, eval(page, "once"));
    assertEquals("t", eval(page, "opened"));
    assertEquals("android", eval(page, "platform"));
    assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(app.get()).getNextStartedActivity().getAction());
    assertTrue(console(), console().contains("./none.js module not found"));

    page.getScriptEngine().fireEvent("fail", null);
    assertTrue(console(), console().matches("(?s).*undefinedCall.* at \\S*page.js:10.*"));

    eval(page, "avm.G(112, {arg: {url: 'broken.js'}})");
    assertTrue(console(), console().matches("(?s).*Startup execute script failed.* at \\S*broken.js:2.*"));
  }

  @Test
  public void componentsThroughTheRegistry() throws IOException {
    ModuleContext page = open(
        "['a', 'b'].forEach(function (n) {\n"
            + "  avm.E(n, 'create', {type: 'view', props: {id: n, style: 'width:50px;height:20px'}});\n"
            + "  avm.E(n, 'update', {parent: 'root'});\n"
            + "});\n"
            + "var rect;\n"
            + "function measure() {\n"
            + "  avm.E('a', 'invoke', {method: 'getBoundingClientRect', callback: function () {}});\n"
            + "  rect = avm.E('a', 'invoke', {method: 'getBoundingClientRect'});\n"
            + "  return avm.E('b', 'read', {name: 'offsetWidth'});\n"
            + "}\n");
    View a = page.getView("a");
    View b = page.getView("b");
    assertEquals(a, root.getChildAt(0));
    assertEquals(b, root.getChildAt(1));
    assertEquals(50, eval(page, "measure()"));
    assertEquals(20, eval(page, "rect.height"));

    eval(page, "avm.E('b', 'update', {hidden: true}); avm.E('a', 'remove', {})");
    assertEquals(View.GONE, b.getVisibility());
    assertEquals(1, root.getChildCount());
    assertNull(page.getView("a"));
  }

  @Test
  public void baseContainersHoldChildComponents() throws IOException {
    ModuleContext page = open(
        "avm.E('box', 'create', {type: 'view', props: {id: 'box'}});\n"
            + "avm.E('box', 'update', {parent: 'root'});\n"
            + "avm.E('t', 'create', {type: 'template', props: {id: 't'}});\n"
            + "avm.E('t', 'update', {parent: 'box'});\n"
            + "[['x', 'box'], ['z', 'box'], ['y', 'box', 2], ['u', 't']].forEach(function (c) {\n"
            + "  avm.E(c[0], 'create', {type: 'text', props: {id: c[0], text: c[0]}});\n"
            + "  avm.E(c[0], 'update', {parent: c[1], index: c[2]});\n"
            + "});\n");
    ViewGroup box = (ViewGroup) page.getView("box");
    ViewGroup template = (ViewGroup) page.getView("t");
    assertEquals(4, box.getChildCount());
    assertEquals(template, box.getChildAt(0));
    assertEquals("x y z", ((TextView) box.getChildAt(1)).getText() + " "
        + ((TextView) box.getChildAt(2)).getText() + " " + ((TextView) box.getChildAt(3)).getText());
    assertEquals(page.getView("u"), template.getChildAt(0));
  }

  @Test
  public void pageCssReachesTheStylesheetGlobalOrScoped() throws IOException {
    ModuleContext page = open(
        "avm.E('css', 'create', {type: 'style', props: {text: '.box {width: 70px}'}});\n"
            + "avm.E('css-a', 'create', {type: 'style', props: {'scope-a': '', text: '.box {width: 30px}'}});\n"
            + "[['p', {'scope-a': '', 'class': 'box'}], ['q', {'class': 'box'}]].forEach(function (v) {\n"
            + "  avm.E(v[0], 'create', {type: 'view', props: v[1]});\n"
            + "  avm.E(v[0], 'update', {parent: 'root'});\n"
            + "});\n");
    assertEquals(30, eval(page, "avm.E('p', 'read', {name: 'offsetWidth'})"));
    assertEquals(70, eval(page, "avm.E('q', 'read', {name: 'offsetWidth'})"));
  }

  @Test
  public void viewTreesFromJsonWithBoundData() throws IOException {
    ModuleContext page = open(
        "avm.E('cell', 'create', {type: 'template', props: {id: 'cell'}});\n"
            + "avm.E('cell', 'update', {parent: 'root', elements: {type: 'template', id: 'row',"
            + " children: [{type: 'text', id: 'name', attributes: {text: '$bind:user.name'}},"
            + " {type: 'view', id: 'box', children: [{type: 'text', id: 'note', attributes: {text: '$bind:note'}}]}]}});\n");
    ComponentNode row = (ComponentNode) ((ComponentNode) page.getView("cell")).createView();
    assertEquals(2, row.getChildCount());
    TextView note = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    row.applyProperty(3, JsonMap.parse("{user: {name: 'Ann'}, note: 'n1'}"));
    assertEquals("Ann", ((TextView) row.getChildAt(0)).getText().toString());
    assertEquals("n1", note.getText().toString());
    assertEquals(Integer.valueOf(3), ViewUtils.getViewIndex(note));
  }

  @Test
  public void eventsReachTheScript() throws IOException {
    ModuleContext page = open(
        "var got = [];\n"
            + "function listen(name, type, events) {\n"
            + "  avm.E(name, 'create', {type: type, props: {id: name, style: 'width:60px;height:60px'}});\n"
            + "  avm.E(name, 'update', {parent: 'root'});\n"
            + "  var o = this[name] = {};\n"
            + "  events.forEach(function (e) {\n"
            + "    o[e] = function (d) {\n"
            + "      got.push(name + '.' + e + (d.detail.width != null ? ':' + d.detail.width : '')\n"
            + "          + (d.detail.checked != null ? ':' + d.detail.checked : ''));\n"
            + "    };\n"
            + "    avm.E(name, 'addEvent', {name: e});\n"
            + "  });\n"
            + "}\n"
            + "listen('v', 'view', ['$bindtap', 'touchstart', 'touchmove', 'touchend', 'touchcancel', 'longpress',"
            + " 'resize', 'focus', 'blur']);\n"
            + "listen('c', 'checkbox', ['change', 'focus']);\n");
    View v = page.getView("v");
    long now = SystemClock.uptimeMillis();
    touch(v, MotionEvent.ACTION_DOWN, now, now);
    touch(v, MotionEvent.ACTION_MOVE, now, now + 10);
    touch(v, MotionEvent.ACTION_UP, now, now + 20);
    ShadowLooper.idleMainLooper();
    touch(v, MotionEvent.ACTION_DOWN, now + 30, now + 30);
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    touch(v, MotionEvent.ACTION_UP, now + 30, now + 1100, 200);
    CheckBox c = (CheckBox) page.getView("c");
    touch(c, MotionEvent.ACTION_DOWN, now + 1200, now + 1200);
    c.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("v.resize:60,v.focus,v.touchstart,v.touchmove,v.touchend,v.$bindtap,v.touchstart,"
        + "v.longpress,v.touchcancel,v.blur,c.focus,c.change:true", eval(page, "got.join(',')"));

    eval(page, "avm.E('v', 'removeEvent', {name: 'touchstart'}); got = []");
    touch(v, MotionEvent.ACTION_DOWN, now + 2000, now + 2000);
    assertEquals("v.focus", eval(page, "got.join(',')"));
  }

  @Test
  public void lifecycleReachesTheScriptAndTeardownReleasesTheRuntime() throws IOException {
    ModuleContext page = open(
        "var seen = [];\n"
            + "['onResume', 'onPause', 'onShow', 'onHide', 'onUnload'].forEach(function (f) {\n"
            + "  this[f] = function () { seen.push(f); };\n"
            + "}, this);\n"
            + "avm.E('v', 'create', {type: 'view', props: {}});\n"
            + "avm.E('v', 'update', {parent: 'root'});\n");
    eval(page, "seen = []");
    View decor = app.get().getWindow().getDecorView();
    app.pause().stop();
    decor.setVisibility(View.INVISIBLE); // as the platform hides a stopped activity
    decor.setVisibility(View.VISIBLE);
    app.start().resume();
    ShadowLooper.idleMainLooper();
    assertEquals("onPause,onHide,onShow,onResume", eval(page, "seen.join(',')"));
    app.pause().stop().destroy();
    ShadowLooper.idleMainLooper();
    assertEquals(0, root.getChildCount());
    assertTrue(page.isDestroyed());
    assertNull(page.getObjectStore().getObject("v"));
    assertTrue(page.getEngine().createObject().getRuntime().isReleased());
  }

  @Test
  public void relaunchAndReloadOpenThePageAnew() throws IOException {
    ModuleContext page = open("avm.E('main', 'create', {type: 'view', props: {id: 'main'}});\n"
        + "avm.E('main', 'update', {parent: 'root'});\n");
    View first = page.getView("main");
    eval(page, "avm.G(126, {arg: {name: 'root'}})");
    assertEquals(1, root.getChildCount());
    assertTrue(root.getChildAt(0) != first);
    assertNull(page.getObjectStore().getObject("main"));

    ShadowLooper.idleMainLooper();
    View relaunched = root.getChildAt(0);
    ((FlexContainer) relaunched).getModuleContext().reload();
    assertEquals(1, root.getChildCount());
    assertTrue(root.getChildAt(0) != relaunched);
  }

  @Test
  public void unknownTypesActionsAndHostCallsAreRefused() throws IOException {
    ModuleContext page = open(
        "avm.E('main', 'create', {type: 'view', props: {}});\n"
            + "avm.E('main', 'update', {parent: 'root'});\n"
            + "try {\n  avm.E('x', 'create', {type: 'no-such-type', props: {}});\n} catch (e) {\n"
            + "  var refused = String(e.message);\n}\n"
            + "avm.E('main', 'spin', {});\n"
            + "var answer = avm.G(999);\n");
    assertTrue(String.valueOf(eval(page, "refused")).contains("no-such-type"));
    assertNull(eval(page, "answer"));
    assertNull(page.getObjectStore().getObject("x"));
    assertTrue(console(), console().contains("Unknown action 'spin' on main"));
    assertTrue(console(), console().contains("Host call 999 not supported"));
  }
}

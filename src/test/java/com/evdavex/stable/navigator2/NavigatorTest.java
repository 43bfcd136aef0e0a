package com.evdavex.stable.navigator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.layout2.FlexContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static final String SECOND = "avm.E('box', 'create', {type: 'view', props: {}});\n"
      + "avm.E('box', 'update', {parent: 'root'});\n"
      + "avm.E('title', 'create', {type: 'text', props: {text: 'second'}});\n"
      + "avm.E('title', 'update', {parent: 'box'});\n"
      + "[['again', {url: './second.js'}], ['up', {'open-type': 'navigateBack', delta: 2}],\n"
      + "  ['home', {'open-type': 'reLaunch'}]].forEach(function (n) {\n"
      + "  avm.E(n[0], 'create', {type: 'navigator', props: {id: n[0]}});\n"
      + "  avm.E(n[0], 'update', n[1]);\n"
      + "  avm.E(n[0], 'update', {parent: 'box'});\n"
      + "});\n";

  /** A tap on a navigator of the page shown. */
  private static void tap(NativePageRun page, String id) {
    ((FlexContainer) page.root.getChildAt(0)).getModuleContext().getView(id).performClick();
    page.idle(0);
  }

  @Test
  public void tapsNavigateThroughTheEngineAndReportTheResult() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "function nav(id, attrs) {\n"
            + "  this[id] = {success: function () { got.push(id + ' success'); },\n"
            + "    fail: function () { got.push(id + ' fail'); }, complete: function () { got.push(id + ' complete'); }};\n"
            + "  avm.E(id, 'create', {type: 'navigator', props: {id: id}});\n"
            + "  avm.E(id, 'update', attrs);\n"
            + "  avm.E(id, 'update', {parent: 'root'});\n"
            + "  ['success', 'fail', 'complete'].forEach(function (e) { avm.E(id, 'addEvent', {name: e}); });\n"
            + "}\n"
            + "nav('app', {target: 'miniProgram', 'short-link': 'https://example.org/a'});\n"
            + "nav('none', {target: 'miniProgram'});\n"
            + "nav('back', {'open-type': 'navigateBack', delta: 2});\n"
            + "nav('exit', {target: 'miniProgram', 'open-type': 'exit'});\n"
            + "nav('next', {url: './second.js'});\n"
            + "avm.E('nav', 'create', {type: '$navigator', props: {}});\n",
        "second.js", SECOND);
    ShadowActivity activity = Shadows.shadowOf(page.activity);
    page.view("app").performClick();
    assertEquals(Intent.ACTION_VIEW, activity.getNextStartedActivity().getAction());
    page.view("none").performClick();
    assertNull(activity.getNextStartedActivity());
    page.idle(500);
    assertEquals("app success,none fail,app complete,none complete", page.eval("got.join()"));

    assertEquals("Android " + Build.BRAND, page.eval(
        "avm.E('nav', 'read', {name: 'platform'}) + ' ' + avm.E('nav', 'read', {name: 'brand'})"));
    assertTrue(page.eval("avm.E('nav', 'read', {name: 'userAgent'})").toString().length() > 0);
    assertEquals(page.activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag(),
        page.eval("avm.E('nav', 'read', {name: 'language'})"));

    page.view("back").performClick();
    assertTrue(page.activity.isFinishing());

    page.view("next").performClick();
    page.idle(0);
    TextView title = NativePageRun.find(page.root, TextView.class);
    assertEquals("second", title.getText().toString());
  }

  @Test
  public void navigateKeepsThePageBelowForBackAndRelaunch() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "avm.E('next', 'create', {type: 'navigator', props: {id: 'next'}});\n"
            + "avm.E('next', 'update', {url: './second.js'});\n"
            + "avm.E('next', 'update', {parent: 'root-view'});\n",
        "second.js", SECOND);
    View first = page.root.getChildAt(0);
    tap(page, "next");
    tap(page, "again");
    assertEquals(1, page.root.getChildCount());
    tap(page, "up");
    assertSame(first, page.root.getChildAt(0));
    assertFalse(page.activity.isFinishing());

    tap(page, "next");
    tap(page, "home");
    assertEquals(1, page.root.getChildCount());
    assertNotSame(first, page.root.getChildAt(0));
    assertNull(NativePageRun.find(page.root, TextView.class));
  }

  @Test
  public void redirectReplacesThePage() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "avm.E('go', 'create', {type: 'navigator', props: {id: 'go'}});\n"
            + "avm.E('go', 'update', {'open-type': 'redirect', url: './second.js'});\n"
            + "avm.E('go', 'update', {parent: 'root'});\n",
        "second.js", SECOND);
    page.view("go").performClick();
    page.idle(0);
    assertEquals("second", NativePageRun.find(page.root, TextView.class).getText().toString());
    page.idle(500);
    assertEquals("second", NativePageRun.find(page.root, TextView.class).getText().toString());
    assertFalse(page.activity.isFinishing());
    tap(page, "up");
    assertTrue(page.activity.isFinishing());
  }
}

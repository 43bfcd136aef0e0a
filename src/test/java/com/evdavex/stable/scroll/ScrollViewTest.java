package com.evdavex.stable.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 300x200 scroll-view "sv" (extra props) over five 100 px cells c0..c4, with its events bound. */
  private NativePageRun open(String props) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var sv = {scroll: function (e) { got.push(e.detail.scrollLeft + ',' + e.detail.scrollTop); },\n"
            + "  scrolltolower: function () { got.push('lower'); }, scrolltoupper: function () { got.push('upper'); },\n"
            + "  refresherrefresh: function () { got.push('refresh'); }, refresherrestore: function () { got.push('restore'); }};\n"
            + "var props = {" + props + "};\n"
            + "props.id = 'sv'; props.style = 'width:300px;height:200px';\n"
            + "avm.E('sv', 'create', {type: 'scroll-view', props: props});\n"
            + "for (var i = 0; i < 5; i++) {\n"
            + "  avm.E('c' + i, 'create', {type: 'view', props: {id: 'c' + i, style: 'width:300px;height:100px;flex-shrink:0'}});\n"
            + "  avm.E('c' + i, 'update', {parent: 'sv'});\n"
            + "}\n"
            + "avm.E('sv', 'update', {parent: 'root-view'});\n"
            + "Object.keys(sv).forEach(function (e) { avm.E('sv', 'addEvent', {name: e}); });\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object top(NativePageRun app) {
    return app.eval("avm.E('sv', 'read', {name: 'scrollTop'})");
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void verticalScrollingScrollToAndTheScrollEvents() throws Exception {
    NativePageRun app = open("'scroll-y': true");
    ScrollView2 sv = app.view("sv");
    NativePageInput.drag(sv, 150, 150, 0, -60, true);
    assertEquals(44, top(app));
    assertEquals("0,8 0,14 0,20 0,26 0,32 0,38 0,44", events(app));
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {view: 'c2', animated: false}})");
    assertEquals(200, top(app));
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {x: 0, y: 120}})");
    NativePageInput.frames(app, 600);
    assertEquals(120, top(app));
    // The lower edge is 50 px away from the end (lower-threshold's default); dragging on past it.
    NativePageInput.drag(sv, 150, 199, 0, -198, true);
    assertTrue(events(app).toString().matches("(0,\\d+ )+lower .*"));
    assertEquals(300, top(app));
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {position: 'upper', animated: false}})");
    assertEquals(0, top(app));
  }

  @Test
  public void scrollEventsCarryTheDistanceSinceTheLastOne() throws Exception {
    NativePageRun app = open("'scroll-y': true");
    app.eval("sv.scroll = function (e) { got.push(e.detail.deltaX + ',' + e.detail.deltaY); }");
    NativePageInput.drag(app.view("sv"), 150, 150, 0, -60, true);
    assertEquals("0,6 0,6 0,6 0,6 0,6 0,6 0,6", events(app));
  }

  @Test
  public void horizontalModeScrollsToTheViewNamedBeforeItWasShownAndFiresUpperAtItsThreshold() throws Exception {
    NativePageRun app = open("'scroll-x': true, 'scroll-into-view': 'c3', 'upper-threshold': 30");
    ScrollView2 sv = app.view("sv");
    assertEquals(900, app.eval("avm.E('sv', 'read', {name: 'scrollLeft'})"));
    app.eval("avm.E('sv', 'invoke', {method: 'scrollToX', args: {x: 60, animated: false}})");
    NativePageInput.drag(sv, 100, 100, 30, 0, true);
    assertEquals("58,0 55,0 52,0 49,0 46,0", events(app));
    NativePageInput.drag(sv, 100, 100, 40, 0, true);
    assertTrue(events(app).toString().matches("(\\d+,0 )+upper( \\d+,0)*"));
    assertEquals(6, app.eval("avm.E('sv', 'read', {name: 'scrollLeft'})"));
  }

  @Test
  public void aReleasedDragStopsOnAWholePageWhenPaging() throws Exception {
    NativePageRun app = open("'paging-enabled': true");
    NativePageInput.drag(app.view("sv"), 150, 150, 0, -130, true);
    NativePageInput.frames(app, 800);
    assertEquals(200, top(app));
  }

  @Test
  public void refresherPullRefreshesPastItsThresholdAndRestores() throws Exception {
    NativePageRun app = open("'refresher-enabled': true");
    app.eval("avm.E('sv', 'update', {'refresher-threshold': 100})");
    ScrollView2 sv = app.view("sv");
    NativePageInput.drag(sv, 150, 20, 0, 180, true);
    NativePageInput.frames(app, 600);
    assertEquals(0, sv.getScrollY());
    assertEquals("", events(app).toString().replaceAll("[-0-9, ]", ""));
    NativePageInput.drag(sv, 150, 20, 0, 280, true);
    NativePageInput.frames(app, 600);
    assertEquals(-100, sv.getScrollY());
    assertEquals("refresh", events(app).toString().replaceAll("[-0-9, ]", ""));
    app.eval("avm.E('sv', 'update', {'refresher-triggered': false})");
    NativePageInput.frames(app, 600);
    assertEquals(0, sv.getScrollY());
    assertEquals("restore", events(app).toString().replaceAll("[-0-9, ]", ""));
  }
}

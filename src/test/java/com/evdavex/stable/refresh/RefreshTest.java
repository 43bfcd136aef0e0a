package com.evdavex.stable.refresh;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 300x200 scroll-view "sv" over three 100 px cells, with a refresh component "r" (props) in it. */
  private NativePageRun open(String props) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var r = {statechange: function (e) { got.push(e.detail.state); },\n"
            + "  pulling: function (e) { got.push(e.detail.distance); }};\n"
            + "avm.E('sv', 'create', {type: 'scroll-view', props: {id: 'sv', style: 'width:300px;height:200px'}});\n"
            + "avm.E('r', 'create', {type: 'refresh', props: {" + props + "}});\n"
            + "avm.E('r', 'update', {parent: 'sv'});\n"
            + "for (var i = 0; i < 3; i++) {\n"
            + "  avm.E('c' + i, 'create', {type: 'view', props: {style: 'width:300px;height:100px;flex-shrink:0'}});\n"
            + "  avm.E('c' + i, 'update', {parent: 'sv'});\n"
            + "}\n"
            + "avm.E('sv', 'update', {parent: 'root-view'});\n"
            + "avm.E('r', 'addEvent', {name: 'statechange'});\n"
            + "avm.E('r', 'addEvent', {name: 'pulling'});\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void aPulledHeaderDragsRefreshesAndGoesBackToNormal() throws Exception {
    NativePageRun app = open("threshold: 60");
    View sv = app.view("sv");
    NativePageInput.drag(sv, 150, 20, 0, 160, true);
    NativePageInput.frames(app, 600);
    assertEquals("0 16 24 32 40 48 56 64 dragging 72 refreshing", events(app));
    assertEquals(-60, sv.getScrollY());
    app.eval("avm.E('r', 'update', {state: 'normal'})");
    NativePageInput.frames(app, 600);
    assertEquals("normal", events(app));
    assertEquals(0, sv.getScrollY());
  }

  @Test
  public void aFooterRefreshesWhenPushedUpAtTheEnd() throws Exception {
    NativePageRun app = open("type: 'footer', threshold: 40");
    View sv = app.view("sv");
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {position: 'lower', animated: false}})");
    NativePageInput.drag(sv, 150, 180, 0, -160, true);
    NativePageInput.frames(app, 600);
    assertEquals("0 16 24 32 40 dragging 48 56 64 72 refreshing", events(app));
    assertEquals(40, sv.getScrollY());
  }

  @Test
  public void theScriptStartsARefreshWithoutATouch() throws Exception {
    NativePageRun app = open("threshold: 60");
    View sv = app.view("sv");
    app.eval("avm.E('r', 'update', {state: 'refreshing'})");
    NativePageInput.frames(app, 1200);
    assertEquals("11 71 dragging 80 86 89 90 refreshing", events(app));
    assertEquals(-60, sv.getScrollY());
  }
}

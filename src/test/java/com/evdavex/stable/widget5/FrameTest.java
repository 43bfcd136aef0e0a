package com.evdavex.stable.widget5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.webclient.WebViewHost;
import com.evdavex.stable.webframe.WebFrameGroupView;
import com.uzmap.pkg.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The engine's web page in a frame component. */
  private static WebViewHost web(View frame) {
    return NativePageRun.find(frame, WebViewHost.class);
  }

  @Test
  public void framesAreEnginePagesWithUrlsHeadersDataParamsAndTheApi() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "function frame(id, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: 'frame', props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "}\n"
            + "frame('web', {name: 'web', url: 'web.html', headers: {'X-Token': 'abc'}, pageParam: {id: 7}});\n"
            + "frame('doc', {url: 'https://example.org/', data: '<p>hi</p>'});\n");
    String dir = "file://" + folder.getRoot().getAbsolutePath() + File.separator;
    WebViewHost web = web(page.view("web"));
    ShadowWebView shadow = Shadows.shadowOf(web);
    assertEquals(dir + "web.html", shadow.getLastLoadedUrl());
    assertEquals(Collections.singletonMap("X-Token", "abc"), shadow.getLastAdditionalHttpHeaders());
    App.loaded(web);
    assertTrue(App.evaluated(web), App.evaluated(web).contains("api.pageParam={\"id\":7};"));
    ShadowWebView.LoadDataWithBaseURL doc = Shadows.shadowOf(web(page.view("doc"))).getLastLoadDataWithBaseURL();
    assertEquals("https://example.org/ <p>hi</p>", doc.baseUrl + " " + doc.data);

    page.eval("avm.E('web', 'update', {url: 'https://example.org/b'})");
    assertEquals("https://example.org/b", shadow.getLastLoadedUrl());

    // the frame's page closes it, as pages/frame.html does
    App.call(web, "closeFrame", "{}", "");
    assertTrue(web.v());
    assertNull(web(page.view("web")));
  }

  @Test
  public void aFrameGroupPagesAndReportsTheChange() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var changes = [];\n"
            + "var group = {change: function (e) { changes.push(e.detail.index + ' ' + e.detail.name); }};\n"
            + "avm.E('group', 'create', {type: 'frame-group', props: {id: 'group'}});\n"
            + "avm.E('group', 'update', {parent: 'root-view'});\n"
            + "avm.E('group', 'addEvent', {name: 'change'});\n"
            + "avm.E('group', 'invoke', {method: 'load', args: {frames: [{name: 'a', url: 'a.html'},\n"
            + "  {name: 'b', url: 'b.html', pageParam: {n: 2}}, {name: 'c', url: 'c.html'}]}});\n");
    WebFrameGroupView group = page.view("group");
    page.idle(100);
    page.eval("avm.E('group', 'invoke', {method: 'setIndex', args: {index: 1}})");
    page.idle(0);
    assertEquals(1, group.getCurrentItem());
    page.eval("avm.E('group', 'invoke', {method: 'setIndex', args: {index: 2}})");
    page.eval("avm.E('group', 'invoke', {method: 'setIndex', args: {index: 5}})");
    page.idle(0);
    assertEquals("1 b,2 c", page.eval("changes.join()"));
    Map<String, String> loaded = new TreeMap<>();
    for (int i = 0; i < group.getPageCount(); i++) {
      WebViewHost frame = (WebViewHost) group.getPage(i).getWebView();
      loaded.put(frame.a(), Shadows.shadowOf(frame).getLastLoadedUrl());
    }
    String dir = "file://" + folder.getRoot().getAbsolutePath() + "/";
    assertEquals("{a=" + dir + "a.html, b=" + dir + "b.html, c=" + dir + "c.html}", loaded.toString());
  }
}

package com.evdavex.stable.widget5;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.evdavex.stable.NativePageRun;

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

  private static ShadowWebView loaded(WebView view) {
    ShadowWebView shadow = Shadows.shadowOf(view);
    shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
    return shadow;
  }

  @Test
  public void framesLoadUrlsWithHeadersDataAndPageParams() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "function frame(id, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: 'frame', props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "}\n"
            + "frame('web', {url: 'web.html', headers: {'X-Token': 'abc'}, pageParam: {id: 7}});\n"
            + "frame('doc', {url: 'https://example.org/', data: '<p>hi</p>'});\n");
    String dir = "file://" + folder.getRoot().getAbsolutePath() + File.separator;
    ShadowWebView web = loaded(page.view("web"));
    assertEquals(dir + "web.html", web.getLastLoadedUrl());
    assertEquals(Collections.singletonMap("X-Token", "abc"), web.getLastAdditionalHttpHeaders());
    assertEquals("window.api = window.api || {}; api.pageParam = {\"id\":7};", web.getLastEvaluatedJavascript());
    ShadowWebView.LoadDataWithBaseURL doc = Shadows.shadowOf((WebView) page.view("doc")).getLastLoadDataWithBaseURL();
    assertEquals("https://example.org/ <p>hi</p>", doc.baseUrl + " " + doc.data);

    page.eval("avm.E('web', 'update', {url: 'https://example.org/b'})");
    assertEquals("https://example.org/b", web.getLastLoadedUrl());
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
            + "  {name: 'b', url: 'b.html', pageParam: {n: 2}}, {name: 'c', data: '<b>c</b>'}]}});\n");
    DefaultPageView group = page.view("group");
    page.idle(0);
    page.eval("avm.E('group', 'invoke', {method: 'setIndex', args: {index: 1}})");
    page.idle(0);
    assertEquals(1, group.getCurrentItem());
    page.eval("avm.E('group', 'update', {index: 2})");
    page.eval("avm.E('group', 'invoke', {method: 'setIndex', args: {index: 5}})");
    page.idle(0);
    assertEquals("1 b,2 c", page.eval("changes.join()"));
    Map<String, String> loaded = new TreeMap<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      DefaultWebView frame = (DefaultWebView) group.getChildAt(i);
      ShadowWebView shadow = Shadows.shadowOf(frame);
      loaded.put(frame.getName(), shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl()
          : shadow.getLastLoadDataWithBaseURL().data);
    }
    assertEquals("{b=file://" + folder.getRoot().getAbsolutePath() + "/b.html, c=<b>c</b>}", loaded.toString());
  }
}

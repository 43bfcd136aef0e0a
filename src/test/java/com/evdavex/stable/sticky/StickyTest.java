package com.evdavex.stable.sticky;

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
public class StickyTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aStickyHeaderIsPinnedWhileItsScrollViewScrolls() throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var st = {scroll: function (e) { got.push(e.detail.scrollTop + ':' + e.detail.isFixed); }};\n"
            + "avm.E('sv', 'create', {type: 'scroll-view', props: {id: 'sv', style: 'width:300px;height:200px'}});\n"
            + "['c0', 'st', 'c1', 'c2', 'c3'].forEach(function (n) {\n"
            + "  avm.E(n, 'create', {type: n == 'st' ? 'sticky' : 'view', props: {id: n, 'offset-top': 10,\n"
            + "    style: 'width:300px;flex-shrink:0;height:' + (n == 'st' ? 40 : 100) + 'px'}});\n"
            + "  avm.E(n, 'update', {parent: 'sv'});\n"
            + "});\n"
            + "avm.E('sv', 'update', {parent: 'root-view'});\n"
            + "avm.E('st', 'addEvent', {name: 'scroll'});\n");
    NativePageInput.layout(app);
    View st = app.view("st");
    // Laid out at the top: 100 px below the scroll view's top, not pinned.
    assertEquals("100:false", events(app));
    assertEquals(1f, st.getAlpha(), 0f);
    // Scrolled past: pinned 10 px (offset-top) below the top; the view itself is hidden while a
    // copy is drawn there.
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {y: 150, animated: false}})");
    assertEquals("10:true", events(app));
    assertEquals(0f, st.getAlpha(), 0f);
    app.eval("avm.E('sv', 'invoke', {method: 'scrollTo', args: {y: 20, animated: false}})");
    assertEquals("80:false", events(app));
    assertEquals(1f, st.getAlpha(), 0f);
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }
}

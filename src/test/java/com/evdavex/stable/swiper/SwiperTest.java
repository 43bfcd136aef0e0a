package com.evdavex.stable.swiper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwiperTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 300x150 swiper "sw" (props) over three swiper-item pages p0..p2, its events bound. */
  private NativePageRun open(String props) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var sw = {change: function (e) { got.push('change:' + e.detail.current + ':' + e.detail.source); },\n"
            + "  animationfinish: function (e) { got.push('finish:' + e.detail.current); },\n"
            + "  itemclick: function (e) { got.push('click:' + e.index); }};\n"
            + "var props = {" + props + "};\n"
            + "props.id = 'sw'; props.style = 'width:300px;height:150px';\n"
            + "avm.E('sw', 'create', {type: 'swiper', props: props});\n"
            + "avm.E('sw', 'update', {parent: 'root-view'});\n"
            + "for (var i = 0; i < 3; i++) {\n"
            + "  avm.E('p' + i, 'create', {type: 'swiper-item', props: {id: 'p' + i}});\n"
            + "  avm.E('p' + i, 'update', {parent: 'sw', elements: {type: 'swiper-item', id: 'p' + i,\n"
            + "    children: [{type: 'text', id: 'name', attributes: {text: '$bind:name'}}]}});\n"
            + "  avm.E('t' + i, 'create', {type: 'text', props: {id: 't' + i, text: 'page ' + i}});\n"
            + "  avm.E('t' + i, 'update', {parent: 'p' + i});\n"
            + "}\n"
            + "Object.keys(sw).forEach(function (e) { avm.E('sw', 'addEvent', {name: e}); });\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void autoplayTurnsThePagesAtItsIntervalAndAroundWithDots() throws Exception {
    NativePageRun app = open("autoplay: true, interval: 1000, circular: true, 'indicator-dots': true");
    SwiperView2 sw = app.view("sw");
    assertEquals(3, sw.getItemCount());
    StringBuilder pages = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      app.idle(1000);
      pages.append(sw.getCurrentItem());
    }
    assertEquals("120", pages.toString());
    assertEquals("change:1:autoplay change:2:autoplay change:0:autoplay", events(app));
    // Three dots, the first (current) one dark.
    Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
    sw.draw(new Canvas(bitmap));
    int y = 150 - 15 - 3;
    assertEquals(0xff000000, bitmap.getPixel(140, y));
    assertEquals(0x4d000000, bitmap.getPixel(150, y));
    assertEquals(0x4d000000, bitmap.getPixel(160, y));
  }

  @Test
  public void aDragTurnsAPageAndItsItemsAnswerClicks() throws Exception {
    NativePageRun app = open("");
    SwiperView2 sw = app.view("sw");
    NativePageInput.drag(sw, 250, 75, -200, 0, true);
    NativePageInput.frames(app, 600);
    assertEquals(1, sw.getCurrentItem());
    assertEquals("change:1:touch finish:1", events(app));
    ((View) app.view("p1")).performClick();
    assertEquals("click:1", events(app));
  }

  @Test
  public void currentGivenAtCreateOpensThatPage() throws Exception {
    NativePageRun app = open("current: 2");
    NativePageInput.frames(app, 600);
    assertEquals(2, ((SwiperView2) app.view("sw")).getCurrentItem());
    assertEquals("", events(app));
  }

  @Test
  public void aVerticalSwiperTurnsOnAVerticalDrag() throws Exception {
    NativePageRun app = open("vertical: true");
    SwiperView2 sw = app.view("sw");
    NativePageInput.drag(sw, 150, 140, 0, -130, true);
    NativePageInput.frames(app, 600);
    assertEquals(1, sw.getCurrentItem());
  }

  @Test
  public void pagesAreBuiltFromDataWithTheFirstItemAsTemplate() throws Exception {
    NativePageRun app = open("");
    app.eval("avm.E('sw', 'invoke', {method: 'load', args: {data: [{name: 'a'}, {name: 'b'}]}})");
    SwiperView2 sw = app.view("sw");
    NativePageInput.layout(app);
    assertEquals(2, sw.getItemCount());
    assertEquals("a", ((TextView) NativePageRun.find(sw.getChildAt(0), TextView.class)).getText().toString());
    NativePageInput.drag(sw, 250, 75, -200, 0, true);
    NativePageInput.frames(app, 600);
    assertEquals("change:1:touch finish:1", events(app));
  }

  @Test
  public void aPageMovedUpByARemovalAnswersClicksWithItsNewIndex() throws Exception {
    NativePageRun app = open("");
    app.eval("avm.E('sw', 'invoke', {method: 'load', args: {data: [{name: 'a'}, {name: 'b'}, {name: 'c'}]}})");
    NativePageInput.layout(app);
    app.eval("avm.E('sw', 'invoke', {method: 'remove', args: {index: 0, count: 1}})");
    NativePageInput.layout(app);
    ViewGroup pager = (ViewGroup) ((ViewGroup) app.view("sw")).getChildAt(0);
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      if ("b".equals(NativePageRun.find(page, TextView.class).getText().toString())) {
        page.performClick();
      }
    }
    assertEquals("click:0", events(app));
  }
}

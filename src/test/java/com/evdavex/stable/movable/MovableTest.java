package com.evdavex.stable.movable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 300x300 movable-area with a 50x50 movable-view "mv" (props), its change and scale events bound. */
  private NativePageRun open(String props) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var mv = {change: function (e) { got.push(e.detail.x + ',' + e.detail.y + ':' + e.detail.source); },\n"
            + "  scale: function (e) { got.push('scale:' + e.detail.scale); }};\n"
            + "avm.E('ma', 'create', {type: 'movable-area', props: {id: 'ma', style: 'width:300px;height:300px'}});\n"
            + "avm.E('ma', 'update', {parent: 'root-view'});\n"
            + "var props = {" + props + "};\n"
            + "props.id = 'mv'; props.style = 'width:50px;height:50px';\n"
            + "avm.E('mv', 'create', {type: 'movable-view', props: props});\n"
            + "avm.E('mv', 'update', {parent: 'ma'});\n"
            + "avm.E('mv', 'addEvent', {name: 'change'});\n"
            + "avm.E('mv', 'addEvent', {name: 'scale'});\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  private static String position(View view) {
    return view.getLeft() + "," + view.getTop();
  }

  @Test
  public void aDraggedViewMovesWithinItsArea() throws Exception {
    NativePageRun app = open("direction: 'all', x: 20, y: 30");
    View mv = app.view("mv");
    View ma = app.view("ma");
    assertEquals("20,30", position(mv));
    NativePageInput.drag(ma, 40, 50, 100, 60, true);
    NativePageInput.frames(app, 300);
    assertEquals("120,90", position(mv));
    assertEquals("30,36:touch 40,42:touch 50,48:touch 60,54:touch 70,60:touch 80,66:touch 90,72:touch"
        + " 100,78:touch 110,84:touch 120,90:touch", events(app));
    // Kept inside the area: it stops at the right edge.
    NativePageInput.drag(ma, 140, 110, 300, 0, true);
    NativePageInput.frames(app, 300);
    assertEquals("250,90", position(mv));
    assertEquals("150,90:touch 180,90:touch 210,90:touch 240,90:touch 250,90:touch", events(app));
  }

  @Test
  public void aHorizontalViewMovesOnlySideways() throws Exception {
    NativePageRun app = open("direction: 'horizontal'");
    View mv = app.view("mv");
    NativePageInput.drag(app.view("ma"), 20, 20, 100, 60, true);
    NativePageInput.frames(app, 300);
    assertEquals("100,0", position(mv));
    assertTrue(events(app).toString().endsWith(" 90,0:touch 100,0:touch"));
  }

  @Test
  public void outOfBoundsSpringsBackWhenLetGo() throws Exception {
    NativePageRun app = open("direction: 'all', 'out-of-bounds': true");
    View mv = app.view("mv");
    NativePageInput.drag(app.view("ma"), 20, 20, 0, 300, false);
    assertEquals("0,300", position(mv));
    assertTrue(events(app).toString().endsWith(" 0,240:touch 0,270:touch-out-of-bounds 0,300:touch-out-of-bounds"));
    NativePageInput.drag(app.view("ma"), 20, 320, 0, 0, true);
    NativePageInput.frames(app, 1000);
    assertEquals("0,250", position(mv));
    assertTrue(events(app).toString().endsWith(" 0,250:out-of-bounds"));
  }

  @Test
  public void aTouchmoveListenerGetsTheTouchPoints() throws Exception {
    NativePageRun app = open("direction: 'all'");
    app.eval("mv.touchmove = function (e) { got.push('move:' + e.detail.pageX); };\n"
        + "avm.E('mv', 'addEvent', {name: 'touchmove'});");
    events(app);
    NativePageInput.drag(app.view("ma"), 20, 20, 30, 0, true);
    NativePageInput.frames(app, 300);
    assertTrue(events(app).toString().startsWith("move:"));
  }

  @Test
  public void scaleValueScalesWithinItsLimits() throws Exception {
    NativePageRun app = open("direction: 'all', scale: true, 'scale-max': 3");
    View mv = app.view("mv");
    app.eval("avm.E('mv', 'update', {'scale-value': 2})");
    NativePageInput.frames(app, 600);
    assertEquals(100, mv.getWidth());
    assertEquals("scale:2", events(app));
    app.eval("avm.E('mv', 'update', {'scale-value': 5})");
    NativePageInput.frames(app, 600);
    assertEquals(150, mv.getWidth());
    assertEquals("scale:3", events(app));
  }
}

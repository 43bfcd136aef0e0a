package com.evdavex.stable.slider;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderProgressTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static int level(ProgressBar bar) {
    return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel();
  }

  @Test
  public void sliderRangeStepsColoursAndEventsAndProgressPercent() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "function add(id, type, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "}\n"
            + "add('vol', 'slider', {min: 10, max: 50, step: 5, value: 30, 'block-color': '#ff0000', style: 'width:100px'});\n"
            + "var vol = {change: function (e) { got.push('change ' + e.detail.value); },\n"
            + "  changing: function (e) { got.push('changing ' + e.detail.value); }};\n"
            + "avm.E('vol', 'addEvent', {name: 'change'});\n"
            + "avm.E('vol', 'addEvent', {name: 'changing'});\n"
            + "add('still', 'progress', {percent: 40});\n"
            + "add('busy', 'progress', {percent: 40, active: true});\n");
    page.idle(0);
    SliderView vol = page.view("vol");
    assertEquals(8, vol.getMax());
    assertEquals(4, vol.getProgress());
    assertEquals(0xffff0000, ((GradientDrawable) vol.getThumb()).getColor().getDefaultColor());
    page.eval("avm.E('vol', 'invoke', {method: 'stepUp', args: 2})");
    assertEquals("40", page.eval("'' + avm.E('vol', 'invoke', {method: 'getValue'})"));

    long now = SystemClock.uptimeMillis();
    vol.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
    vol.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, vol.getWidth(), 5, 0));
    vol.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, vol.getWidth(), 5, 0));
    page.idle(0);
    assertEquals("changing 10,changing 50,change 50", page.eval("got.join()"));

    ProgressBar still = page.view("still");
    ProgressBar busy = page.view("busy");
    assertEquals(4000, level(still));
    page.eval("avm.E('still', 'update', {percent: 80}); avm.E('busy', 'update', {percent: 150})");
    assertEquals(8000, level(still));
    assertEquals(100, busy.getProgress());
    assertEquals(true, level(busy) < 10000);
    page.idle(1000);
    assertEquals(10000, level(busy));
  }
}

package com.evdavex.stable.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void animatesOpacityAndTransformThenReportsCompletion() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var done = [];\n"
            + "['box', 'back', 'stop'].forEach(function (n) {\n"
            + "  avm.E(n, 'create', {type: 'view', props: {id: n, style: 'width:20px;height:20px'}});\n"
            + "  avm.E(n, 'update', {parent: 'root'});\n"
            + "  this[n + 'Anim'] = {complete: function () { done.push(n); }};\n"
            + "}, this);\n"
            + "avm.E('boxAnim', 'create', {type: 'animation', props: {target: 'box', duration: 100, delay: 50,\n"
            + "  easing: 'linear', properties: {opacity: 0.5, transform: {translateX: 10, scaleX: 2, rotate: Math.PI}}}});\n"
            + "avm.E('backAnim', 'create', {type: 'animation', props: {target: 'back', duration: 100, repeat: 1,\n"
            + "  reverse: true, properties: {opacity: 0}}});\n"
            + "avm.E('stopAnim', 'create', {type: 'animation', props: {target: 'stop', duration: 100,\n"
            + "  easing: 'linear', properties: {opacity: 0}}});\n"
            + "['boxAnim', 'backAnim', 'stopAnim'].forEach(function (n) {\n"
            + "  avm.E(n, 'addEvent', {name: 'complete'});\n"
            + "});\n");
    View box = page.view("box");
    View back = page.view("back");
    View stop = page.view("stop");
    // frames every 10 ms, the clock moved on by the test alone
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
    page.eval("['boxAnim', 'backAnim', 'stopAnim'].forEach(function (n) { avm.E(n, 'invoke', {method: 'start'}); })");
    float stoppedAt = 1f;
    float backLowest = 1f;
    boolean delayed = false;
    List<Float> boxSteps = new ArrayList<>();
    for (int i = 0; i < 40; i++) {
      page.idle(10);
      delayed |= box.getAlpha() == 1f && stop.getAlpha() < 1f;
      if (stoppedAt == 1f && stop.getAlpha() < 0.9f) {
        page.eval("avm.E('stopAnim', 'invoke', {method: 'cancel'})");
        stoppedAt = stop.getAlpha();
      }
      if (box.getAlpha() < 1f && box.getAlpha() > 0.5f) {
        boxSteps.add(box.getAlpha());
      }
      backLowest = Math.min(backLowest, back.getAlpha());
    }
    assertTrue(delayed && boxSteps.size() > 5);
    for (int i = 1; i < boxSteps.size(); i++) {
      assertEquals("linear " + boxSteps, 0.05f, boxSteps.get(i - 1) - boxSteps.get(i), 0.001f);
    }
    assertEquals(0.5f, box.getAlpha(), 0.001f);
    assertEquals(10f, box.getTranslationX(), 0.001f);
    assertEquals(2f, box.getScaleX(), 0.001f);
    assertEquals(180f, box.getRotation(), 0.001f);
    assertEquals(0f, backLowest, 0.05f);
    assertEquals(1f, back.getAlpha(), 0.001f);
    assertEquals(stoppedAt, stop.getAlpha(), 0.001f);
    assertEquals("stop,box,back", page.eval("done.join()"));
  }
}

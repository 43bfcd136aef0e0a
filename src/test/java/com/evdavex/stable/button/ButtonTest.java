package com.evdavex.stable.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, 2, 0));
  }

  @Test
  public void buttonTextStatesAndLabelsThatForwardTheirTap() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var taps = 0;\n"
            + "function add(id, type, parent, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: parent});\n"
            + "}\n"
            + "avm.E('css', 'create', {type: 'style', props: {text: '.btn:active { color: #ff0000 } .btn:disabled { color: #999999 }'}});\n"
            + "add('go', 'button', 'root-view', {text: 'Go', 'class': 'btn', style: 'color:#000000'});\n"
            + "var go = {$bindclick: function () { taps++; }};\n"
            + "avm.E('go', 'addEvent', {name: '$bindclick'});\n"
            + "add('agree', 'checkbox', 'root-view', {});\n"
            + "add('forAgree', 'label', 'root-view', {'for': 'agree'});\n"
            + "add('wrap', 'label', 'root-view', {});\n"
            + "add('inner', 'checkbox', 'wrap', {});\n"
            + "add('send', 'button', 'root-view', {type: 'submit', text: 'Send'});\n");
    assertEquals("Send", ((Button) page.view("send")).getText().toString());
    Button go = page.view("go");
    assertEquals("Go", go.getText().toString());
    touch(go, MotionEvent.ACTION_DOWN);
    assertEquals(0xffff0000, go.getCurrentTextColor());
    touch(go, MotionEvent.ACTION_UP);
    page.idle(0);
    assertEquals(0xff000000, go.getCurrentTextColor());
    assertEquals(1, page.eval("taps"));

    page.eval("avm.E('go', 'update', {disabled: true})");
    assertFalse(go.isEnabled());
    assertEquals(0xff999999, go.getCurrentTextColor());
    touch(go, MotionEvent.ACTION_DOWN);
    touch(go, MotionEvent.ACTION_UP);
    page.idle(0);
    assertEquals(1, page.eval("taps"));

    View forAgree = page.view("forAgree");
    CompoundButton agree = page.view("agree");
    assertTrue(forAgree.isSoundEffectsEnabled());
    forAgree.performClick();
    assertTrue(agree.isChecked());
    assertTrue(agree.isSoundEffectsEnabled());
    ((View) page.view("wrap")).performClick();
    assertTrue(((CompoundButton) page.view("inner")).isChecked());
  }
}

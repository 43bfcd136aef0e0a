package com.evdavex.stable.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A tap on the window's backdrop, below and right of the content. */
  private static void tapOutside(Dialog dialog) {
    long now = SystemClock.uptimeMillis();
    dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
    dialog.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 300, 400, 0));
  }

  @Test
  public void showModalWithBackdropCloseWithValueAndCancelByOutsideTap() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var dlg = {\n"
            + "  cancel: function () { got.push('cancel'); },\n"
            + "  close: function () { got.push('close ' + avm.E('dlg', 'read', {name: 'returnValue'})); }\n"
            + "};\n"
            + "avm.E('css', 'create', {type: 'style', props: {text: 'dialog::backdrop { background-color: rgba(0, 0, 0, 0.2) }'}});\n"
            + "avm.E('dlg', 'create', {type: 'dialog', props: {id: 'dlg'}});\n"
            + "avm.E('msg', 'create', {type: 'text', props: {id: 'msg', text: 'Sure?', style: 'width:100px;height:20px'}});\n"
            + "avm.E('msg', 'update', {parent: 'dlg'});\n"
            + "avm.E('dlg', 'update', {parent: 'root'});\n"
            + "avm.E('dlg', 'addEvent', {name: 'cancel'});\n"
            + "avm.E('dlg', 'addEvent', {name: 'close'});\n"
            + "function call(method, args) { avm.E('dlg', 'invoke', {method: method, args: args}); }\n");
    assertEquals(1, page.root.getChildCount());
    page.eval("call('showModal')");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertSame(dialog.getWindow().getDecorView(), page.view("msg").getRootView());
    assertEquals(0.2f, dialog.getWindow().getAttributes().dimAmount, 0.01f);

    page.eval("call('close', 'yes')");
    page.idle(0);
    assertFalse(dialog.isShowing());
    page.eval("call('show')");
    assertEquals(0f, dialog.getWindow().getAttributes().dimAmount, 0.01f);
    page.eval("call('close')");
    page.idle(0);
    assertEquals("close yes,close ", page.eval("got.join()"));

    page.eval("got = []; call('showModal')");
    page.idle(100);
    tapOutside(dialog);
    page.idle(0);
    assertFalse(dialog.isShowing());
    page.eval("avm.E('dlg', 'update', {cancelable: false}); call('showModal')");
    tapOutside(dialog);
    assertTrue(dialog.isShowing());
    assertEquals("cancel", page.eval("got.join()"));
  }
}

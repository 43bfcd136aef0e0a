package com.evdavex.stable.picker;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private NativePageRun page;

  /** Taps the picker and returns its sheet. */
  private PickerView open(String id) {
    ((View) page.view(id)).performClick();
    page.idle(0);
    Dialog dialog = ShadowDialog.getLatestDialog();
    PickerView sheet = NativePageRun.find(dialog.getWindow().getDecorView(), PickerView.class);
    size(sheet.getGroup());
    ((PickerDialog) dialog).updateLayout();
    page.idle(0);
    return sheet;
  }

  /** The host's fonts have no height here: rows get one, so that a drag turns a column. */
  private void size(PickerGroup group) {
    for (int i = 0; i < group.getColumnCount(); i++) {
      group.getColumn(i).itemHeight = 10;
      group.getColumn(i).requestLayout();
    }
    page.idle(0);
  }

  /** Drags a column by whole rows, as a finger does, and waits for it to settle. */
  private void turn(PickerColumn column, int rows) throws InterruptedException {
    float row = column.getHeight() / 5f;
    float y = column.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    column.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
    column.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 5, y - rows * row / 2, 0));
    column.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 5, y - rows * row, 0));
    column.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 5, y - rows * row, 0));
    // the column settles on a row on a timer thread, then selects it on the main thread
    for (int i = 0; i < 500 && column.scrollOffset != 0; i++) {
      Thread.sleep(5);
      page.idle(10);
    }
    page.idle(0);
  }

  private static void confirm(PickerView sheet) {
    ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
  }

  @Test
  public void selectorsLinkedColumnsDateAndTimeReportThePickedItems() throws Exception {
    page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var kinds = {fruit: ['apple', 'pear'], veg: ['kale', 'leek', 'okra']};\n"
            + "function picker(id, props) {\n"
            + "  props.id = id;\n"
            + "  this[id] = {\n"
            + "    change: function (e) { got.push(id + ' ' + JSON.stringify(e.detail.value)); },\n"
            + "    cancel: function () { got.push(id + ' cancel'); },\n"
            + "    columnchange: function (e) {\n"
            + "      got.push(id + ' column ' + e.detail.column + ' ' + e.detail.value);\n"
            + "      var kind = ['fruit', 'veg'][e.detail.value];\n"
            + "      if (e.detail.column == 0) avm.E(id, 'update', {range: [['fruit', 'veg'], kinds[kind]]});\n"
            + "    }\n"
            + "  };\n"
            + "  avm.E(id, 'create', {type: 'picker', props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "  Object.keys(this[id]).forEach(function (e) { avm.E(id, 'addEvent', {name: e}); });\n"
            + "}\n"
            + "picker('one', {range: ['a', 'b', 'c'], value: 0});\n"
            + "picker('two', {mode: 'multiSelector', range: [['fruit', 'veg'], kinds.fruit], value: [0, 1]});\n"
            + "picker('day', {mode: 'date', start: '2020-01-01', end: '2030-12-31', value: '2024-02-10'});\n"
            + "picker('at', {mode: 'time', value: '09:30'});\n");
    PickerView sheet = open("one");
    turn(sheet.getGroup().getColumn(0), 2);
    confirm(sheet);

    sheet = open("two");
    PickerGroup group = sheet.getGroup();
    assertEquals(1, group.getColumn(1).getSelectedIndex());
    turn(group.getColumn(0), 1);
    assertEquals("kale", group.getColumn(1).getItemText(0));
    turn(group.getColumn(1), 2);
    confirm(sheet);

    sheet = open("day");
    group = sheet.getGroup();
    assertEquals("4 1 9", group.getColumn(0).getSelectedIndex() + " " + group.getColumn(1).getSelectedIndex()
        + " " + group.getColumn(2).getSelectedIndex());
    turn(group.getColumn(2), 1);
    confirm(sheet);
    open("at").close();
    page.idle(0);
    assertEquals("one 2\ntwo column 0 1\ntwo column 1 2\ntwo [1,2]\nday \"2024-02-11\"\nat cancel",
        page.eval("got.join('\\n')"));
  }
}

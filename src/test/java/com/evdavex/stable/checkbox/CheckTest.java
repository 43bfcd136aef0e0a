package com.evdavex.stable.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void checkedStatesGroupsAndTheChangeEvents() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "avm.E('css', 'create', {type: 'style', props: {text: '.c:checked {opacity: .5}'}});\n"
            + "var got = [];\n"
            + "function add(id, type, parent, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: parent});\n"
            + "}\n"
            + "function listen(id) {\n"
            + "  this[id] = {change: function (e) { got.push(id + ' ' + JSON.stringify(e.detail.value)); }};\n"
            + "  avm.E(id, 'addEvent', {name: 'change'});\n"
            + "}\n"
            + "add('fruits', 'checkbox-group', 'root-view', {});\n"
            + "add('apple', 'checkbox', 'fruits', {value: 'apple'});\n"
            + "add('pear', 'checkbox', 'fruits', {value: 'pear', checked: true});\n"
            + "add('size', 'radio-group', 'root-view', {});\n"
            + "['s', 'm', 'l'].forEach(function (v) { add(v, 'radio', 'size', {value: v}); });\n"
            + "add('agree', 'checkbox', 'root-view', {class: 'c'});\n"
            + "['fruits', 'size', 'agree'].forEach(listen, this);\n");
    CompoundButton apple = page.view("apple");
    CompoundButton pear = page.view("pear");
    assertTrue(pear.isChecked());
    apple.performClick();
    pear.performClick();
    CompoundButton m = page.view("m");
    CompoundButton l = page.view("l");
    m.performClick();
    l.performClick();
    assertFalse(m.isChecked());
    page.eval("avm.E('m', 'update', {checked: true})");
    assertFalse(l.isChecked());
    CompoundButton agree = page.view("agree");
    agree.performClick();
    assertEquals(0.5f, agree.getAlpha(), 0.001f);
    page.idle(0);
    assertEquals("fruits [\"apple\",\"pear\"],fruits [\"apple\"],agree true,size \"m\",size \"l\",size \"m\"",
        page.eval("got.join()"));
    assertEquals(true, page.eval("avm.E('agree', 'read', {name: 'checked'})"));
    page.eval("avm.E('agree', 'update', {checked: false})");
    assertEquals(1f, agree.getAlpha(), 0.001f);
  }
}

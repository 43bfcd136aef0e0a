package com.evdavex.stable.form;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void submitGathersEveryNamedFieldAndResetClearsThem() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "function add(id, type, parent, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: parent});\n"
            + "}\n"
            + "var f = {submit: function (e) {\n"
            + "    var v = e.detail.value;\n"
            + "    got.push(Object.keys(v).sort().map(function (k) { return k + '=' + v[k]; }).join(' '));\n"
            + "  },\n"
            + "  reset: function () { got.push('reset'); }};\n"
            + "add('f', 'form', 'root-view', {});\n"
            + "avm.E('f', 'addEvent', {name: 'submit'});\n"
            + "avm.E('f', 'addEvent', {name: 'reset'});\n"
            + "add('user', 'input', 'f', {name: 'user', value: 'ann'});\n"
            + "add('box', 'view', 'f', {});\n"
            + "add('note', 'textarea', 'box', {name: 'note', value: 'hi'});\n"
            + "add('fruits', 'checkbox-group', 'box', {name: 'fruits'});\n"
            + "add('apple', 'checkbox', 'fruits', {value: 'apple', checked: true});\n"
            + "add('size', 'radio-group', 'f', {name: 'size'});\n"
            + "add('m', 'radio', 'size', {value: 'm', checked: true});\n"
            + "add('anon', 'input', 'f', {value: 'not sent'});\n"
            + "add('send', 'button', 'f', {type: 'submit', text: 'Send'});\n"
            + "add('clear', 'button', 'f', {type: 'reset', text: 'Clear'});\n");
    ((View) page.view("send")).performClick();
    ((View) page.view("clear")).performClick();
    page.idle(0);
    assertEquals("fruits=apple note=hi size=m user=ann,reset",
        page.eval("got.join()"));
    assertEquals("", ((TextView) page.view("user")).getText().toString());
    assertEquals("", ((TextView) page.view("note")).getText().toString());
    assertEquals(false, ((CompoundButton) page.view("apple")).isChecked());
    assertEquals(false, ((CompoundButton) page.view("m")).isChecked());
    ((View) page.view("send")).performClick();
    assertEquals("note= user=", page.eval("got[2]"));
  }
}

package com.evdavex.stable.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.textarea.TextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void inputAndTextareaAttributesEventsAndAutoHeight() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "function field(id, type, props, events) {\n"
            + "  props.id = id;\n"
            + "  this[id] = {};\n"
            + "  events.forEach(function (e) {\n"
            + "    this[id][e] = function (d) {\n"
            + "      got.push(id + ' ' + e + ' ' + JSON.stringify(d.detail));\n"
            + "      if (e == 'input' && d.detail.value == 'abc') return d.detail.value.toUpperCase();\n"
            + "    };\n"
            + "  }, this);\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "  events.forEach(function (e) { avm.E(id, 'addEvent', {name: e}); });\n"
            + "}\n"
            + "field('name', 'input', {value: 'Ann', placeholder: 'Your name', maxlength: 5, 'confirm-type': 'done'},\n"
            + "  ['input', 'focus', 'blur', 'confirm']);\n"
            + "field('pin', 'input', {type: 'password'}, []);\n"
            + "field('age', 'input', {'keyboard-type': 'number', placeholder: 'Age', 'placeholder-style': 'font-size:;color:#0000ff'}, []);\n"
            + "field('note', 'textarea', {style: 'width:100px'}, ['linechange']);\n"
            + "avm.E('note', 'update', {'auto-height': true});\n");
    InputView name = page.view("name");
    assertEquals("Ann Your name", name.getText() + " " + name.getHint());
    name.setText("abcdefgh");
    assertEquals("abcde", name.getText().toString());
    name.setText("abc");
    assertEquals("ABC", name.getText().toString());
    page.eval("avm.E('name', 'update', {'selection-start': 1, 'selection-end': 2})");
    assertEquals(1, name.getSelectionStart());
    assertEquals(2, name.getSelectionEnd());
    page.eval("avm.E('name', 'invoke', {method: 'focus'})");
    assertTrue(name.hasFocus());
    page.eval("avm.E('name', 'invoke', {method: 'blur'})");
    assertFalse(name.hasFocus());
    page.eval("avm.E('name', 'invoke', {method: 'focus'})");
    name.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertFalse(name.hasFocus());
    page.eval("avm.E('name', 'invoke', {method: 'focus'})");
    assertEquals("name input {\"value\":\"abcde\"}\nname input {\"value\":\"abc\"}\nname focus {\"value\":\"ABC\"}\n"
        + "name blur {\"value\":\"ABC\"}\nname focus {\"value\":\"ABC\"}\nname confirm {\"value\":\"ABC\"}\n"
        + "name blur {\"value\":\"ABC\"}\nname focus {\"value\":\"ABC\"}",
        page.eval("got.join('\\n')"));

    InputView pin = page.view("pin");
    assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
    InputView age = page.view("age");
    assertEquals(InputType.TYPE_CLASS_NUMBER, age.getInputType() & InputType.TYPE_MASK_CLASS);
    assertEquals("Age", age.getHint().toString());

    TextArea note = page.view("note");
    page.idle(0);
    int height = note.getHeight();
    note.setText("one\ntwo\nthree");
    page.idle(0);
    assertTrue(note.getHeight() > height);
    assertEquals("9 3 true", page.eval("var l = JSON.parse(got[8].substring('note linechange '.length));\n"
        + "got.length + ' ' + l.lineCount + ' ' + (l.height == l.lineCount * l.lineHeight)"));
  }
}

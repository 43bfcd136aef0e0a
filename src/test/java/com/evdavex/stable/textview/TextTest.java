package com.evdavex.stable.textview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.text2.TextNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static final String LONG = "one two three four five six seven eight nine ten eleven twelve";

  @Test
  public void textStylesAndTheDefaultsOfParagraphsAndHeadings() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "function add(id, type, props) {\n"
            + "  props.id = id;\n"
            + "  avm.E(id, 'create', {type: type, props: props});\n"
            + "  avm.E(id, 'update', {parent: 'root-view'});\n"
            + "}\n"
            + "add('styled', 'text', {text: 'Styled', style: 'font-size:20px;font-weight:bold;color:#ff0000;"
            + "line-height:30px;text-align:center;letter-spacing:2px;text-decoration:underline'});\n"
            + "add('clipped', 'text', {text: '" + LONG + "', style: 'max-lines:2;text-overflow:ellipsis;width:100px'});\n"
            + "add('nowrap', 'text', {text: '" + LONG + "', style: 'white-space:nowrap;width:100px'});\n"
            + "add('light', 'text-light', {text: 'Light', style: 'font-size:18px;color:#00ff00;text-shadow:2px 3px;"
            + "text-decoration:line-through', placeholder: 'Light', 'placeholder-style': 'font-size:;color:#0000ff'});\n"
            + "['p', 'h1', 'h2', 'h3', 'h4', 'h5', 'h6'].forEach(function (h) { add(h, h, {text: h}); });\n"
            + "add('plain', 'text-light', {text: 'Plain'});\n");
    page.idle(0);
    TextView styled = page.view("styled");
    assertEquals(20f, styled.getTextSize(), 0.01f);
    assertEquals(Typeface.BOLD, styled.getTypeface().getStyle());
    assertEquals(0xffff0000, styled.getCurrentTextColor());
    assertEquals(30, styled.getLineHeight());
    assertEquals(Gravity.CENTER_HORIZONTAL, styled.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    assertEquals(0.1f, styled.getLetterSpacing(), 0.001f);
    TextView clipped = page.view("clipped");
    // a decoration keeps the other paint flags
    assertEquals(clipped.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG, styled.getPaintFlags());
    assertEquals(2, clipped.getMaxLines());
    assertEquals(TextUtils.TruncateAt.END, clipped.getEllipsize());
    TextView nowrap = page.view("nowrap");
    assertEquals(1, nowrap.getMaxLines());
    assertEquals(null, nowrap.getEllipsize());
    TextNode light = page.view("light");
    assertEquals("Light 18.0 ff00ff00", light.getText() + " " + light.getTextSize() + " "
        + Integer.toHexString(light.getCurrentTextColor()));
    assertEquals("2.0 3.0", shadowOf(light.getPaint()).getShadowDx() + " " + shadowOf(light.getPaint()).getShadowDy());
    TextNode plain = page.view("plain");
    assertEquals(plain.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG, light.getPaint().getFlags());

    float[] sizes = {32, 24, 18.72f, 16, 13.28f, 10.72f};
    for (int i = 0; i < 6; i++) {
      TextView heading = page.view("h" + (i + 1));
      assertEquals(sizes[i], heading.getTextSize(), 0.01f);
      assertEquals(Typeface.BOLD, heading.getTypeface().getStyle());
    }
    TextView p = page.view("p");
    TextView h1 = page.view("h1");
    assertEquals(16, p.getTop() - light.getBottom());
    assertEquals(16 + 21, h1.getTop() - p.getBottom());

    page.eval("avm.E('top', 'create', {type: 'text', props: {id: 'top', text: 'Top'}});"
        + "avm.E('top', 'update', {parent: 'root'});");
    page.idle(0);
    assertEquals(page.root.getChildAt(0).getBottom(), ((TextView) page.view("top")).getTop());
  }
}

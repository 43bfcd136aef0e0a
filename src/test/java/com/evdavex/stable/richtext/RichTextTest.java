package com.evdavex.stable.richtext;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void htmlNodesWithALinkThatCallsThePageAndAnInlineImage() throws Exception {
    File dot = folder.newFile("dot.png");
    try (FileOutputStream out = new FileOutputStream(dot)) {
      Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var rt = {interact: function (e) { got.push(e.detail.url); }};\n"
            + "avm.E('rt', 'create', {type: 'rich-text', props: {id: 'rt', nodes: '<p>Hello <b>bold</b> "
            + "<a href=\"https://example.org/x\">link</a> <img src=\"file://" + dot + "\" width=\"10\" height=\"20\"></p>'}});\n"
            + "avm.E('rt', 'update', {parent: 'root-view'});\n"
            + "avm.E('rt', 'addEvent', {name: 'interact'});\n");
    RichTextView view = page.view("rt");
    for (int i = 0; i < 50 && !(view.getText() instanceof Spanned); i++) {
      page.idle(20);
    }
    Spanned text = (Spanned) view.getText();
    assertEquals("Hello bold link \uFFFC", text.toString());
    StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
    assertEquals("bold " + Typeface.BOLD, text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)) + " " + bold.getStyle());
    ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[0];
    assertEquals(10, image.getDrawable().getBounds().width());
    assertEquals(20, image.getDrawable().getBounds().height());
    assertEquals(4, ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getWidth());

    ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
    assertEquals("link", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
    link.onClick(view);
    assertEquals("https://example.org/x", page.eval("got.join()"));

    // nodes given once the view is attached, before its first layout
    page.eval("avm.E('late', 'create', {type: 'rich-text', props: {id: 'late'}});\n"
        + "avm.E('late', 'update', {parent: 'root-view'});\n"
        + "avm.E('late', 'update', {nodes: '<p>Late</p>'});\n");
    RichTextView late = page.view("late");
    for (int i = 0; i < 50 && !(late.getText() instanceof Spanned); i++) {
      page.idle(20);
    }
    assertEquals("Late", late.getText().toString().trim());
  }
}

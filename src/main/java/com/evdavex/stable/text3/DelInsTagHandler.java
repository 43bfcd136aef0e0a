/*
 * Turns <del> and <ins> tags, in any letter case, into strikethrough and underline spans, as an
 * Html.TagHandler. An opening tag leaves a zero-width marker span at the end of the output. The
 * closing tag finds the last span of that class and removes it; if text was added since, it spans
 * a new instance over that text. Other tags are ignored.
 */
package com.evdavex.stable.text3;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import org.xml.sax.XMLReader;

public class DelInsTagHandler implements Html.TagHandler {

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    // Both checks run for every tag, and each builds its span object even when the tag does not
    // match.
    applySpan("del", tag, opening, output, new StrikethroughSpan());
    applySpan("ins", tag, opening, output, new UnderlineSpan());
  }

  private void applySpan(String tag, String tagName, boolean opening, Editable output, Object span) {
    if (!tagName.equalsIgnoreCase(tag)) return;
    if (opening) {
      insertSpanAtEnd(output, span);
    }
    else {
      extendSpanToEnd(output, span);
    }
  }

  private static Object findLastSpan(Spanned text, Class<?> kind) {
    Object[] objs = text.getSpans(0, text.length(), kind);
    return objs.length > 0 ? objs[objs.length - 1] : null;
  }

  private static void insertSpanAtEnd(Editable output, Object span) {
    // With both ends marked, text appended later goes after the marker, so its start stays where
    // the tag opened.
    output.setSpan(span, output.length(), output.length(), Spanned.SPAN_MARK_MARK);
  }

  private static void extendSpanToEnd(Editable output, Object span) {
    Spanned text = (Spanned) output;
    Object obj = findLastSpan(text, span.getClass());
    // The marker's start is read before removal; a closing tag with no text since the opening
    // (start equals length) adds no span.
    int where = output.getSpanStart(obj);

    output.removeSpan(obj);

    int len = output.length();
    if (where != len) {
      output.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
}

/*
 * Sets a fixed line height and first-line and other-line leading margins in one paragraph span.
 * chooseHeight spreads the difference between lineHeight and the font height evenly above and
 * below each line; -1 leaves the metrics alone. getLeadingMargin returns the first-line or
 * other-line indent set by setMargins, and nothing is drawn in the margin.
 */
package com.evdavex.stable.text3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;

/**
 * 可指定margin、固定line-height的规范
 */
public class MarginHeightSpan implements LineHeightSpan, LeadingMarginSpan {
  private int lineHeight;
  private int firstMargin;
  private int restMargin;

  public MarginHeightSpan() {
    lineHeight = -1;
  }

  public void setLineHeight(int lineHeight) {
    this.lineHeight = lineHeight;
  }

  public int getFirstMargin() {
    return firstMargin;
  }

  @Override
  public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
    if (lineHeight != -1) {
      int originHeight = fm.descent - fm.ascent;
      // Metrics with no height give nothing to scale from and are left alone.
      if (originHeight <= 0) {
        return;
      }

      // Half the difference goes on each side; e.g. lineHeight 40 with ascent -20 and descent 5
      // (height 25) gives 7, so ascent -27 and descent 12 yield 39, since integer halving drops an
      // odd pixel. A smaller lineHeight gives a negative value and tightens the line.
      int ratio = (lineHeight - originHeight) / 2;

      fm.top = fm.top - ratio;
      fm.bottom = fm.bottom + ratio;
      fm.ascent = fm.ascent - ratio;
      fm.descent = fm.descent + ratio;
    }
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return first ? firstMargin : restMargin;
  }

  @Override
  public void drawLeadingMargin(
      Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
      CharSequence text, int start, int end, boolean first, Layout layout) {
  }

  public int getLineHeight() {
    return lineHeight;
  }

  /**
   * 设置首行与其余行的缩进
   * @param first 首行缩进
   * @param rest 其余行缩进
   */
  public void setMargins(int first, int rest) {
    firstMargin = first;
    restMargin = rest;
  }
}

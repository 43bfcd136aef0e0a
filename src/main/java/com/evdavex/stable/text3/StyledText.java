/*
 * Holds text plus an optional absolute size and foreground color. build applies each style that is
 * set over the whole text in a new SpannableString. Setting a size or color replaces the earlier
 * span object, and null text builds an empty string.
 */
package com.evdavex.stable.text3;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StyledText {
  private CharSequence text;
  private AbsoluteSizeSpan sizeSpan;
  private ForegroundColorSpan colorSpan;

  public StyledText(CharSequence text){
    this.text = text;
  }

  public void setText(CharSequence text) {
    this.text = text;
  }

  public void setTextSize(int size) {
    // true makes the size device-independent pixels.
    sizeSpan = new AbsoluteSizeSpan(size, true);
  }

  public void setTextColor(int color) {
    colorSpan = new ForegroundColorSpan(color);
  }

  public SpannableString build() {
    SpannableString string = new SpannableString(text != null ? text : "");
    if (sizeSpan != null) {
      // Spans run from 0 to the text length, exclusive at both ends, so text inserted at either
      // edge takes neither style.
      string.setSpan(sizeSpan, 0, text != null ? text.length() : 0,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (colorSpan != null) {
      string.setSpan(colorSpan, 0, text != null ? text.length() : 0,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return string;
  }
}

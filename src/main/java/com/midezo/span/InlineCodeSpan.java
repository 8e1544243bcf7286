package com.midezo.span;

import android.text.style.BackgroundColorSpan;

/** Code inside a line: the given background colour. */
public class InlineCodeSpan extends BackgroundColorSpan {

  public InlineCodeSpan(int color) {
    super(color);
  }
}

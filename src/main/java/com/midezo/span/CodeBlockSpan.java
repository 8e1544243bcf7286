package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/** One line of a fenced code block: paints the line's background across the whole width. */
public class CodeBlockSpan implements LineBackgroundSpan {

  private final int backgroundColor;

  public CodeBlockSpan(int backgroundColor, String language, boolean isFirstLine,
      boolean isLastLine, String lineText) {
    this.backgroundColor = backgroundColor;
  }

  @Override
  public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline,
      int bottom, CharSequence text, int start, int end, int lineNumber) {
    int color = p.getColor();
    p.setColor(backgroundColor);
    c.drawRect(left, top, right, bottom, p);
    p.setColor(color);
  }
}

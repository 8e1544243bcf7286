/*
 * Shifts a BaseQuoteSpan right by 20 pixels per nesting step, in both its drawing and its reported
 * margin, and returns its own stored colour.
 */
package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

public class NestedQuoteSpan extends BaseQuoteSpan {

  private int color;
  private int spacing;

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
      int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    // The offset is (level + 1) * 20, e.g. level 1 moves the drawing 40 pixels; getLeadingMargin
    // adds the same amount so the text clears it.
    super.drawLeadingMargin(c, p, x + (level + 1) * 20, dir, top, baseline, bottom, text, start, end,
        first, layout);
  }

  public NestedQuoteSpan(int gapWidth, int color, int level, int spacing) {
    super(gapWidth, color);
    this.level = level;
    this.color = color;
    this.spacing = spacing;
  }

  @Override
  public int getColor() {
    return color;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return super.getLeadingMargin(first) + (level + 1) * 20;
  }
}

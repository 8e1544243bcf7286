/*
 * Quote span whose margin is a fixed 4 px stripe plus gapWidth. It paints only the stripe, in the
 * span's colour, from x toward dir, and then restores the paint's style and colour.
 */
package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.QuoteSpan;

/** A quote stripe with a gap of gapWidth px after it. */
public class BaseQuoteSpan extends QuoteSpan {

  private static final int STRIPE_WIDTH = 4;

  private final int gapWidth;
  protected int level;

  public BaseQuoteSpan(int gapWidth, int color) {
    super(color);
    this.gapWidth = gapWidth;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    // For example, a gapWidth of 8 gives every line a 12 px margin.
    return STRIPE_WIDTH + gapWidth;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
      int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    Paint.Style style = p.getStyle();
    int color = p.getColor();
    p.setStyle(Paint.Style.FILL);
    p.setColor(getColor());
    c.drawRect(x, top, x + dir * STRIPE_WIDTH, bottom, p);
    p.setStyle(style);
    p.setColor(color);
  }
}

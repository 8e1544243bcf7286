/*
 * Leading margin that draws one bar for each quote level and reserves 16 px per level.
 */
package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/** One vertical bar per quote level in front of the line. */
public class QuoteBarSpan implements LeadingMarginSpan {

  private static final int BAR_WIDTH = 4;
  private static final int STEP = 16;

  private final int color;
  private final int levels;

  public QuoteBarSpan(int color, int levels) {
    this.color = color;
    this.levels = levels;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return levels * STEP;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
      int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    Paint.Style style = p.getStyle();
    int oldColor = p.getColor();
    p.setStyle(Paint.Style.FILL);
    p.setColor(color);
    for (int i = 0; i < levels; i++) {
      // With levels 3 and dir 1, the 4 px bars start at x, x+16 and x+32 within a 48 px margin;
      // with dir -1 they step leftward.
      int left = x + dir * i * STEP;
      c.drawRect(left, top, left + dir * BAR_WIDTH, bottom, p);
    }
    // The paint is shared with text drawing, so its style and colour are put back.
    p.setStyle(style);
    p.setColor(oldColor);
  }
}

/*
 * Line background that paints a horizontal band of the given colour and thickness, centred
 * vertically, from the left to the right edge.
 */
package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/** A horizontal rule across the line, thickness px high, in its middle. */
public class RuleLineSpan implements LineBackgroundSpan {

  private final int color;
  private final int thickness;

  public RuleLineSpan(int color, int thickness) {
    this.color = color;
    this.thickness = thickness;
  }

  @Override
  public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline,
      int bottom, CharSequence text, int start, int end, int lineNumber) {
    int oldColor = p.getColor();
    p.setColor(color);
    float middle = (top + bottom) / 2f;
    // For example, top 0, bottom 20 and thickness 2 give a band from 9 to 11.
    c.drawRect(left, middle - thickness / 2f, right, middle + thickness / 2f, p);
    // The shared paint gets its colour back for later drawing.
    p.setColor(oldColor);
  }
}

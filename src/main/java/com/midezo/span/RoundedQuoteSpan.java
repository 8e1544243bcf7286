/*
 * Draws a rounded rectangle outline in the leading margin of a paragraph's first line, sized from
 * that line's height, and widens the margin by the last height drawn.
 */
package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.style.QuoteSpan;

public class RoundedQuoteSpan extends QuoteSpan {

  private final int color;

  private final int gapWidth;
  /**
   * Height of the last drawn line; 50 until drawLeadingMargin has run once.
   */
  private int lastMargin = 50;


  public RoundedQuoteSpan(int color, int gapWidth) {
    super(color);
    this.color = color;
    this.gapWidth = gapWidth;
  }

  public int getGapWidth() {
    return gapWidth;
  }


  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

    if ( !first ) return;

    // Style, width and colour are saved here and put back after drawing.
    final Paint.Style style = p.getStyle();
    final float strokeWidth = p.getStrokeWidth();
    final int color = p.getColor();
    final int height = bottom  - top ;
    // The stroke is height / 9 once height / 10 exceeds 2, else 2. For height 45 it is 5, the box
    // is inset 5 on each side and spans x + 5 to x + 40, and the corner radius is 10.
    float newWidth = 1.0f *height/10  > 2.0f ? 1.0f *height/9 : 2.0f;
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(newWidth);
    p.setColor(this.color);


    p.setStrokeJoin(Paint.Join.ROUND);
    p.setStrokeCap(Paint.Cap.ROUND);
     c.drawRoundRect(new RectF(x+1.0f*height/9,top + 1.0f*height/9,x +  8.0f*height/9 , bottom - 1.0f*height/9), 2.0f*height/9 , 2.0f*height/9, p);
    p.setStyle(style);
    p.setColor(color);
    p.setStrokeWidth(strokeWidth);
     lastMargin = height;
  }


  @Override
  public int getLeadingMargin(boolean first) {
    return super.getLeadingMargin(first) + 10 + lastMargin;
  }

}

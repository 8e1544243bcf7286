package com.midezo.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import java.util.List;

/** Extra indent of a quote by its level: entry level-1 of levelIndices (the last for deeper). */
public class QuoteListSpan implements LeadingMarginSpan {

  private final int margin;

  public QuoteListSpan(int levels, List<Integer> levelIndices) {
    margin = levelIndices.isEmpty() ? 0
        : levelIndices.get(Math.min(levels, levelIndices.size()) - 1);
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return margin;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
      int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
  }
}

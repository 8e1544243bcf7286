package com.midezo.core.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.midezo.span.CodeBlockSpan;
import com.midezo.span.InlineCodeSpan;

public final class SpanUtils {

  private SpanUtils() {
  }

  /**
   * Sets span over the text between the first two markers and deletes the markers. An empty
   * marker marks nothing.
   */
  public static SpannableStringBuilder applyStyleSpan(String marker, SpannableStringBuilder text,
      Object span) {
    if (marker.isEmpty()) {
      return text;
    }
    String input = text.toString();
    int start = input.indexOf(marker);
    int end = start == -1 ? -1 : input.indexOf(marker, start + marker.length());
    if (end == -1) {
      return text;
    }
    text.delete(end, end + marker.length());
    text.delete(start, start + marker.length());
    text.setSpan(span, start, end - marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }

  /** Indents the whole text by px. */
  public static void applyIndent(SpannableStringBuilder text, int px) {
    text.setSpan(new LeadingMarginSpan.Standard(px), 0, text.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /** Indents the text from start to end by padding px. */
  public static void applyPadding(SpannableStringBuilder text, int padding, int start, int end) {
    text.setSpan(new LeadingMarginSpan.Standard(padding), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /** Whether the marker at pos is escaped by a backslash just before it. */
  public static boolean isEscapedAt(SpannableStringBuilder text, int pos, int len) {
    return pos > 0 && pos <= text.length() && text.charAt(pos - 1) == '\\';
  }

  /** Whether the marker at pos lies in code already rendered. */
  public static boolean isCoveredAt(SpannableStringBuilder text, int pos, int len) {
    return text.getSpans(pos, pos + len, CodeBlockSpan.class).length > 0
        || text.getSpans(pos, pos + len, InlineCodeSpan.class).length > 0;
  }

  /** Whether the marker at pos is not to be read as a marker (escaped or in code). */
  public static boolean isReservedAt(SpannableStringBuilder text, int pos, int len) {
    return isEscapedAt(text, pos, len) || isCoveredAt(text, pos, len);
  }
}

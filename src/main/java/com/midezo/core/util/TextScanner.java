package com.midezo.core.util;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class TextScanner {

  private TextScanner() {
  }

  /**
   * Pairs of fences that each begin a line: the index of an opening fence and of the closing fence
   * after it. A fence left open is not paired.
   */
  public static List<Pair<Integer, Integer>> findPairs(String text, String fence) {
    List<Pair<Integer, Integer>> pairs = new ArrayList<>();
    int open = -1;
    int lineStart = 0;
    while (lineStart < text.length()) {
      if (text.startsWith(fence, lineStart)) {
        if (open == -1) {
          open = lineStart;
        } else {
          pairs.add(new Pair<>(open, lineStart));
          open = -1;
        }
      }
      int lineEnd = text.indexOf('\n', lineStart);
      if (lineEnd == -1) {
        break;
      }
      lineStart = lineEnd + 1;
    }
    return pairs;
  }

  /** Indices of the line breaks from start (inclusive) to end (exclusive). */
  public static List<Integer> findLineBreaks(SpannableStringBuilder text, int start, int end) {
    List<Integer> breaks = new ArrayList<>();
    for (int i = start; i < end; i++) {
      if (text.charAt(i) == '\n') {
        breaks.add(i);
      }
    }
    return breaks;
  }

  /** Index of the line break that ends the line at start, or of the last character if none. */
  public static int findLineEnd(SpannableStringBuilder text, int start) {
    for (int i = start; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        return i;
      }
    }
    return text.length() - 1;
  }

  /** The character at index, or 0 when index is out of range. */
  public static char charAt(char[] chars, int index) {
    return index >= 0 && index < chars.length ? chars[index] : 0;
  }
}

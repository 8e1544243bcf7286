/*
 * Formats block quotes. render counts the nesting depth from the leading > markers and blanks
 * those markers without changing the text length. It then adds a QuoteBarSpan for the bars, a
 * QuoteListSpan for indentation from the configured level indices, an optional size span and a
 * fixed indent of 32 through SpanUtils.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.span.QuoteBarSpan;
import com.midezo.span.QuoteListSpan;
import com.midezo.core.util.SpanUtils;

import java.util.List;

class QuoteRule extends MarkdownRule {

  private int color;
  private final float textScale;
  private final List<Integer> levelIndices;

  public QuoteRule(MarkdownConfig configuration) {
    super(configuration);
    color = configuration.getQuoteColor();
    textScale = configuration.getQuoteTextScale();
    levelIndices = configuration.getQuoteLevelIndices();
  }

  @Override boolean matches(String text) {
    return text.startsWith("> ");
  }

  /**
   * Each > counts as one level and the spaces after it are skipped, e.g. > > hi gives 2, and >> hi
   * also gives 2.
   */
  private static int countLevels(String text) {
    int k = 0, levels = 0;
    while (k < text.length() && text.charAt(k) == '>') {
      levels++;
      do {
        k++;
      } while (k < text.length() && text.charAt(k) == ' ');
    }
    return levels;
  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    final int levels = countLevels(text.toString());
    if (levels == 0) {
      return text;
    }

    int k = 0;
    while (k < text.length() && (text.charAt(k) == '>' || text.charAt(k) == ' ')) {
      k++;
    }

    // Replace the leading ">" and " " characters with spaces, two at a time.
    final int pairs = k / 2;
    for (int i = 0; i < pairs; i++) {
      text.replace(i * 2, (i + 1) * 2, "  ");
    }

    // Apply indent and guide spans
    text.setSpan(new QuoteBarSpan(color, levels), 0, text.length(),
        (2 << Spanned.SPAN_PRIORITY_SHIFT) | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Apply Indentation
    text.setSpan(new QuoteListSpan(levels, levelIndices), 0, text.length(),
        (1 << Spanned.SPAN_PRIORITY_SHIFT) | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Apply size
    if (textScale != 1) {
      text.setSpan(new RelativeSizeSpan(textScale), 0, text.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    SpanUtils.applyIndent(text, 32);
    return text;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {

    return false;
  }

  @Override void finish(SpannableStringBuilder text) {
  }
}

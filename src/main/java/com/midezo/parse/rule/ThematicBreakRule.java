/*
 * Turns a line of three or more asterisks or hyphens into a horizontal rule: render replaces the
 * line with a single space and spans it with a RuleLineSpan in the configured colour and
 * thickness.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.midezo.core.MarkdownConfig;
import com.midezo.span.RuleLineSpan;

class ThematicBreakRule extends MarkdownRule {

  private int lineColor;
  private int lineThickness;

  public ThematicBreakRule(MarkdownConfig configuration) {
    super(configuration);
    lineColor = configuration.getRuleColor();
    lineThickness = configuration.getRuleThickness();
  }

  /**
   * True only if every character equals character; a mix such as *-*, or a trailing space, fails.
   */
  private static boolean isRepeatedChar(String str, char character) {
    char[] c = str.toCharArray();
    boolean valid = true;
    for (int i = 0; i < c.length; i++) {
      valid &= c[i] == character;
      if (!valid) {
        return false;
      }
    }
    return valid;
  }

  @Override boolean matches(String text) {
    if (text.startsWith("***") && isRepeatedChar(text, '*')) {
      return true;
    }
    return text.startsWith("---") && isRepeatedChar(text, '-');
  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    // One space is kept so the span has a character to cover.
    text.replace(0, text.length(), " ");
    text.setSpan(new RuleLineSpan(lineColor, lineThickness), 0, text.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {
    return false;
  }

  @Override void finish(SpannableStringBuilder text) {
  }
}

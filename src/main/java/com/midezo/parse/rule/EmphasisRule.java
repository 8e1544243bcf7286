/*
 * Puts bold and italic StyleSpans on text. matches stores which of the two styles apply in the
 * bold and italic fields, and render, renderTail and finish act only on those flags, so matches
 * has to run on the same text first. Bold pairs with the primary delimiter and italic with the
 * secondary one.
 */
package com.midezo.parse.rule;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.core.util.Delimiters;
import com.midezo.core.util.SpanUtils;

import java.util.regex.Pattern;

class EmphasisRule extends MarkdownRule {

  /**
   * Set by matches and read by every later step, so the values from the last matches call decide
   * what the other methods do.
   */
  private boolean bold;
  private boolean italic;

  public EmphasisRule(MarkdownConfig configuration) {
    super(configuration);
  }

  @Override boolean matches(String text) {
    if(!(text.contains("") || text.contains("")))
      return false;

    bold = Pattern.compile("").matcher(text).matches();
    italic = Pattern.compile("").matcher(text).matches();
    return bold | italic;
  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    SpannableStringBuilder buffer = text ;
    if (bold) {
      buffer = SpanUtils.applyStyleSpan(
              "",buffer,
              new StyleSpan(Typeface.BOLD)
      );
    }
    if (italic) {
      buffer = SpanUtils.applyStyleSpan(
              "",buffer,
              new StyleSpan(Typeface.ITALIC)
      );
    }
    return buffer;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {
    // Reports a change when either style's replacement changed the text.
    boolean found = false;
    if (bold) {
      found |= replaceMarker(text, "", Delimiters.primary());
    }
    if (italic) {
      found |= replaceMarker(text, "", Delimiters.secondary());
    }
    return found;
  }

  @Override void finish(SpannableStringBuilder text) {
    if (bold) {
      replaceMarker(text, Delimiters.primary(), "");
    }

    if (italic) {
      replaceMarker(text, Delimiters.secondary(), "");
    }
  }
}

/*
 * Centers a block written between square brackets: render strips both brackets and covers the rest
 * with a center alignment span. renderTail and finish go through the inherited replaceMarker, the
 * tail step putting in the secondary delimiter and finish taking it out again.
 */
package com.midezo.parse.rule;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.core.util.Delimiters;

class CenterRule extends MarkdownRule {

  public CenterRule(MarkdownConfig configuration) {
    super(configuration);
  }

  @Override boolean matches(String text) {
    return text.startsWith("[") && text.endsWith("]");
  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    // Runs only after matches, so both brackets exist; the second delete measures the already
    // shortened text.
    text.delete(0, 1);
    text.delete(text.length() - 1, text.length());
    text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, text.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {
    return replaceMarker(text, "", Delimiters.secondary());
  }

  @Override void finish(SpannableStringBuilder text) {
    replaceMarker(text, Delimiters.secondary(), "");
  }
}

/*
 * Turns ATX-style heading lines into scaled text. matches accepts one to six hashes followed by a
 * space; render removes that prefix and spans the rest with a RelativeSizeSpan whose factor is the
 * configured scale for that level. The rule has no tail work.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.midezo.core.MarkdownConfig;

class HeadingRule extends MarkdownRule {

  /**
   * Size factors per level, read once from the configuration when the rule is built.
   */
  private float h1Scale, h2Scale, h3Scale, h4Scale, h5Scale, h6Scale;

  public HeadingRule(MarkdownConfig config) {
    super(config);
    h1Scale = config.getH1Scale();
    h2Scale = config.getH2Scale();
    h3Scale = config.getH3Scale();
    h4Scale = config.getH4Scale();
    h5Scale = config.getH5Scale();
    h6Scale = config.getH6Scale();
  }

  @Override
  boolean matches(String text) {
    // Each prefix ends in a space, so #Title, or seven hashes followed by a space, does not match.
    return text.startsWith("# ") || text.startsWith("## ") ||
        text.startsWith("### ") || text.startsWith("#### ") ||
        text.startsWith("##### ") || text.startsWith("###### ");
  }

  @Override
  SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    // The string is taken before any delete; since every prefix ends in a space, at most one
    // branch can match, e.g. ## Intro loses three characters and Intro gets the h2 factor.
    String input = text.toString();
    if (input.startsWith("###### ")) {
      text.delete(0, "###### ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h6Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (input.startsWith("##### ")) {
      text.delete(0, "##### ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h5Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (input.startsWith("#### ")) {
      text.delete(0, "#### ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h4Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (input.startsWith("### ")) {
      text.delete(0, "### ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h3Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (input.startsWith("## ")) {
      text.delete(0, "## ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h2Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (input.startsWith("# ")) {
      text.delete(0, "# ".length());
      RelativeSizeSpan span = new RelativeSizeSpan(h1Scale);
      text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return text;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {
    return false;
  }

  @Override void finish(SpannableStringBuilder text) {
  }
}

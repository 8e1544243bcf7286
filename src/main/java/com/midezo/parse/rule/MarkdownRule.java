package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;

import com.midezo.core.MarkdownConfig;

/**
 * A rule for one line. MarkdownProcessor calls, for a line the rule matches: renderTail (which
 * puts placeholders in place of markers the rule must not read), render, and finish (which takes
 * the placeholders out) when renderTail replaced something.
 */
abstract class MarkdownRule {

  MarkdownRule(MarkdownConfig configuration) {
  }

  abstract boolean matches(String text);

  abstract SpannableStringBuilder render(SpannableStringBuilder text, int index);

  abstract boolean renderTail(SpannableStringBuilder text);

  abstract void finish(SpannableStringBuilder text);

  /** Replaces every from in text with to; whether anything was replaced. An empty from is none. */
  boolean replaceMarker(SpannableStringBuilder text, String from, String to) {
    if (from.isEmpty()) {
      return false;
    }
    boolean found = false;
    int i = text.toString().indexOf(from);
    while (i != -1) {
      text.replace(i, i + from.length(), to);
      found = true;
      i = text.toString().indexOf(from, i + to.length());
    }
    return found;
  }
}

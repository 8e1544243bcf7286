/*
 * Unescapes backslash-escaped markdown punctuation. matches is true when any listed backslash pair
 * occurs, and render then swaps each pair for its bare character through replaceMarker, working
 * through the whole text once per pair. The rule adds no spans and places nothing in the tail
 * pass.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;

import com.midezo.core.MarkdownConfig;

class EscapeRule extends MarkdownRule {

  public EscapeRule(MarkdownConfig configuration) {
    super(configuration);
  }

  @Override boolean matches(String text) {
    return text.contains("\\*") || text.contains("\\_") || text.contains("\\]") ||
        text.contains("\\[")|| text.contains("\\]")||
        text.contains("\\[") || text.contains("\\]") ||text.contains("\\)")||
        text.contains("\\!") || text.contains("\\]")|| text.contains("\\)")
        || text.contains("\\`") || text.contains("\\*") || text.contains("\\_") || text.contains("\\~");
  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text, int index) {

    replaceMarker(text,"\\*","*");
    replaceMarker(text,"\\_","_");
    replaceMarker(text,"\\]","]");
    replaceMarker(text,"\\[","[");
    replaceMarker(text,"\\]","]");
    replaceMarker(text,"\\[","[");
    replaceMarker(text,"\\]","]");
    replaceMarker(text,"\\)",")");
    replaceMarker(text,"\\!","!");
    replaceMarker(text,"\\]","]");
    replaceMarker(text,"\\)",")");
    replaceMarker(text,"\\`","`");
    replaceMarker(text,"\\*","*");
    replaceMarker(text,"\\_","_");
    replaceMarker(text,"\\~","~");

    return text;
  }

  /**
   * No markers are placed, so the tail pass reports no change and finish has nothing to undo.
   */
  @Override boolean renderTail(SpannableStringBuilder text) {
    return false;
  }

  @Override void finish(SpannableStringBuilder text) {
  }
}

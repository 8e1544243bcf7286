/*
 * Copies the input into one SpannableStringBuilder and lets CodeBlockRule style the fenced blocks
 * across the whole text. It then walks the text line by line, passes each line outside a code
 * block through every matching rule, and splices the result back in place.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.midezo.core.MarkdownConfig;
import com.midezo.parse.ConfiguredTextProcessor;
import com.midezo.span.CodeBlockSpan;

import java.util.Arrays;
import java.util.List;

/**
 * Renders a markdown text: first the fenced code blocks of the whole text, then every other
 * non-empty line through the line rules in this order: thematic break, heading, quote, center,
 * emphasis, inline code, superscript, escape.
 */
public class MarkdownProcessor implements ConfiguredTextProcessor {

  @Override
  public CharSequence apply(CharSequence text, MarkdownConfig configuration) {
    SpannableStringBuilder source = new SpannableStringBuilder(text);
    CodeBlockRule codeBlocks = new CodeBlockRule(configuration);
    // Code blocks run first so their CodeBlockSpans already exist when the line loop checks for
    // them; lines under such a span never reach the line rules.
    if (codeBlocks.matches(source)) {
      codeBlocks.process(source, 0);
    }
    List<MarkdownRule> rules = Arrays.asList(new ThematicBreakRule(configuration),
        new HeadingRule(configuration), new QuoteRule(configuration),
        new CenterRule(configuration), new EmphasisRule(configuration),
        new InlineCodeRule(configuration), new SuperscriptRule(configuration),
        new EscapeRule(configuration));

    int start = 0;
    int index = 0;
    while (start <= source.length()) {
      int end = TextUtils.indexOf(source, '\n', start);
      if (end == -1) {
        end = source.length();
      }
      // Empty lines and code block lines are skipped, but index still counts them.
      if (end > start && source.getSpans(start, end, CodeBlockSpan.class).length == 0) {
        SpannableStringBuilder line = (SpannableStringBuilder) source.subSequence(start, end);
        for (MarkdownRule rule : rules) {
          // matches sees the line as changed by the earlier rules, so the order of rules matters.
          if (rule.matches(line.toString())) {
            boolean marked = rule.renderTail(line);
            line = rule.render(line, index);
            if (marked) {
              rule.finish(line);
            }
          }
        }
        source.replace(start, end, line);
        // A rule may change the line's length, so end moves to the new line end and start lands
        // just past this line's break.
        end = start + line.length();
      }
      start = end + 1;
      index++;
    }
    return source;
  }
}

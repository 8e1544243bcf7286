/*
 * Renders fenced code blocks inside a SpannableStringBuilder. matches only checks that TextScanner
 * finds at least one fence pair. process then handles each pair in place: it reads the language
 * from the opening fence line, puts a CodeBlockSpan and padding on every code line, colours the
 * code through CodeHighlighter or a plain foreground span, and finally deletes both fence lines.
 * Line positions are recomputed whenever an empty line is padded, because the later indexes shift.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.midezo.core.MarkdownConfig;
import com.midezo.core.highlight.CodeHighlighter;
import com.midezo.parse.TextProcessor;
import com.midezo.span.CodeBlockSpan;
import com.midezo.core.util.SpanUtils;
import com.midezo.core.util.TextScanner;

import java.util.List;

class CodeBlockRule implements TextProcessor {

  private int backgroundColor;
  private int padding;
  private CodeHighlighter highlighter;
  private int textColor;

  public CodeBlockRule(MarkdownConfig configuration) {
    backgroundColor = configuration.getCodeStyle().getBackgroundColor();
    padding = configuration.getCodeStyle().getPadding();
    highlighter = new CodeHighlighter(configuration);
    textColor = configuration.getCodeStyle().getTextColor();
  }

  @Override
  public boolean matches(CharSequence text) {
    if (TextUtils.isEmpty(text)) {
      return false;
    }

    String input = text.toString();
    List<Pair<Integer, Integer>> spanPositions = TextScanner.findPairs(input, "```");
    return spanPositions.size() > 0;
  }

  @Override
  public CharSequence process(CharSequence text,int index) {
    // Spans can only be set on a mutable builder, so any other sequence comes back untouched.
    if (!(text instanceof SpannableStringBuilder)) return text;
    SpannableStringBuilder builder = (SpannableStringBuilder) text;
    List<Pair<Integer, Integer>> spanPositions = TextScanner.findPairs(text.toString(), "```");

    // Iterate on each pair of span positions.
    for (int i = spanPositions.size() - 1; i >= 0; i--) {
      Pair<Integer, Integer> pair = spanPositions.get(i);
      int startPosition = pair.first;
      int endPosition = pair.second;

      List<Integer> codeSpanPositions = TextScanner.findLineBreaks(builder, startPosition, endPosition);

      // determine the language
      String language = "";
      if (codeSpanPositions.size() > 0) {
        // The text from the opening fence to the first break is the info line; three backticks
        // followed by java yields the language java once backticks and the newline are stripped.
        language = builder.subSequence(startPosition, codeSpanPositions.get(0)).toString();
        language = language.replace("```", "").replace("\n", "");
      }

      // Split code span
      int lastIndex = codeSpanPositions.get(0) + 1;
      for (int j = 1; j < codeSpanPositions.size(); j++) {
        int endIndex = codeSpanPositions.get(j);
        if (endIndex == lastIndex) {
          // An empty line gets a space of its own, so the later breaks and the closing fence sit
          // one place further on.
          builder.insert(endIndex, " ");
          codeSpanPositions = TextScanner.findLineBreaks(builder, startPosition, ++endPosition);
          endIndex++;
        }
        // The first line gets j == 1 and the last gets the final index, letting CodeBlockSpan
        // treat the block edges apart from the inner lines.
        builder.setSpan(
            new CodeBlockSpan(backgroundColor, language, j == 1, j == codeSpanPositions.size() - 1,
                builder.subSequence(lastIndex, endIndex).toString()), lastIndex, endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils.applyPadding(builder, padding, lastIndex, endIndex);
        lastIndex = endIndex + 1;
      }

      // Render the text
      if (!TextUtils.equals("", language)) {
        highlighter.highlight(language, builder, startPosition, endPosition);
      } else {
        // Without a language, each line gets the configured text colour over the same ranges the
        // block spans used.
        lastIndex = codeSpanPositions.get(0) + 1;
        for (int j = 1; j < codeSpanPositions.size(); j++) {
          int endIndex = codeSpanPositions.get(j);
          builder.setSpan(new ForegroundColorSpan(textColor), lastIndex, endIndex,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          lastIndex = endIndex + 1;
        }
      }

      // Delete redundant code fence
      int end = endPosition + "```".length();
      builder.delete(endPosition,
          end + (end < builder.length() ? 1 : 0));
      builder.delete(startPosition,
          TextScanner.findLineEnd(builder, startPosition) + 1);
    }
    return builder;
  }
}

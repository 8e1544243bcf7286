/*
 * Marks text between backtick pairs as inline code. renderSpans walks a String copy of the builder
 * and uses findBacktick to locate each opening and closing backtick. It deletes both from the
 * builder and covers the enclosed text with an InlineCodeSpan and a monospace TypefaceSpan. A
 * second builder, buffer, collects the kept text, so its length equals the builder position where
 * the remaining string starts. renderTail and finish swap escaped backticks for the primary
 * delimiter and back.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.span.InlineCodeSpan;
import com.midezo.core.util.Delimiters;
import com.midezo.core.util.SpanUtils;

import java.util.regex.Pattern;

class InlineCodeRule extends MarkdownRule {

  private int codeColor;

  public InlineCodeRule(MarkdownConfig configuration) {
    super(configuration);
    codeColor = configuration.getInlineCodeColor();
  }

  @Override boolean matches(String text) {
    return text.contains("`") && Pattern.compile("").matcher(text).matches();
  }

  private int findBacktick(String text, SpannableStringBuilder charSequence,
      SpannableStringBuilder spannableStringBuilder) {

    // The result is relative to text; adding buffer's length gives the builder position that
    // SpanUtils checks.
    int res = text.indexOf("`");
    if(res == -1) return -1;
    else {
      if(SpanUtils.isEscapedAt( charSequence, res + spannableStringBuilder.length(), "`".length())||
              SpanUtils.isCoveredAt( charSequence, res + spannableStringBuilder.length(),"`".length())){
        // A skipped backtick is overwritten with a one-character dollar sign, so the string keeps
        // its length and the next search looks past it.
        String newString = new StringBuilder(text.substring(0, res)).append("$").append(text.substring(res+"`".length(),text.length())).toString();
        return findBacktick(newString, charSequence, spannableStringBuilder);

      }else{
        return res;
      }

    }
  }

  private SpannableStringBuilder renderSpans(String text, SpannableStringBuilder charSequence){

    SpannableStringBuilder buffer = new SpannableStringBuilder();
    int index = findBacktick(text, charSequence, buffer);

    while(index != -1) {
      buffer.append(text.substring(0, index));

      int previousIndex = buffer.length(); // this is where the span should start

      String leftover = text.substring(index+"`".length(), text.length());

       int endIndex = findBacktick(leftover, charSequence, buffer);
        // An unmatched backtick ends the loop and stays in the builder.
        if (endIndex == -1) { // we have an open span
          buffer.append("`");
          break;
        } else {
          // Trace for a `b` c: buffer holds a and a space, the opening backtick at 2 is deleted, b
          // is appended, both spans cover 2 to 3, then the closing backtick, now at 3, is deleted,
          // leaving a b c.
          charSequence.delete(buffer.length(),buffer.length()+"`".length());
          buffer.append(leftover.substring(0, endIndex));
          charSequence.setSpan(new InlineCodeSpan(codeColor), previousIndex, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          charSequence.setSpan(new TypefaceSpan("monospace"), previousIndex, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          charSequence.delete(buffer.length(),buffer.length()+"`".length());

        }
      text = leftover.substring(endIndex + "`".length(), leftover.length());
      index = findBacktick(text,charSequence,buffer);
    }

    buffer.append(text.substring(0, text.length()));
    return charSequence;
  }

  @Override
  SpannableStringBuilder render(SpannableStringBuilder charSequence,int index) {
    return renderSpans(charSequence.toString(), charSequence);
  }

  @Override
  boolean renderTail(SpannableStringBuilder text) {
    return replaceMarker(text,"\\`", Delimiters.primary());
  }

  @Override void finish(SpannableStringBuilder text) {
    replaceMarker(text, Delimiters.primary(), "\\`");
  }
}

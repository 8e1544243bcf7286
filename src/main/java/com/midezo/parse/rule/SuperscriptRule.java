/*
 * Applies SuperscriptSpan to text between marker pairs. matches first screens the string with
 * hasMatchedPair and then requires a full regex match. render hands a String copy and the builder
 * to renderSuperscripts, which works like InlineCodeRule: marker searches run on the remaining
 * string, and a side buffer holds the kept text so its length turns string indexes into builder
 * positions. Each matched pair is deleted from the builder around a new span. renderTail and
 * finish exchange markers with the primary and tertiary delimiters.
 */
package com.midezo.parse.rule;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.core.util.Delimiters;
import com.midezo.core.util.SpanUtils;
import com.midezo.core.util.TextScanner;

import java.util.regex.Pattern;

class SuperscriptRule extends MarkdownRule {

  public SuperscriptRule(MarkdownConfig configuration) {
    super(configuration);
  }

  private static int findOpeningMarker(String text, SpannableStringBuilder charSequence, SpannableStringBuilder spannableStringBuilder) {

    // Returns an index relative to text, or -1; a hit that SpanUtils reports as reserved at the
    // matching builder position is patched in a copy, and the search repeats.
    int res = text.indexOf("");
    if(res == -1) return -1;
    else {
      if(SpanUtils.isReservedAt( charSequence, res + spannableStringBuilder.length(), "".length())){
        String newString = new StringBuilder(text.substring(0, res)).append("").append(text.substring(res+"".length(),text.length())).toString();
        return findOpeningMarker(newString, charSequence, spannableStringBuilder);

      }else{
        return res;
      }

    }
  }

  private static int findClosingMarker(String text, SpannableStringBuilder charSequence, SpannableStringBuilder spannableStringBuilder) {

    // Searches for the closing marker, relative to the string after the opener; -1 means the span
    // stays open.
    int res = text.indexOf("");
    if(res == -1) return -1;
    else {
      if(SpanUtils.isReservedAt( charSequence, res + spannableStringBuilder.length(), "".length())){
        String newString = new StringBuilder(text.substring(0, res)).append("").append(text.substring(res+"".length(),text.length())).toString();
        return findOpeningMarker(newString, charSequence, spannableStringBuilder);

      }else{
        return res;
      }

    }
  }

  private static boolean hasMatchedPair(String text) {

    // Input shorter than three characters is accepted right away without scanning.
    if(text.length()<3||TextUtils.equals(text, ""))
      return true;
      String s = text;
      char[] chars = s.toCharArray();
      final char[] middle = {};
      int length = 0;

      // scan eligible pairs
      for (int i = 0; i < chars.length; i++) {
        // On each hit the scan moves a cursor into middle and succeeds once that cursor reaches
        // the last index of middle; running off the end returns false.
        if (TextScanner.charAt(chars, i) != 0
            && TextScanner.charAt(chars, i) == TextScanner.charAt(middle, length)) {
          if (length == 0) { /* match start */
            i++;
            if (TextScanner.charAt(chars, i) == 0) return false;
            length++;
            if (TextScanner.charAt(middle, length) == 0) return false;
            i++;
            char next = TextScanner.charAt(chars, i);
            length++;
            if (next != TextScanner.charAt(middle, length)) {
              length--;
            } else {
              length++;
            }
          } else { /* match middle */
            length++;
          }
          if (length == middle.length - 1) {
            return true;
          }
        }
      }
      return false;

  }

  @Override SpannableStringBuilder render(SpannableStringBuilder text,int index) {
    return renderSuperscripts(text.toString(),text);
  }

  private static SpannableStringBuilder renderSuperscripts(String text, SpannableStringBuilder spannableStringBuilder) {

    SpannableStringBuilder buffer = new SpannableStringBuilder();
    int index = findOpeningMarker(text,spannableStringBuilder, buffer);

    while(index != -1) {
      buffer.append(text.substring(0, index));

      // buffer now ends where the opener sits in the builder, so this is the span start.
      int previousIndex = buffer.length(); // this is where the span should start

      String leftover = text.substring(index+"".length(), text.length());

      int endIndex = findClosingMarker(leftover, spannableStringBuilder, buffer);
      // Without a closer the loop stops and the opener is left in the builder.
      if(endIndex == -1) { // we have an open span
        buffer.append("");
        break;
      } else {
        // Deleting the opener before appending the content keeps buffer's length equal to the
        // builder position of the closer for the second delete.
        spannableStringBuilder.delete(buffer.length(),buffer.length()+"".length());
        buffer.append(leftover.substring(0, endIndex));
        spannableStringBuilder.setSpan(new SuperscriptSpan(), previousIndex, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.delete(buffer.length(),buffer.length()+"".length());
      }
      text = leftover.substring(endIndex + "".length(), leftover.length());
      index = findOpeningMarker(text,spannableStringBuilder,buffer);
    }

    buffer.append(text.substring(0, text.length()));
    return spannableStringBuilder;
  }

  @Override boolean renderTail(SpannableStringBuilder text) {

    boolean changed = replaceMarker(text,"",Delimiters.primary());

    changed |= replaceMarker(text,"",Delimiters.tertiary());

    return changed;
  }

  @Override boolean matches(String text) {
    boolean temp = SuperscriptRule.hasMatchedPair(text);
    if(temp) {
      return Pattern.compile("").matcher(text).matches();
    }
    return false;
  }

  @Override void finish(SpannableStringBuilder text) {
    replaceMarker(text,Delimiters.primary(),"");
    replaceMarker(text,Delimiters.tertiary(),"");
  }
}

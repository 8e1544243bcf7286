package com.midezo.core.highlight;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.midezo.core.MarkdownConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Colours the code of a fenced block: keywords, strings and comments of the block's language. */
public class CodeHighlighter {

  private static final int KEYWORD_COLOR = 0xff0033b3;
  private static final int STRING_COLOR = 0xff067d17;
  private static final int COMMENT_COLOR = 0xff8c8c8c;
  /** A double- or single-quoted string on one line, with backslash escapes. */
  private static final String STRING_LITERAL = "\"(\\\\.|[^\"\\\\\n])*\"|'(\\\\.|[^'\\\\\n])*'";

  private static final String C_LIKE = "boolean|break|byte|case|catch|char|class|const|continue|"
      + "default|do|double|else|enum|extends|false|final|float|for|fun|function|if|import|int|"
      + "interface|let|long|new|null|package|private|protected|public|return|short|static|struct|"
      + "super|switch|this|throw|true|try|val|var|void|while";
  private static final String SCRIPT = "and|as|def|elif|else|except|False|for|from|if|import|in|"
      + "is|None|not|or|pass|return|then|fi|do|done|True|try|while|with";

  private final int textColor;

  public CodeHighlighter(MarkdownConfig configuration) {
    textColor = configuration.getCodeStyle().getTextColor();
  }

  /** Colours text from start to end, whose first line is the opening fence. */
  public void highlight(String language, SpannableStringBuilder text, int start, int end) {
    int codeStart = text.toString().indexOf('\n', start) + 1;
    if (codeStart <= 0 || codeStart >= end) {
      return;
    }
    String lang = language.trim().toLowerCase();
    boolean script = lang.equals("python") || lang.equals("py") || lang.equals("sh")
        || lang.equals("bash") || lang.equals("shell") || lang.equals("ruby");
    CharSequence code = text.subSequence(codeStart, end);
    set(text, new ForegroundColorSpan(textColor), codeStart, end);
    color(text, code, codeStart, Pattern.compile("\\b(" + (script ? SCRIPT : C_LIKE) + ")\\b"),
        0, KEYWORD_COLOR);
    color(text, code, codeStart, Pattern.compile(STRING_LITERAL), 0, STRING_COLOR);
    // Strings are matched too, so a comment marker inside a string is not taken for a comment;
    // only the comment group is coloured.
    color(text, code, codeStart, Pattern.compile(STRING_LITERAL + "|("
        + (script ? "#[^\n]*" : "//[^\n]*|/\\*[\\s\\S]*?\\*/") + ")"), 3, COMMENT_COLOR);
  }

  /** Colours each match's group (0 for the whole match); a group that took no part is skipped. */
  private static void color(SpannableStringBuilder text, CharSequence code, int offset,
      Pattern pattern, int group, int color) {
    Matcher m = pattern.matcher(code);
    while (m.find()) {
      if (m.start(group) >= 0) {
        set(text, new ForegroundColorSpan(color), offset + m.start(group), offset + m.end(group));
      }
    }
  }

  private static void set(SpannableStringBuilder text, Object span, int start, int end) {
    text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
}

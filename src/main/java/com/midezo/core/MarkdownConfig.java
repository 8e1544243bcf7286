/*
 * Holds the settings a markdown renderer reads: heading text scales, colours for inline code,
 * quotes and rules, quote indents, rule thickness and the code block style. The constructor is
 * private, so instances come only from Builder. Each Builder owns one config from the moment it is
 * created. Its setters write straight into that config and return the builder for chaining, and
 * build hands back that same object.
 */
package com.midezo.core;

import java.util.Collections;
import java.util.List;

public class MarkdownConfig {

  /**
   * Defaults fall by 0.1 per level, from 1.6 for h1 down to 1.1 for h6; headingScales replaces all
   * six together.
   */
  private float h1Scale = 1.6f, h2Scale = 1.5f, h3Scale = 1.4f, h4Scale = 1.3f, h5Scale = 1.2f,
      h6Scale = 1.1f;
  /**
   * Colours here are Android ARGB ints.
   */
  private int inlineCodeColor = 0xffeeeeee;
  private int quoteColor = 0xffcccccc;
  /**
   * Builder has no setter for quoteTextScale, quoteLevelIndices or ruleThickness, so a built
   * config keeps these defaults: scale 1, an empty indent list (which QuoteListSpan turns into a
   * margin of 0) and a 2 px rule.
   */
  private float quoteTextScale = 1f;
  private List<Integer> quoteLevelIndices = Collections.emptyList();
  private int ruleColor = 0xffcccccc;
  private int ruleThickness = 2;
  /**
   * Default code block with a padding of 16; codeStyle(style) swaps in a whole new CodeStyle
   * rather than single values.
   */
  private CodeStyle codeStyle = new CodeStyle(0xfff5f5f5, 16, 0xff333333);

  private MarkdownConfig() {
  }

  public float getH1Scale() {
    return h1Scale;
  }

  public float getH2Scale() {
    return h2Scale;
  }

  public float getH3Scale() {
    return h3Scale;
  }

  public float getH4Scale() {
    return h4Scale;
  }

  public float getH5Scale() {
    return h5Scale;
  }

  public float getH6Scale() {
    return h6Scale;
  }

  public int getInlineCodeColor() {
    return inlineCodeColor;
  }

  public int getQuoteColor() {
    return quoteColor;
  }

  public float getQuoteTextScale() {
    return quoteTextScale;
  }

  /** Extra indent in px of a quote nested 1, 2, ... levels deep; deeper levels take the last. */
  public List<Integer> getQuoteLevelIndices() {
    return quoteLevelIndices;
  }

  public int getRuleColor() {
    return ruleColor;
  }

  public int getRuleThickness() {
    return ruleThickness;
  }

  public CodeStyle getCodeStyle() {
    return codeStyle;
  }

  /** Colours and padding of fenced code blocks. */
  public static class CodeStyle {

    private final int backgroundColor;
    private final int padding;
    private final int textColor;

    public CodeStyle(int backgroundColor, int padding, int textColor) {
      this.backgroundColor = backgroundColor;
      this.padding = padding;
      this.textColor = textColor;
    }

    public int getBackgroundColor() {
      return backgroundColor;
    }

    public int getPadding() {
      return padding;
    }

    public int getTextColor() {
      return textColor;
    }
  }

  public static class Builder {

    /**
     * Created together with the builder, and build returns it without copying, so setters called
     * after build still change the config already returned.
     */
    private final MarkdownConfig config = new MarkdownConfig();

    /** Relative text sizes of headings 1 to 6. */
    public Builder headingScales(float h1, float h2, float h3, float h4, float h5, float h6) {
      config.h1Scale = h1;
      config.h2Scale = h2;
      config.h3Scale = h3;
      config.h4Scale = h4;
      config.h5Scale = h5;
      config.h6Scale = h6;
      return this;
    }

    public Builder quoteColor(int color) {
      config.quoteColor = color;
      return this;
    }

    public Builder ruleColor(int color) {
      config.ruleColor = color;
      return this;
    }

    public Builder inlineCodeColor(int color) {
      config.inlineCodeColor = color;
      return this;
    }

    public Builder codeStyle(CodeStyle style) {
      config.codeStyle = style;
      return this;
    }

    public MarkdownConfig build() {
      return config;
    }
  }
}

package com.midezo.core.util;

/**
 * Placeholders a rule puts in place of a marker while it renders a line and takes out again when
 * it finishes. They are private-use characters, so they never occur in a text.
 */
public final class Delimiters {

  private Delimiters() {
  }

  public static String primary() {
    return "\uE000";
  }

  public static String secondary() {
    return "\uE001";
  }

  public static String tertiary() {
    return "\uE002";
  }
}

/*
 * Two-step contract: matches tests a sequence, then process rewrites it at a position.
 */
package com.midezo.parse;

public interface TextProcessor {

  boolean matches(CharSequence sequence);

  CharSequence process(CharSequence sequence, int position);
}

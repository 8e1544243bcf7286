/*
 * Declares one transform step that receives the markdown configuration on each call.
 */
package com.midezo.parse;

import com.midezo.core.MarkdownConfig;

public interface ConfiguredTextProcessor {

  CharSequence apply(CharSequence text, MarkdownConfig configuration);
}

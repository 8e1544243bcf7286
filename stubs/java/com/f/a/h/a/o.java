// Stand-in for the shrunk markdown renderer's syntax factory (not served): gives com.midezo's rule processor.
package com.f.a.h.a;

import com.midezo.parse.ConfiguredTextProcessor;
import com.midezo.parse.rule.MarkdownProcessor;

public class o {

    public final ConfiguredTextProcessor processor;

    private o(ConfiguredTextProcessor processor) {
        this.processor = processor;
    }

    public static o a() {
        return new o(new MarkdownProcessor());
    }
}

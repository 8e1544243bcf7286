// Stand-in for the shrunk markdown renderer's processor (not served): renders with com.midezo's rules (MarkdownProcessor) under the configuration's MarkdownConfig.
package com.f.a;

import android.content.Context;

import com.f.a.h.a.o;

public class b_2 {

    private o factory;
    private a_2 config;

    public b_2(Context context) {
    }

    public void a(o factory) {
        this.factory = factory;
    }

    public void a(a_2 config) {
        this.config = config;
    }

    public CharSequence a(String text) {
        return factory.processor.apply(text, config.config);
    }
}

// Stand-in for the shrunk markdown renderer's default theme (not served): a com.midezo code block style (light background, dark text).
package com.f.a.i;

import com.midezo.core.MarkdownConfig;

public class b_2 extends MarkdownConfig.CodeStyle {

    public b_2() {
        super(0xfff5f5f5, 16, 0xff333333);
    }
}

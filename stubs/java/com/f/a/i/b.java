// Stand-in for the shrunk markdown renderer's default theme, no-suffix form (not served): the same as com.f.a.i.b_2.
package com.f.a.i;

public class b extends b_2 {
}

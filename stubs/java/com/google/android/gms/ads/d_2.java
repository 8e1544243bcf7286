// Stand-in for the Google Mobile Ads SDK's AdSize under its shrunk name `d_2` (not served): the same type as AdSize.
package com.google.android.gms.ads;

public class d_2 extends AdSize {
    public static final d_2 a = new d_2(320, 50);
    public static final d_2 c = new d_2(320, 100);
    public static final d_2 e = new d_2(300, 250);
    public static final d_2 g = new d_2(728, 90);

    d_2(int width, int height) {
        super(width, height);
    }
}

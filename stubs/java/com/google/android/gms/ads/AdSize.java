// Stand-in for the Google Mobile Ads SDK's AdSize (not served): a width and a height in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize c = new AdSize(320, 100);
    public static final AdSize e = new AdSize(300, 250);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for the Dailymotion SDK's API settings under their shrunk name (not served): no API is called, so the values go nowhere.
package com.dailymotion.sdk.a;

public class a_2 {
    public static void a(String value) {
    }

    public static void b(String value) {
    }
}

// Stand-in for the InMobi SDK's InMobiSdk under its shrunk name `c.a_2` (not served): initialising and targeting do nothing.
package com.inmobi.c;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

public class a_2 extends InMobiSdk {
    /** init. */
    public static void a(Context context, String accountId) {
    }

    /** setLocationWithCityStateCountry. */
    public static void a(String city, String state, String country) {
    }

    /** setGender. */
    public static void a(InMobiSdk.Gender gender) {
    }

    /** setAgeGroup. */
    public static void a(InMobiSdk.AgeGroup ageGroup) {
    }

    /** setAge. */
    public static void a(int age) {
    }
}

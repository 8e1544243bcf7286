// Stand-in for the InMobi SDK's InMobiSdk (not served): only its Gender and AgeGroup enums; the calls are on com.inmobi.c.a_2.
package com.inmobi.sdk;

public class InMobiSdk {
    public enum Gender {
        FEMALE, MALE
    }

    public enum AgeGroup {
        BELOW_18, BETWEEN_18_AND_24, BETWEEN_25_AND_29, BETWEEN_30_AND_34, BETWEEN_35_AND_44, BETWEEN_45_AND_54,
        BETWEEN_55_AND_65, ABOVE_65
    }
}

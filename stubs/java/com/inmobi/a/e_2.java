// Stand-in for the InMobi SDK's InMobiAdRequestStatus under its shrunk name `e_2` (not served); failLoads makes every stand-in load fail.
package com.inmobi.a;

public class e_2 {
    /** When true every InMobi stand-in load reports NO_FILL, so the app's fallbacks run. */
    public static boolean failLoads;

    private final String statusCode;
    private final String message;

    e_2(String statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /** getStatusCode. */
    public String a() {
        return statusCode;
    }

    /** getMessage. */
    public String b() {
        return message;
    }
}

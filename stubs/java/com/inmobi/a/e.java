// Stand-in for the InMobi SDK's InMobiAdRequestStatus under its shrunk name `e` (not served): the same type as e_2, and what the stand-ins report.
package com.inmobi.a;

public class e extends e_2 {
    static final e NO_FILL = new e("NO_FILL", "No ad available");

    e(String statusCode, String message) {
        super(statusCode, message);
    }
}

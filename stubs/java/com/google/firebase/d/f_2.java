// Stand-in for Firebase remote config's settings under their shrunk name (not served); a_2 is the builder.
package com.google.firebase.d;

public class f_2 {

    public static class a_2 {
        /** build */
        public f_2 a() {
            return new f_2();
        }
    }

    /** isDeveloperModeEnabled */
    public boolean a() {
        return false;
    }
}

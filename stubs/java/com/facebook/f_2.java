// Stand-in for the Facebook SDK's CallbackManager under its shrunk name: a CallbackManager, a_2.a() = Factory.create().
package com.facebook;

public class f_2 extends CallbackManager {

    public static class a_2 {
        public static f_2 a() {
            return new f_2();
        }
    }
}

// Stand-in for the Facebook SDK's callback manager (not served): the stand-in login answers at once, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new f_2();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

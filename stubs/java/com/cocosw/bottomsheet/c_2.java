// Shrunk name of cocosw's BottomSheet (served bottomsheet 1.5.0); a_2 = its Builder
// (a(String) title, a(int) sheet, a(listener) listener, a() show).
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.content.DialogInterface;

public class c_2 {
    public static class a_2 extends BottomSheet.Builder {

        public a_2(Activity context) {
            super(context);
        }

        public a_2 a(String title) {
            title(title);
            return this;
        }

        public a_2 a(int xmlRes) {
            sheet(xmlRes);
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener listener) {
            listener(listener);
            return this;
        }

        public BottomSheet a() {
            return show();
        }
    }
}

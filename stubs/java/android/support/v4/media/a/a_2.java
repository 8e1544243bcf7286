// Shrunk name of the support library's media.app.NotificationCompat (served 28.0.0); a_3 = its MediaStyle.
package android.support.v4.media.a;

import android.app.PendingIntent;
import android.support.v4.media.app.NotificationCompat;

public class a_2 {
    public static class a_3 extends NotificationCompat.MediaStyle {
        public a_3 a(int... actions) {
            setShowActionsInCompactView(actions);
            return this;
        }

        public a_3 a(boolean show) {
            setShowCancelButton(show);
            return this;
        }

        public a_3 a(PendingIntent intent) {
            setCancelButtonIntent(intent);
            return this;
        }
    }
}

// Stand-in for Firebase remote config under its shrunk name (not served): holds the defaults set; fetch and activate complete at once; getters read the held values.
package com.google.firebase.d;

import com.google.android.gms.e.g;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final Map<String, Object> values = new HashMap<>();
    private f_2 settings = new f_2.a_2().a();

    public static class Info {
        private final f_2 settings;

        Info(f_2 settings) {
            this.settings = settings;
        }

        /** getConfigSettings */
        public f_2 a() {
            return settings;
        }
    }

    /** getInstance */
    public static a_2 a() {
        return instance;
    }

    /** setConfigSettings */
    public void a(f_2 settings) {
        this.settings = settings;
    }

    /** setDefaults */
    public synchronized void a(HashMap<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
    }

    /** A value published from the console and already fetched: only a test's own call sets one. */
    public synchronized void setValueForTest(String key, Object value) {
        values.put(key, value);
    }

    /** getString: "" when no value is held */
    public synchronized String a(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** fetch: there is no server, so it has succeeded at once */
    public g<Void> a(long cacheExpirationSeconds) {
        return new g<Void>();
    }

    /** activateFetched: nothing fetched to activate */
    public boolean b() {
        return false;
    }

    /** getInfo */
    public Info c() {
        return new Info(settings);
    }
}

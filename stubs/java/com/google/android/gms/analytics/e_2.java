// Stand-in for Google Analytics' HitBuilders under its shrunk name (not served): a_2 = EventBuilder, d_2 = ScreenViewBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds Analytics hit maps keyed by measurement parameters, as HitBuilders does, but this stub
 * sets only category, action, label and value.
 */
public class e_2 {

    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2() {
            hit.put("&t", "event");
        }

        /** setCategory */
        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** setAction */
        public a_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** setLabel */
        public a_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        /** setValue */
        public a_2 a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static class d_2 {
        /** build */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}

// Stand-in for Google Analytics' HitBuilders, under the names the code calls; they build plain parameter maps.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** HitBuilders. */
public class b_2 {

    /** ScreenViewBuilder. */
    public static class a_2 {
        public Map<String, String> a() {
            return new HashMap<>(Collections.singletonMap("&t", "screenview"));
        }
    }

    /** EventBuilder. */
    public static class b_3 {
        private final Map<String, String> myHit = new HashMap<>();

        public b_3() {
            myHit.put("&t", "event");
        }

        /** Category. */
        public b_3 a(String category) {
            myHit.put("&ec", category);
            return this;
        }

        /** Action. */
        public b_3 b(String action) {
            myHit.put("&ea", action);
            return this;
        }

        /** Label. */
        public b_3 c(String label) {
            myHit.put("&el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(myHit);
        }
    }
}

// Stand-in for Google Analytics' HitBuilders; they build plain parameter maps.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Builders of analytics hits. */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>(Collections.singletonMap("&t", "screenview"));
        }
    }

    /**
     * This stub sets only category, action and label, unlike Google Analytics' builder, which also
     * has setValue.
     */
    public static class EventBuilder {
        private final Map<String, String> myHit = new HashMap<>();

        public EventBuilder() {
            myHit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            myHit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            myHit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            myHit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(myHit);
        }
    }
}

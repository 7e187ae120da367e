// Stand-in for Google Analytics' HitBuilders: an event is a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        /**
         * Keys here are category, action and label; the library uses &ec, &ea and &el.
         */
        private final Map<String, String> _params = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            _params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            _params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            _params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(_params);
        }
    }
}

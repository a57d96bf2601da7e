// Stand-in for Google Analytics' hit builders: a hit is a map of its parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    static final String HIT_TYPE = "&t";

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}

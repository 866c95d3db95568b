package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders: each builds the hit's fields as a map that
 * Tracker.send joins with the tracker's own.
 */
public class HitBuilders {
    protected static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> mFields = new HashMap<>();

        /**
         * Unlike the library's public set, this one is protected, and it stores a null key as
         * given where the library's skips a null name.
         */
        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            mFields.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("&cm" + index, String.valueOf(metric));
        }

        public T setNewSession() {
            return set("&sc", "start");
        }

        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", String.valueOf(value));
        }
    }
}

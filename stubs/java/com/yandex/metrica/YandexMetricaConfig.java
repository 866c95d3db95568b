package com.yandex.metrica;

/**
 * Stand-in for AppMetrica's configuration: it keeps the API key it was built with.
 */
public class YandexMetricaConfig {
    public final String apiKey;

    private YandexMetricaConfig(String key) {
        apiKey = key;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String mApiKey;

        Builder(String apiKey) {
            mApiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(mApiKey);
        }
    }
}

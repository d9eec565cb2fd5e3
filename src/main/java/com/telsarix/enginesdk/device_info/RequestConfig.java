/*
 * Holds request settings: context, timeout, label and headers, assembled through the nested
 * Builder. build copies the builder's scalar values into a new RequestConfig. The header map is
 * shared by reference, so headers added to the builder after build also appear in configs already
 * built. Defaults are a 10000 ms timeout, an empty label, no headers and a null context.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;

import java.util.HashMap;

public class RequestConfig {
    private final HashMap<String, String> headers;
    private final Context context;
    private final int timeoutMillis;
    private final String label;

    private RequestConfig(Builder builder) {
        context = builder.context;
        timeoutMillis = builder.timeoutMillis;
        label = builder.label;
        headers = builder.headers;
    }

    public Context getContext() {
        return context;
    }

    public String getHeader(String key) {
        // Returns null for a key never added; adding the same key again in the builder replaces
        // the earlier value.
        return headers.get(key);
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getLabel() {
        return label;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static class Builder {
        private Context context;
        /**
         * 10000 ms is ten seconds unless setTimeoutMillis is called; no range check is made, so
         * zero or negative values pass through unchanged.
         */
        private int timeoutMillis = 10000;
        private String label = "";
        private final HashMap<String, String> headers = new HashMap<>();

        public RequestConfig build() {
            return new RequestConfig(this);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }
    }
}

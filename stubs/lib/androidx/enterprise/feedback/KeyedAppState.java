/*
 * Stand-in for androidx.enterprise.feedback.KeyedAppState (androidx.enterprise:enterprise-feedback), which
 * no registry reachable here serves. Only the members PremiumRegActivity calls: one keyed app state
 * (key, severity, data) as an app reports it to the device's management (EMM) app.
 */
package androidx.enterprise.feedback;

public final class KeyedAppState {
    public static final int SEVERITY_INFO = 1;
    public static final int SEVERITY_ERROR = 2;

    private final String key;
    private final int severity;
    private final String data;

    private KeyedAppState(String key, int severity, String data) {
        this.key = key;
        this.severity = severity;
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() { return key; }
    public int getSeverity() { return severity; }
    public String getData() { return data; }

    public static final class Builder {
        private String key;
        private int severity = SEVERITY_INFO;
        private String data;

        public Builder setKey(String key) { this.key = key; return this; }
        public Builder setSeverity(int severity) { this.severity = severity; return this; }
        public Builder setData(String data) { this.data = data; return this; }

        public KeyedAppState build() {
            if (key == null) throw new IllegalStateException("key is required");
            return new KeyedAppState(key, severity, data);
        }
    }
}

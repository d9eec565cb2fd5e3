/*
 * Stand-in for androidx.enterprise.feedback.KeyedAppStatesReporter (androidx.enterprise:enterprise-feedback),
 * which no registry reachable here serves. Only the members PremiumRegActivity calls. The library hands the
 * states to the device's management app; no management app is present here, so the reporter keeps the
 * latest state per key (as the management app would see them), readable through getStates.
 */
package androidx.enterprise.feedback;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyedAppStatesReporter {
    private static final Map<String, KeyedAppState> REPORTED = new LinkedHashMap<>();

    private KeyedAppStatesReporter() {
    }

    public static KeyedAppStatesReporter create(Context context) {
        return new KeyedAppStatesReporter();
    }

    public void setStates(Collection<KeyedAppState> states) {
        synchronized (REPORTED) {
            for (KeyedAppState state : states) {
                REPORTED.put(state.getKey(), state);
            }
        }
    }

    /** The latest state reported for each key. */
    public static Map<String, KeyedAppState> getStates() {
        synchronized (REPORTED) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(REPORTED));
        }
    }
}

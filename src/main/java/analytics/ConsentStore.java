/*
 * Holds two optional consent choices, ad storage and analytics storage, each null until its setter
 * runs. getConsentMap turns them into a map keyed by FirebaseAnalytics consent type, with the
 * unset choices left out.
 */
package analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConsentStore {
    @Nullable
    private FirebaseAnalytics.ConsentStatus adStorage;

    @Nullable
    private FirebaseAnalytics.ConsentStatus analyticsStorage;

    /**
     * Passing null clears the choice, so getConsentMap leaves out the AD_STORAGE entry.
     */
    public final void setAdStorage(@Nullable FirebaseAnalytics.ConsentStatus granted) {
        adStorage = granted;
    }

    public final void setAnalyticsStorage(@Nullable FirebaseAnalytics.ConsentStatus granted) {
        analyticsStorage = granted;
    }

    @NotNull
    public final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> getConsentMap() {
        // A new LinkedHashMap is built on every call, so each caller gets its own map. Insertion
        // order puts AD_STORAGE before ANALYTICS_STORAGE, and with neither choice set the map is
        // empty.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new LinkedHashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>();
        // Null statuses are skipped rather than stored, so a key is present only after its setter
        // was given a non-null value.
        FirebaseAnalytics.ConsentStatus it = adStorage;
        if (it != null) map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, it);
        it = analyticsStorage;

        if (it != null) {
            map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, it);
        }

        return map;
    }

    @Nullable
    public final FirebaseAnalytics.ConsentStatus getAdStorage() {
        return adStorage;
    }

    @Nullable
    public final FirebaseAnalytics.ConsentStatus getAnalyticsStorage() {
        return analyticsStorage;
    }
}

package com.telsarix.v3esandroid.antitheft.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * One current position for FindLocationWorker: the first enabled provider (GPS, then network) is
 * asked for a fresh fix; the callback gets null when no provider is on.
 */
public class LocationProvider {
    public interface Callback {
        void onLocation(Location location);
    }

    private final Context context;

    public LocationProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(Callback callback) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm != null) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            callback.onLocation(null);
            return;
        }
        LocationManagerCompat.getCurrentLocation(lm, provider, (androidx.core.os.CancellationSignal) null,
                ContextCompat.getMainExecutor(context), callback::onLocation);
    }
}

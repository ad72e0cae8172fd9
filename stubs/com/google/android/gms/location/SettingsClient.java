// Stand-in for Play services' SettingsClient: checks the device's location settings through LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Succeeds when GPS or network location is on; otherwise fails with a ResolvableApiException that opens the settings. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off"));
    }
}

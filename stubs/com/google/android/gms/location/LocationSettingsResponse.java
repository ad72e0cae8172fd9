// Stand-in for Play services' LocationSettingsResponse: the answer when the location settings are good.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}

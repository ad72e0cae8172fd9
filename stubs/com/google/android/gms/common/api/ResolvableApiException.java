// Stand-in for Play services' ResolvableApiException: a failure the user can fix; here, location that is off, fixed in the device's location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(int statusCode, String message) {
        super(statusCode, message);
    }

    /** Opens the location settings; the outcome comes back to the activity's onActivityResult under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}

// Stand-in for Play services' GoogleApiClient: only its connection callback interfaces are used.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

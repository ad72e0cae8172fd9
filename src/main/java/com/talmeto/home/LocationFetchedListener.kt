package com.talmeto.home

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationFetchedListener(private val activity: HomeActivity) : OnSuccessListener<Location> {
    // Got last known location. In some rare situations this can be null.
    override fun onSuccess(location: Location?) {
        // Without a map nothing happens, and the stored last location is not updated either.
        if (activity.map != null) {
            // Logic to handle location object
            if (location != null) {
                HomeActivity.mLastLocation = location
                activity.moveCameraToLocation(HomeActivity.mLastLocation)
                // Turned on only once a real location is known, followed by a nearby-wagon fetch
                // with the filter "All".
                activity.map!!.isMyLocationEnabled = true
                activity.fetchNearbyWagons("All")
            }
        }
    }
}

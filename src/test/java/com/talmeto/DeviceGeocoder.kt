package com.talmeto

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoding service: every Geocoder answers what the test sets, for a point or for a search; null as a device with no service does. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        var answers: List<Address>? = emptyList()

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address>? = answers?.take(maxResults)

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(answers.orEmpty().take(maxResults))
}

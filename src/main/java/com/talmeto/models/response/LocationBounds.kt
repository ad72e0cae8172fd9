package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * One point of the service area's border, read from the Firebase node "bounds". Every parameter
 * has a default, so there is a no-arg constructor.
 */
data class LocationBounds(
    @SerializedName("lat")
    var lat: Double? = 0.0,
    @SerializedName("lng")
    var lng: Double? = 0.0
)

package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * The driver's vehicle position, read from Firebase. Every parameter has a default, so there is a
 * no-arg constructor.
 */
data class ShipmentVehicle(
    @SerializedName("lat")
    var lat: Double = 0.0,
    @SerializedName("long")
    var long: Double = 0.0
)

/*
 * FareOfShipmentCallback uses only data[0].totalFare; an empty data list shows no payment box.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class ShipmentFareResponse(
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("total_fare")
        var totalFare: Double? = 0.0
    )
}

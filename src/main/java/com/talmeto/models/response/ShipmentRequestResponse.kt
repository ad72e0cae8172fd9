package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to add_shipment and add_multi_shipment; data[0] is the created (master) shipment.
 */
data class ShipmentRequestResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("shipment_id")
        var shipmentId: Long? = 0,
        @SerializedName("shipment_otp")
        var shipmentOtp: Int? = 0
    )
}

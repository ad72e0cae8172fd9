/*
 * Holds the reply to a reschedule call: a status code, a message and a list of Data entries.
 */
package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

data class RescheduleResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: List<Data>? = emptyList()
) {
    /**
     * Each entry carries a single shipment ID, taken from the JSON key shipment_id.
     */
    data class Data(
        @SerializedName("shipment_id")
        var shipmentId: Int? = 0
    )
}

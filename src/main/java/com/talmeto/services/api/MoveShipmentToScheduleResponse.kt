/*
 * Holds the reply to moving a shipment to a schedule: a status code, a message and an untyped data
 * list.
 */
package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

data class MoveShipmentToScheduleResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: List<Any?>? = listOf()
)

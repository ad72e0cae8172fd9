/*
 * Status and message only; absent keys keep the defaults 0 and empty string.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class CancelShipmentResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = ""
)

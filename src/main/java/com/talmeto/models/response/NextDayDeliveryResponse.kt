/*
 * Maps the next-day delivery reply onto nullable fields through field-level SerializedName keys,
 * so a key absent from the JSON leaves its field null. Unlike the other responses here, it is not
 * Parcelable.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class NextDayDeliveryResponse(

    @field:SerializedName("data")
    val data: Data?,

    @field:SerializedName("message")
    val message: String?,

    @field:SerializedName("status")
    val status: Int?
) {
    /**
     * Next-day delivery applies from minOrders legs on, at fareAmount per leg.
     */
    data class Data(

        @field:SerializedName("min_orders")
        val minOrders: Int?,

        @field:SerializedName("fare_amount")
        val fareAmount: Double?,

        @field:SerializedName("description")
        val description: String?
    )
}

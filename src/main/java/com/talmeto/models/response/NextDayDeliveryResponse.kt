package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so keys missing from the JSON stay null after Gson parsing.
 */
data class NextDayDeliveryResponse(

    @field:SerializedName("data")
    val data: Data?,

    @field:SerializedName("message")
    val message: String?,

    @field:SerializedName("status")
    val status: Int?
)

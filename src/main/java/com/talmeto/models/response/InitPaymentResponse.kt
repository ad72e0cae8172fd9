package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to payment_input and wallet_payment. data[0].url is the gateway page to load. The
 * properties are vals so that callers can smart-cast them after a null check.
 */
data class InitPaymentResponse(
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("message")
    val message: String? = "",
    @SerializedName("data")
    val `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("url")
        val url: String? = ""
    )
}

package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to perform_offer_operation when it opens a payment: data is one object, not a list.
 */
data class OfferRechargeResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: Data? = null
) {
    data class Data(
        @SerializedName("url")
        var url: String? = ""
    )
}

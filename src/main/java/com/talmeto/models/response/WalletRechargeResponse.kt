package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to recharge_wallet; array[0].url is the gateway page to load.
 */
data class WalletRechargeResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("array")
    var array: List<Data?>? = listOf()
) {
    data class Data(
        @SerializedName("url")
        var url: String? = ""
    )
}

/*
 * Gson model of the wallet balance reply, with the balance inside the Data entries of a nullable
 * list.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class WalletBalanceResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("balance")
        var balance: Double? = 0.0
    )
}

/*
 * Gson model of a reply whose data list holds entries with a referral amount and code, both
 * nullable and named as their keys.
 */
package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

data class CreateReferalResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<Data?>? = listOf()
) {
    data class Data(
        @SerializedName("referral_amount")
        var referral_amount: Double? = 0.0,
        @SerializedName("referral_code")
        var referral_code: String? = ""
    )
}

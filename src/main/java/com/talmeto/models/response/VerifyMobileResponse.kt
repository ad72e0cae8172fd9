package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to mobile verification and to normal sign-up. isRegistered is text, "1" meaning the
 * number already has an account.
 */
data class VerifyMobileResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("data")
    var `data`: List<Data> = listOf()
) {
    data class Data(
        @SerializedName("api_token")
        var apiToken: String? = "",
        @SerializedName("customer_data")
        var customerData: List<CustomerData> = listOf()
    )

    data class CustomerData(
        @SerializedName("otp")
        var otp: String? = "",
        @SerializedName("customer_mobile")
        var customerMobile: String? = "",
        @SerializedName("is_registered")
        var isRegistered: String? = "0"
    )
}

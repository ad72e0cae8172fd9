/*
 * Gson model of the OTP verification reply: a status code and a list of Data entries, each holding
 * the API token and a list of customer records.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to OTP verification. customerType 1 is a normal customer, any other value a business one.
 */
data class VerifyOTPResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("data")
    var `data`: List<Data> = listOf()
) {
    data class Data(
        @SerializedName("api_token")
        var apiToken: String? = "",
        @SerializedName("customer_data")
        var customerData: List<CustomerData> = listOf()
    )

    /**
     * A key missing from the reply keeps its default here, so an absent customer_type reads as 1.
     */
    data class CustomerData(
        @SerializedName("customer_id")
        var customerId: Int = 0,
        @SerializedName("customer_mobile")
        var customerMobile: String? = "",
        @SerializedName("customer_name")
        var customerName: String? = "",
        @SerializedName("customer_type")
        var customerType: Int = 1
    )
}

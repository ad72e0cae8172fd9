package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to the business e-mail login. Its data has the same shape as the OTP verification's.
 */
data class BusinessCustomerLoginResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("data")
    var `data`: List<VerifyOTPResponse.Data>? = listOf()
)

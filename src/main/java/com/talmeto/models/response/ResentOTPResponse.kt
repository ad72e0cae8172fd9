/*
 * Models the resend-OTP JSON reply for Gson: a status code, a message and a list of Data entries,
 * each holding one numeric otp.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class ResentOTPResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("data")
    var data: List<Data> = listOf()
) {
    data class Data(
        @SerializedName("otp")
        var otp: Int = 0
    )
}

package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Server clock: date as "dd-MM-yyyy" and time as "HH:mm:ss".
 */
data class DateTimeResponse(
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("date")
        var date: String? = "",
        @SerializedName("time")
        var time: String? = ""
    )
}

/*
 * Gson model of an error body: a numeric code, untyped details and a message.
 */
package com.talmeto.home

import com.google.gson.annotations.SerializedName

data class Error(
        @SerializedName("code")
        var code: Int? = 0,
        @SerializedName("details")
        var details: List<Any>? = listOf(),
        @SerializedName("message")
        var message: String? = ""
)

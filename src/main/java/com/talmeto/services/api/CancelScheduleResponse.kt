/*
 * Gson model of a reply that carries only a nullable status.
 */
package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

data class CancelScheduleResponse(
    @SerializedName("status")
    var status: Int? = 0
)

package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

/**
 * Token for the PACI portal queries.
 */
data class KuwaitAuthTokenResponse(
    @SerializedName("token")
    var token: String? = ""
)

/*
 * Gson-mapped error body; its field reads the JSON "error" key, defaulting to a new Error.
 */
package com.talmeto.home

import com.google.gson.annotations.SerializedName

data class KuwaitAddressErrorResponse(
    @SerializedName("error")
    var error: Error = Error()
)

package com.talmeto.services.api

import com.talmeto.home.Error

/**
 * There is no SerializedName here, so the capitalised property names must match the response keys
 * exactly.
 */
data class PaciAddressResponse(
    val IsSuccessful: Boolean?,
    val Result: List<Result1863285321>?,
    val Error: Error?,
    val RequestTime: String?
)

// Lower-case name under which the callers read Result.
val PaciAddressResponse.result get() = this.Result

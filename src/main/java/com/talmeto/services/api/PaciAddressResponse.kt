package com.talmeto.services.api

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

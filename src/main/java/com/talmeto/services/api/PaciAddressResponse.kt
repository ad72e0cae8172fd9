/*
 * Reply to an address lookup. These fields carry no SerializedName annotations, so the JSON keys
 * must match these capitalised names exactly.
 */
package com.talmeto.services.api

import com.talmeto.home.Error

data class PaciAddressResponse(
    val IsSuccessful: Boolean?,
    val Result: List<PaciAddressResult>?,
    val Error: Error?,
    val RequestTime: String?
)

package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Same key casing as Area.
 */
data class Governorate(
    @SerializedName("nameEN")
    var nameEN: String? = ""
)

/*
 * Holds an Arabic name and an English name, read from the keys nameAR and nameEN.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class Area(
    @SerializedName("nameAR")
    var nameAR: String? = "",
    @SerializedName("nameEN")
    var nameEN: String? = ""
)

package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Area, governorate and block of a coordinate. The names are non-null because callers copy them
 * into AddressSelectionModal's non-null fields.
 */
data class PaciAreaResponse(
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    data class Data(
        @SerializedName("area_en")
        var areaEn: String = "",
        @SerializedName("area_ar")
        var areaAr: String = "",
        @SerializedName("gov_en")
        var govEn: String = "",
        @SerializedName("gov_ar")
        var govAr: String = "",
        @SerializedName("block")
        var block: String = ""
    )
}

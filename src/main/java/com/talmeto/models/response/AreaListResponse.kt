/*
 * Maps a JSON reply with a status, a message and a list of entries, each an id with Arabic and
 * English names, into Parcelable objects. Both the list and its entries may be null.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AreaListResponse(
    @SerializedName("data")
    var `data`: List<Data?>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {

    /**
     * The keys name_ar and name_en fill the camel-case fields nameAr and nameEn.
     */
    @Parcelize
    data class Data(
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("name_ar")
        var nameAr: String? = "",
        @SerializedName("name_en")
        var nameEn: String? = ""
    ):Parcelable
}

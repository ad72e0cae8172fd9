/*
 * Maps a JSON reply with a status, a message and a list of version entries into Parcelable objects
 * that can be passed in a Bundle or Intent. Each entry holds English and Arabic title and message
 * text and an integer force-update flag.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class  AppVersionResponse(
    @SerializedName("data")
    var `data`: List<Data>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {

    /**
     * This entry is Parcelable too, so the outer class can parcel its list of entries.
     */
    @Parcelize
    data class Data(
        @SerializedName("app")
            var app: String? = "",
        @SerializedName("version")
            var version: String? = "",
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("title_ar")
        var title_ar: String? = "",
        @SerializedName("message")
            var msg: String? = "",
        @SerializedName("message_ar")
            var msg_ar: String? = "",
        @SerializedName("is_force_update")
            var isForceUpdate: Int? = 0
    ):Parcelable
}

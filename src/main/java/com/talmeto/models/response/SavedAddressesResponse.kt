/*
 * Gson model of saved addresses. data is a MutableList with an empty default, so callers can add
 * or remove entries in place. Data is Parcelable so an address can pass between activities.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Saved addresses. Data goes through intents as "update_address" and "favourite". The text fields
 * are non-null because callers copy them into AddressSelectionModal's non-null fields.
 */
data class SavedAddressesResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: MutableList<Data> = mutableListOf()
) {
    /**
     * Most text fields are declared non-null, but Gson sets fields by reflection, so an explicit
     * JSON null can still leave one of them null. Only latitude and longitude are declared
     * nullable.
     */
    @Parcelize
    data class Data(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("address")
        var address: String = "",
        @SerializedName("landmark")
        var landmark: String = "",
        @SerializedName("latitude")
        var latitude: String? = "",
        @SerializedName("longitude")
        var longitude: String? = "",
        @SerializedName("area_en")
        var area_en: String = "",
        @SerializedName("area_ar")
        var area_ar: String = "",
        @SerializedName("block")
        var block: String = "",
        @SerializedName("street")
        var street: String = "",
        @SerializedName("additional_details")
        var additional_details: String = ""
    ) : Parcelable
}

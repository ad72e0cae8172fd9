package com.talmeto.services.api

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A saved package, returned with the keys add_item_favorites takes. It goes back to the order
 * wizard as the "favourite_item" extra. value and packageTypeId come as text.
 */
@Parcelize
data class ItemFavouritesResponseData(
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("item_name")
    var name: String? = "",
    @SerializedName("value")
    var value: String? = "",
    @SerializedName("model_id")
    var modelId: Int? = 0,
    @SerializedName("package_type_id")
    var packageTypeId: String? = "",
    @SerializedName("package_property")
    var packageProperty: String? = "",
    @SerializedName("instructions")
    var instructions: String? = "",
    @SerializedName("item_count")
    var item_count: Int? = 0,
    @SerializedName("help_count")
    var help_count: Int? = 0,
    @SerializedName("images")
    var images: List<String>? = listOf()
) : Parcelable

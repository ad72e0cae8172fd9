/*
 * Gson fills this wagon item size record from JSON, pairing each field with its key by
 * @SerializedName, with plain and Ar variants of name and description.
 */
package com.talmeto.utils

import com.google.gson.annotations.SerializedName

/**
 * Defaults give a no-argument constructor, so absent keys keep 0 or empty text, while an explicit
 * JSON null still stores null.
 */
data class WagonItemSize (

    @SerializedName("itemId")
    var itemId: Int? = 0,

    @SerializedName("itemModelID")
    var itemModelID: Int? = 0,

    @SerializedName("itemName")
    var itemName: String? = "",

    @SerializedName("itemNameAr")
    var itemNameAr: String? = "",

    @SerializedName("itemDescription")
    var itemDescription: String? = "",

    @SerializedName("itemDescriptionAr")
    var itemDescriptionAr: String? = "",

    @SerializedName("itemDimension")
    var itemDimension: String? = "",

    @SerializedName("itemMaxWeight")
    var itemMaxWeight: String? = "",

    @SerializedName("itemImage")
    var itemImage: String? = "",

    @SerializedName("itemImageSelected")
    var itemImageSelected: String? = ""

    )

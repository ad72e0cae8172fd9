/*
 * Gson fills this wagon item property from JSON, each field tied to its key by @SerializedName.
 */
package com.talmeto.utils

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; keys missing from the
 * JSON then keep 0 or empty text.
 */
data class WagonItemProperty (

    @SerializedName("itemPropertyId")
    var itemPropertyId: Int? = 0,

    @SerializedName("itemModelID")
    var itemModelID: Int? = 0,

    @SerializedName("itemPropertyName")
    var itemPropertyName: String? = "",

    @SerializedName("itemPropertyNameAr")
    var itemPropertyNameAr: String? = "",

    @SerializedName("itemImage")
    var itemImage: String? = "",

    @SerializedName("itemImageSelected")
    var itemImageSelected: String? = ""

    )

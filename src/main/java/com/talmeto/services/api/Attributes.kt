/*
 * Holds one address record read from JSON by Gson, with each field given as an Arabic and English
 * text pair, numeric ids, and several x/y coordinate pairs plus lat and lon. Each @SerializedName
 * ties a JSON key to a property, so "floor_no" fills floorNo.
 */
package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also builds a no-argument constructor that
 * Gson can use; keys absent from the JSON keep these defaults, while keys sent as JSON null leave
 * the property null. Fields typed Any take whatever Gson reads for them, such as a String, Double,
 * list or map, in place of the plain Any() default.
 */
data class Attributes(
    @SerializedName("blockarabic")
    var blockarabic: String? = "",
    @SerializedName("blockenglish")
    var blockenglish: String? = "",
    @SerializedName("buildingktypeenglish")
    var buildingktypeenglish: Any? = Any(),
    @SerializedName("buildingnamearabic")
    var buildingnamearabic: Any? = Any(),
    @SerializedName("buildingnameenglish")
    var buildingnameenglish: Any? = Any(),
    @SerializedName("buildingtypearabic")
    var buildingtypearabic: Any? = Any(),
    @SerializedName("civilid")
    var civilid: Int? = 0,
    @SerializedName("floor_no")
    var floorNo: Any? = Any(),
    @SerializedName("governoratearabic")
    var governoratearabic: String? = "",
    @SerializedName("governorateenglish")
    var governorateenglish: String? = "",
    @SerializedName("governorateid")
    var governorateid: Int? = 0,
    @SerializedName("housearabic")
    var housearabic: String? = "",
    @SerializedName("houseenglish")
    var houseenglish: String? = "",
    @SerializedName("ktm_x")
    var ktmX: Double? = 0.0,
    @SerializedName("ktm_y")
    var ktmY: Double? = 0.0,
    @SerializedName("lat")
    var lat: Double? = 0.0,
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("lon")
    var lon: Double? = 0.0,
    @SerializedName("neighborhoodarabic")
    var neighborhoodarabic: String? = "",
    @SerializedName("neighborhoodenglish")
    var neighborhoodenglish: String? = "",
    @SerializedName("neighborhoodid")
    var neighborhoodid: Int? = 0,
    @SerializedName("objectid")
    var objectid: Int? = 0,
    @SerializedName("parcelarabic")
    var parcelarabic: String? = "",
    @SerializedName("parcelenglish")
    var parcelenglish: String? = "",
    @SerializedName("streetarabic")
    var streetarabic: String? = "",
    @SerializedName("streetenglish")
    var streetenglish: String? = "",
    @SerializedName("unit_no")
    var unitNo: Any? = Any(),
    @SerializedName("utm_x")
    var utmX: Double? = 0.0,
    @SerializedName("utm_y")
    var utmY: Double? = 0.0,
    @SerializedName("wsphere_x")
    var wsphereX: Double? = 0.0,
    @SerializedName("wsphere_y")
    var wsphereY: Double? = 0.0
)

/*
 * Gson model of per-model fare tables; the nested classes are Parcelable so a Data can travel in
 * an Intent or Bundle.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Fare table per vehicle model. Data.id is the model id; each FareDetail is one distance band.
 */
data class ModelFaresListResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    @Parcelize
    data class Data(
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("fare_details")
        var fareDetails: List<FareDetail>? = listOf()
    ) : Parcelable {

        /**
         * distance and perKm arrive as text, while price and pricePerKm are Doubles.
         */
        @Parcelize
        data class FareDetail(
            @SerializedName("distance")
            var distance: String? = "",
            @SerializedName("price")
            var price: Double? = 0.0,
            @SerializedName("price_per_km")
            var pricePerKm: Double? = 0.0,
            @SerializedName("per_km")
            var perKm: String? = ""
        ) : Parcelable
    }
}

/*
 * Gson maps a JSON fare calculation reply onto these classes: a success flag and a list of
 * per-model entries, each carrying distance and fare as strings plus a nested object of Double
 * amounts.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class FareGeneralCalculationResponse(

    @SerializedName("success")
    var success: Boolean,

    @SerializedName("fare_data")
    var fareData: List<FareData>
) {
    /**
     * Distance and fare stay strings as received, so callers must parse them before doing any
     * arithmetic.
     */
    data class FareData(
        @SerializedName("model_id")
        var modelId: String,

        @SerializedName("distance")
        var distance: String,

        @SerializedName("fare")
        var fare: String,

        @SerializedName("fare_data")
        var fareData: FareData
    ) {
        /**
         * Gson fills these fields by the JSON keys in the SerializedName annotations, not by the
         * Kotlin property names.
         */
        data class FareData(
            @SerializedName("added")
            var added: Double,

            @SerializedName("per_km")
            var perKm: Double,

            @SerializedName("price")
            var price: Double,

            @SerializedName("price_per_km")
            var pricePerKm: Double,

            @SerializedName("total_amount")
            var totalAmount: Double,

            @SerializedName("wagon_cut")
            var wagonCut: Double,

            @SerializedName("weight")
            var weight: Double,

            @SerializedName("wt")
            var wt: Double
        )
    }
}

/*
 * Models a fare-calculation reply as Gson data classes, with each SerializedName tying a property
 * to its JSON key, plus helpers that turn nullable fare values into numbers. The outer object
 * holds a success flag and one FareData. That FareData nests a per-kilometre breakdown, a per-hour
 * extra-help breakdown and a single extra-help fare. Every property is nullable with a default,
 * and the helpers read null as 0.0 or ["0"].
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class FareModelCalculationResponse(

    @SerializedName("success")
    var success: Boolean? = false,

    @SerializedName("fare_data")
    var fareData: FareData? = FareData()

) {

    /**
     * Both this class and FareData2 read a "fare_data" key, one at the top level and one nested
     * inside it, so only the Kotlin names tell them apart.
     */
    data class FareData(

        @SerializedName("model_id")
        var modelId: Double? = 0.0,

        @SerializedName("distance")
        var distance: String? = "",

        @SerializedName("fare")
        var fare: String? = "0",

        @SerializedName("extra_help")
        var extraHelp: ExtraHelp? = ExtraHelp(),

        @SerializedName("fare_data")
        var fareData: FareData2? = FareData2(),

        @SerializedName("fare_data_extra_help")
        var fareDataExtraHelp: FareDataExtraHelp? = FareDataExtraHelp(),

        @SerializedName("pick_and_pay")
        var pick_and_pay: Double? = 0.0

    ) {

        data class ExtraHelp(
            @SerializedName("fare")
            var fare: Double? = 0.0
        )

        data class FareDataExtraHelp(

            @SerializedName("min_hour")
            var minHour: Double? = 0.0,

            @SerializedName("per_hour")
            var perHour: Double? = 0.0,

            @SerializedName("per_hour_price")
            var perHourPrice: Double? = 0.0,

            @SerializedName("price")
            var price: Double? = 0.0,

            @SerializedName("total_amount")
            var totalAmount: Double? = 0.0,
            @SerializedName("wagon_cut")
            var wagonCut: Double? = 0.0
        )

        data class FareData2(

            @SerializedName("added")
            var added: Double? = 0.0,

            @SerializedName("min_km")
            var minKm: Double? = 0.0,

            @SerializedName("per_km")
            var perKm: Double? = 0.0,

            @SerializedName("price")
            var price: Double? = 0.0,

            @SerializedName("price_per_km")
            var pricePerKm: Double? = 0.0,

            @SerializedName("total_amount")
            var totalAmount: Double? = 0.0,

            @SerializedName("wagon_cut")
            var wagonCut: Double? = 0.0,

            @SerializedName("weight")
            var weight: Double? = 0.0,

            @SerializedName("wt")
            var wt: Double? = 0.0
        ) {
            // Printed under the "FareData" label
            override fun toString(): String {
                return "FareData(added=" + added + ", minKm=" + minKm + ", perKm=" + perKm + ", price=" + price +
                        ", pricePerKm=" + pricePerKm + ", totalAmount=" + totalAmount + ", wagonCut=" + wagonCut +
                        ", weight=" + weight + ", wt=" + wt + ")"
            }
        }
    }
}

fun String?.fareTotal(): Double {
    this ?: return 0.0
    return split(",").sumOf { it.toDouble() }
}

/**
 * Null gives ["0"], the same list the string "0" would give, so a caller reading the first element
 * always finds one.
 */
fun String?.splitIndexes(): List<String> {
    this ?: return listOf("0")
    return this.split(",")
}

/**
 * Lets a numeric fare use the same fareTotal call as the text fare, with null read as 0.0.
 */
fun Double?.fareTotal(): Double {
    this ?: return 0.0
    return this
}

// Call forms for values read through a safe call, where fareData?.fare.fareTotal() would give
// null, not 0.0, for a null fareData.
@JvmName("fareTotalOf") fun fareTotal(value: String?): Double = value.fareTotal()
@JvmName("fareTotalOf") fun fareTotal(value: Double?): Double = value.fareTotal()
@JvmName("splitIndexesOf") fun splitIndexes(value: String?): List<String> = value.splitIndexes()

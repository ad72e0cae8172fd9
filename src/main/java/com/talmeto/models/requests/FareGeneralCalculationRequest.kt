/*
 * Gson request body for a fare calculation without a model; each field is nullable and defaults to
 * zero or false.
 */
package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

data class FareGeneralCalculationRequest(

    //This model holds params of API
    @SerializedName("distance")
    var distance: String? = "0",

    @SerializedName("is_business")
    var isBusiness: Boolean? = false,

    @SerializedName("extra_help")
    var extraHelp: Boolean? = false,

    @SerializedName("duration")
    var duration: Int? = 0,


)

/*
 * Gson request body for a fare calculation for one model: the general request's fields plus
 * model_id and extra_help_count, which defaults to 1 rather than 0. The top-level setters below
 * each assign one field, so callers can fill an instance step by step.
 */
package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

data class FareModelCalculationRequest(

    //This model holds params of API
    @SerializedName("model_id")
    var modelId: Int? = 0,

    @SerializedName("distance")
    var distance: String? = "0",

    @SerializedName("is_business")
    var isBusiness: Boolean? = false,

    @SerializedName("extra_help")
    var extraHelp: Boolean? = false,

    @SerializedName("duration")
    var duration: Int? = 0,

    @SerializedName("extra_help_count")
    var extraHelpCount: Int? = 1,


)

// Java-style setters, as ItemsInformationFragment calls them
fun FareModelCalculationRequest.setModelId(value: Int?) { modelId = value }
/**
 * Distance stays a string, while duration is an integer.
 */
fun FareModelCalculationRequest.setDistance(value: String?) { distance = value }
fun FareModelCalculationRequest.setExtraHelp(value: Boolean?) { extraHelp = value }
fun FareModelCalculationRequest.setDuration(value: Int?) { duration = value }
fun FareModelCalculationRequest.setExtraHelpCount(value: Int?) { extraHelpCount = value }

package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Longitude is sent under key "long"; default Gson omits a null model.
 */
data class NearbyModelsRequest(

    //This model holds params of API
    @SerializedName("model")
    var model: String? = null,

    @SerializedName("lat")
    var lat: Double? = 0.0,

    @SerializedName("long")
    var long: Double? = 0.0
)

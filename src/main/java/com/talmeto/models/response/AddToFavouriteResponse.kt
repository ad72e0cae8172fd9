/*
 * Maps a JSON reply's status and message keys, defaulting to 0 and an empty string.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

data class AddToFavouriteResponse(
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("message")
        var message : String = ""
)

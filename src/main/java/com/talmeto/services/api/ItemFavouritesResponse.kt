package com.talmeto.services.api

import com.google.gson.annotations.SerializedName

/**
 * Reply to list_item_favorites and model_favorite_packages.
 */
data class ItemFavouritesResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<ItemFavouritesResponseData>? = listOf()
)

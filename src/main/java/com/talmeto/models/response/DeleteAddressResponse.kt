package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Reply to remove_address and save_address. Status 1 is success; the callers of save_address read
 * it.
 */
class DeleteAddressResponse(
    @SerializedName("status")
    var status: Int = 0
)

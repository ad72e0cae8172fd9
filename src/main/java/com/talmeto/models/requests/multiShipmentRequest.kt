package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Body of add_multi_shipment: one ShipmentRequest per leg, in stop order.
 */
class multiShipmentRequest {
    @SerializedName("shipment_details")
    var shipment_details: List<ShipmentRequest>? = null
}

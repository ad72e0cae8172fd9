package com.talmeto.models.response

/**
 * Reply to get_ongoing_shipment. Nothing reads it; ongoing shipments come from Firebase.
 */
class OngoingShipmentsResponse

/*
 * Shows a progress dialog, then asynchronously requests this shipment's fare and passes the reply
 * to FareOfShipmentCallback.
 */
package com.talmeto.home

import com.talmeto.models.response.Shipment
import com.talmeto.utils.utils.WagonServicesHelper

class PaymentPendingFareRunnable (val activity: ShipmentDetailTrackingActivity,val shipment: Shipment) : Runnable {

    override fun run() {
        activity.showProgressDialog("")
        val apiRequests = WagonServicesHelper()
                    .wagonServices
                .getFareOfShipment(shipment.shipment_id.toInt())
        apiRequests.enqueue(FareOfShipmentCallback(this))
    }
}

/*
 * Handles the fare reply for the runnable's pending shipment. The dialog is always dismissed, and
 * only when data has an entry is the first entry's totalFare stored on the shipment and the
 * payment box shown.
 */
package com.talmeto.home

import com.talmeto.models.response.ShipmentFareResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FareOfShipmentCallback(private val runnable: PaymentPendingFareRunnable) : Callback<ShipmentFareResponse> {

    override fun onFailure(call: Call<ShipmentFareResponse>?, t: Throwable?) {
        runnable.activity.destroyDialog()
    }

    override fun onResponse(call: Call<ShipmentFareResponse>?, response: Response<ShipmentFareResponse>?) {
        runnable.activity.destroyDialog()
        if (!response?.body()?.data.isNullOrEmpty()) {
            runnable.shipment.total = response?.body()?.data?.get(0)!!.totalFare!!
            runnable.activity.showPaymentBox(runnable.shipment)
        }
    }
}

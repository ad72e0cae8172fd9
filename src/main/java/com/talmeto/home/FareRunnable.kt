/*
 * Fetches the fare of the first shipment detail, stores the total on that detail and opens the
 * payment box with it.
 */
package com.talmeto.home

import com.talmeto.models.response.ShipmentFareResponse
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FareRunnable(private val listener: FareClickListener) : Runnable {
    override fun run() {
        // Throws if data, its first entry or the first shipment detail is missing.
        val detail  = listener.mShipment.data!![0]?.shipmentDetails?.get(0)!!
        listener.activity.showProgressDialog("")
        // shipmentId must be numeric text, or toInt throws NumberFormatException before any
        // request is sent.
        WagonServicesHelper().wagonServices.getFareOfShipment(detail.shipmentId!!.toInt()).enqueue(object : Callback<ShipmentFareResponse> {
            override fun onFailure(call: Call<ShipmentFareResponse>?, t: Throwable?) {
                listener.activity.destroyDialog()
            }

            override fun onResponse(call: Call<ShipmentFareResponse>?, response: Response<ShipmentFareResponse>?) {
                listener.activity.destroyDialog()
                // On failure, a missing body or empty data, only the dialog closes and no payment
                // box appears.
                if (response?.body() != null && !response.body()?.data.isNullOrEmpty()) {
                    detail.fare = response.body()?.data?.get(0)?.totalFare!!
                    listener.activity.showPaymentBox(detail)
                }

            }
        })
    }

}

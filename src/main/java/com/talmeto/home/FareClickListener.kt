/*
 * Starts the fare lookup for the shown shipment when the view is clicked, on the main thread.
 */
package com.talmeto.home

import android.view.View

import com.talmeto.models.response.ShipmentDetailsResponse

class FareClickListener(val activity: BookingDetailActivity, val mShipment: ShipmentDetailsResponse) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.runOnUiThread(FareRunnable(this))
    }

}

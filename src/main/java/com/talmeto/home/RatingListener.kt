/*
 * Handles the rating dialog's choices for a shipment. Cancelling dismisses any open dialog and,
 * one second later, finishes the activity through CancelRatingRunnable. Submitting sends the
 * customer, driver and shipment ids, the rating and the comment as strings to rateDriver, and
 * DriverRatingCallback handles the reply.
 */
package com.talmeto.home

import android.os.Handler
import com.talmeto.models.response.Shipment
import com.talmeto.utils.utils.WagonServicesHelper

class RatingListener(
    val activity: ShipmentDetailTrackingActivity,
    private val shipment: Shipment?
) : ShipmentRatingDialog.ShipmentRatingDialogListener {

    override fun cancelRating() {
        if (activity.mShipmentRatingDialog != null) activity.mShipmentRatingDialog!!.dismiss()
        Handler().postDelayed(CancelRatingRunnable(this), 1000)
    }

    override fun initRating(mRating: Float, mComment: String) {
        // With a null shipment, submitting does nothing: no progress dialog and no request.
        if (shipment != null) {
            activity.showProgressDialog("")
            val apiRequests = WagonServicesHelper()
                .wagonServices
                .rateDriver(
                    "${activity.mCustomerID}",
                    "${shipment.driver_id}",
                    "${shipment.shipment_id}",
                    "$mRating",
                    mComment
                )
            apiRequests.enqueue(DriverRatingCallback(this))
        }

    }
}

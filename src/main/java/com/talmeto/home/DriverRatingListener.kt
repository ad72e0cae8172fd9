/*
 * Submits a driver rating from the rating dialog for the booking screen; cancelling only dismisses
 * the dialog.
 */
package com.talmeto.home

import com.talmeto.models.response.ShipmentDetailsResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

class DriverRatingListener(val activity: BookingDetailActivity, val mDriver: ShipmentDetailsResponse.Data.DriverDetail, val mShipment: ShipmentDetailsResponse) : com.talmeto.home.ShipmentRatingDialog.ShipmentRatingDialogListener {
    override fun cancelRating() {
        activity.mShipmentRatingDialog?.dismiss()
    }

    override fun initRating(mRating: Float, mComment: String) {
        activity.showProgressDialog("")
        // The rating is sent as text, so 4.5f becomes "4.5"; a missing first data entry or
        // shipment detail throws here.
        WagonServicesHelper().wagonServices.rateDriver("${UserPreferences().userID}", "${mDriver.id}", "${mShipment.data!![0]!!.shipmentDetails!![0]!!.shipmentId}", "$mRating", mComment).enqueue(DriverRatingCallback(this))

    }
}

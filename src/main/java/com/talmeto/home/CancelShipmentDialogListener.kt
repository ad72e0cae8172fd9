/*
 * Sends the cancel request with the user ID, shipment ID and typed reason when the positive button
 * is pressed; the negative button does nothing.
 */
package com.talmeto.home

import com.talmeto.utils.MyDialogueInputDoubleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

class CancelShipmentDialogListener(val activity: BookingDetailActivity, val mShipmentID: String) : MyDialogueInputDoubleButton {

    override fun onPositiveClick(input: String?) {
        activity.showProgressDialog("")
        // A null input is sent as the text "null" through toString.
        WagonServicesHelper().wagonServices.cancelScheduledShipment("${UserPreferences().userID}","$mShipmentID", input.toString()).enqueue(CancelShipmentCallback(this))

    }

    override fun onNegativeClick() {
    }
}

/*
 * Listener for the cancel-confirmation dialog. On OK it shows a progress dialog and posts the
 * cancellation with the user ID, the shipment ID and the typed reason.
 * CancelScheduledShipmentCallback then closes the dialog and handles the reply.
 */
package com.talmeto.shipment

import com.talmeto.services.api.CancelScheduleResponse
import com.talmeto.utils.MyDialogueInputDoubleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call

class CancelScheduledShipmentClickListener(val activity: ItemDetailsPagedActivity, private  var mShipmentID: String) :
    MyDialogueInputDoubleButton {

    override fun onNegativeClick() {

    }

    override fun onPositiveClick(input: String?) {
        activity.showProgressDialog("")
        val call: Call<CancelScheduleResponse>

        // If the reason is null, toString() turns it into the text "null" rather than an empty
        // string.
        call = WagonServicesHelper().wagonServices.
            cancelScheduledShipment("" + UserPreferences().userID,
                "" + mShipmentID,input.toString())

        call.enqueue(CancelScheduledShipmentCallback(this))

    }

}

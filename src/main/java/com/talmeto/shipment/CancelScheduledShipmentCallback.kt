/*
 * Handles the server reply to a scheduled-shipment cancellation. It first closes the progress
 * dialog that the click listener opened, then shows a toast with the outcome. Only a body with
 * status 1 counts as cancelled, and in that case the activity finishes with RESULT_OK so the
 * screen that started it can react.
 */
package com.talmeto.shipment

import android.app.Activity
import android.widget.Toast

import com.talmeto.R
import com.talmeto.services.api.CancelScheduleResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancelScheduledShipmentCallback(
    private val clickListener: CancelScheduledShipmentClickListener
) : Callback<CancelScheduleResponse> {
    override fun onFailure(call: Call<CancelScheduleResponse>, t: Throwable) {

        // On a network failure the dialog is closed, but no toast is shown and the activity stays
        // open.
        clickListener.activity.destroyDialog()
    }

    override fun onResponse(
        call: Call<CancelScheduleResponse>,
        response: Response<CancelScheduleResponse>?
    ) {

        clickListener.activity.destroyDialog()
        val mResponseBody = response?.body()

        // A null response, a null body, or a null or non-1 status all lead to the "failed" toast.
        if (mResponseBody?.status != null && mResponseBody.status == 1) {
            Toast.makeText(
                clickListener.activity,
                clickListener.activity.getString(R.string.cancelled), Toast.LENGTH_SHORT
            ).show()

            clickListener.activity.setResult(Activity.RESULT_OK)
            clickListener.activity.finish()


        } else {
            Toast.makeText(
                clickListener.activity,
                clickListener.activity.getString(R.string.failed), Toast.LENGTH_SHORT
            ).show()
        }

    }
}

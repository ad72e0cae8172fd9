/*
 * Handles the reply to a cancel-shipment request: the dialog is removed on every outcome, then a
 * status of 1 shows a cancelled message and closes the booking screen, while any other reply shows
 * a failure message.
 */
package com.talmeto.home

import android.widget.Toast

import com.talmeto.R
import com.talmeto.services.api.CancelScheduleResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancelShipmentCallback(private val listener: CancelShipmentDialogListener) : Callback<CancelScheduleResponse>{
    /**
     * A network failure only removes the dialog and shows no message.
     */
    override fun onFailure(call: Call<CancelScheduleResponse>?, t: Throwable?) {
        listener.activity.destroyDialog()
    }

    override fun onResponse(call: Call<CancelScheduleResponse>?, response: Response<CancelScheduleResponse>?) {
        listener.activity.destroyDialog()
        if (response?.body() != null && response.body()!!.status == 1){
            Toast.makeText(listener.activity, listener.activity.getString(R.string.cancelled), Toast.LENGTH_SHORT).show()
            listener.activity.finish()
        } else {
            Toast.makeText(listener.activity, listener.activity.getString(R.string.failed), Toast.LENGTH_SHORT).show()
        }
    }

}

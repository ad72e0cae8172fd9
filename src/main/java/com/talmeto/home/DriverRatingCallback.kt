package com.talmeto.home

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.talmeto.R
import com.talmeto.services.api.DriverRatingResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverRatingCallback(private val listener: DriverRatingListener): Callback<DriverRatingResponse> {
    override fun onFailure(call: Call<DriverRatingResponse>?, t: Throwable?) {
        listener.activity.destroyDialog()
    }

    override fun onResponse(call: Call<DriverRatingResponse>?, response: Response<DriverRatingResponse>?) {
        listener.activity.destroyDialog()
        // Only status 1 counts as success.
        if (response?.body()?.status == 1) {
            Toast.makeText(listener.activity, "Rating submitted successfully", Toast.LENGTH_SHORT).show()
            listener.activity.mShipmentRatingDialog?.dismiss()
            // Hides the rating section so the shipment cannot be rated again from this screen.
            listener.activity.findViewById<LinearLayout>(R.id.shipment_detail_driver_rate_layout).visibility=View.GONE
        } else if (response != null) {
            Toast.makeText(listener.activity, "Failed", Toast.LENGTH_SHORT).show()
        }
    }

}

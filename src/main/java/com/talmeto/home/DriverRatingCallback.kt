/*
 * Closes the waiting dialog on every reply or failure, then reacts to the rating result with each
 * screen's own messages and follow-up. Each constructor sets only one of the two listener fields,
 * so each branch below runs for exactly one screen.
 */
package com.talmeto.home

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.talmeto.R
import com.talmeto.services.api.DriverRatingResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rating reply for the booking detail screen (DriverRatingListener) or the tracking screen
 * (RatingListener); the constructor used decides which one is answered.
 */
class DriverRatingCallback : Callback<DriverRatingResponse> {

    private var bookingListener: DriverRatingListener? = null
    private var trackingListener: RatingListener? = null

    constructor(listener: DriverRatingListener) {
        bookingListener = listener
    }

    internal constructor(listener: RatingListener) {
        trackingListener = listener
    }

    /**
     * A failed call only closes the dialog; neither screen shows a message.
     */
    override fun onFailure(call: Call<DriverRatingResponse>, t: Throwable) {
        bookingListener?.let { listener ->
            listener.activity.destroyDialog()
        }
        trackingListener?.let { listener ->
            listener.activity.destroyDialog()
        }
    }

    override fun onResponse(
        call: Call<DriverRatingResponse>,
        response: Response<DriverRatingResponse>?
    ) {
        bookingListener?.let { listener ->
            listener.activity.destroyDialog()
            // Success needs a body whose status is 1; the rating dialog is then dismissed and the
            // driver-rating section of the booking screen is hidden.
            if (response?.body()?.status == 1) {
                Toast.makeText(listener.activity, "Rating submitted successfully", Toast.LENGTH_SHORT).show()
                listener.activity.mShipmentRatingDialog?.dismiss()
                listener.activity.findViewById<LinearLayout>(R.id.shipment_detail_driver_rate_layout).visibility=View.GONE
            } else if (response != null) {
                Toast.makeText(listener.activity, "Failed", Toast.LENGTH_SHORT).show()
            }
        }
        trackingListener?.let { listener ->
            listener.activity.destroyDialog()
            if (response != null) {
                when {
                    response.body()?.status == 1 -> {
                        Toast.makeText(
                            listener.activity,
                            listener.activity.getString(R.string.rating_success),
                            Toast.LENGTH_SHORT
                        ).show()

                        if (listener.activity.mShipmentRatingDialog != null)
                            listener.activity.mShipmentRatingDialog!!.dismiss()

                        // The tracking screen closes one second (1000 ms) after success, once the
                        // rating dialog has been dismissed.
                        Handler().postDelayed(Runnable {
                            listener.activity.finish()
                        }, 1000)
                    }
                    else -> Toast.makeText(listener.activity, R.string.failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

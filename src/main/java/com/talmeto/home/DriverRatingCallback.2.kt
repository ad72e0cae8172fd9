package com.talmeto.home

import android.os.Handler
import android.widget.Toast
import com.talmeto.R
import com.talmeto.services.api.DriverRatingResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverRatingCallback internal constructor(private val listener: RatingListener): Callback<DriverRatingResponse> {

    /**
     * On failure only the progress dialog closes; no message appears and the screen stays open.
     */
    override fun onFailure(call: Call<DriverRatingResponse>, t: Throwable) {
        listener.activity.destroyDialog()

    }

    override fun onResponse(
        call: Call<DriverRatingResponse>,
        response: Response<DriverRatingResponse>?
    ) {
        listener.activity.destroyDialog()
        if (response != null) {
            when {
                // Only status 1 counts as success. A null body or any other status shows the
                // failure toast.
                response.body()?.status == 1 -> {
                    Toast.makeText(
                        listener.activity,
                        listener.activity.getString(R.string.rating_success),
                        Toast.LENGTH_SHORT
                    ).show()

                    if (listener.activity.mShipmentRatingDialog != null)
                        listener.activity.mShipmentRatingDialog!!.dismiss()

                    // The screen finishes one second later, after the toast has been shown and the
                    // rating dialog dismissed.
                    Handler().postDelayed(Runnable {
                        listener.activity.finish()
                    }, 1000)
                }
                else -> Toast.makeText(listener.activity, R.string.failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/*
 * Requests the distance and path between the from and to strings from the backend, using the
 * Google distance key from resources, while a progress dialog shows. A reply with status "1" goes
 * on to HomeActivity.checkFareAndShowWagonSelection with mPreferredModel; any other reply sends
 * the user back and reports invalid locations.
 */
package com.talmeto.home

import android.widget.Toast
import com.talmeto.R
import com.talmeto.models.response.DistanceAndPathResponse
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DrawRequestRouteRunnable(private val activity: HomeActivity, private val mFromString: String, private val mToString: String, private val mPreferredModel: Int) : Runnable {
    override fun run() {
        activity.showProgressDialog("")
        val wagonServices = WagonServicesHelper().wagonServices
        wagonServices.getDistanceFromLocations(mFromString, mToString, activity.getString(R.string.google_api_key_distance))
                .enqueue(object : Callback<DistanceAndPathResponse?> {

                    // A network failure only dismisses the dialog, with no back navigation or
                    // message.
                    override fun onFailure(call: Call<DistanceAndPathResponse?>?, t: Throwable?) {
                        activity.destroyDialog()
                    }

                    override fun onResponse(call: Call<DistanceAndPathResponse?>?, response: Response<DistanceAndPathResponse?>?) {
                        // status is text, so it is compared with the string "1".
                        if (response?.body() != null && response.body()!!.status == "1") {
                            activity.checkFareAndShowWagonSelection(mPreferredModel, response.body())
                        } else {
                            // The server's message is shown only when a body arrived.
                            if (response?.body() != null) Toast.makeText(activity, response.body()!!.message, Toast.LENGTH_LONG).show()
                            activity.handleBackNavigation(true)
                            activity.destroyDialog()
                            activity.showMsgForInvalidLocations()
                        }
                    }
                })
    }

}

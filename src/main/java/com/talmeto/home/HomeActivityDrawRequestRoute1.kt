package com.talmeto.home

import android.widget.Toast
import com.talmeto.R
import com.talmeto.models.response.DistanceAndPathResponse
import com.talmeto.utils.utils.WagonServicesHelper
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the distance service for the path between the two places, then either checks the fare or
 * backs out of the request.
 */
internal class HomeActivityDrawRequestRoute1(private val activity: HomeActivity, private val mFromString: Ref.ObjectRef<*>, private val mToString: Ref.ObjectRef<*>, private val mPreferredModel: Int) : Runnable {
    override fun run() {
        activity.showProgressDialog("")
        val wagonServices = WagonServicesHelper().wagonServices
        // The Ref holders are read only when this runs, so they supply whatever strings were last
        // assigned to them.
        wagonServices.getDistanceFromLocations(mFromString.element as String?, mToString.element as String?, activity.getString(R.string.google_api_key_distance))
                .enqueue(object : Callback<DistanceAndPathResponse?> {

                    override fun onFailure(call: Call<DistanceAndPathResponse?>?, t: Throwable?) {
                        activity.destroyDialog()
                    }

                    override fun onResponse(call: Call<DistanceAndPathResponse?>?, response: Response<DistanceAndPathResponse?>?) {
                        // Status is compared as the string "1"; any other value, or a null body,
                        // takes the failure branch.
                        if (response?.body() != null && response.body()!!.status == "1") {
                            activity.checkFareAndShowWagonSelection(mPreferredModel, response.body())
                        } else {
                            // The server message is shown only when a body exists; going back and
                            // the invalid-location message happen either way.
                            if (response?.body() != null) Toast.makeText(activity, response.body()!!.message, Toast.LENGTH_LONG).show()
                            activity.handleBackNavigation(true)
                            activity.destroyDialog()
                            activity.showMsgForInvalidLocations()
                        }
                    }
                })
    }

}

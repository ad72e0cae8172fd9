/*
 * Handles the fare calculation reply on HomeActivity. With a body, it draws the pickup route and
 * each filled stop's route, stores their bounds in mRouteBounds, then loads the wagon models and
 * shows the selection card with the reply and mPreferredModel. Locations come from HomeActivity's
 * static fields, and every path shown ends by dismissing the progress dialog.
 */
package com.talmeto.home

import android.widget.ImageView
import com.google.android.gms.maps.model.LatLngBounds
import com.talmeto.R
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.models.response.FareGeneralCalculationResponse
import com.talmeto.utils.WagonItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckFareAndShowWagonSelectionCallback internal constructor(
    private val activity: HomeActivity,
    private val mPreferredModel: Int
) : Callback<FareGeneralCalculationResponse> {

    override fun onFailure(call: Call<FareGeneralCalculationResponse>?, t: Throwable?) {
        activity.destroyDialog()
    }

    override fun onResponse(call: Call<FareGeneralCalculationResponse>?, response: Response<FareGeneralCalculationResponse>?) {
        if (response?.body() != null) {
            try {
                // The builder is replaced before the routes are drawn and built after them;
                // build() throws IllegalStateException if no point was included.
                activity.builder = LatLngBounds.Builder()

                // mFromLocation must be set, because its route is drawn unconditionally and a null
                // location throws here.
                activity.drawRequestRouteFromPolyline(HomeActivity.mFromLocation!!.mRoute, null)
                // Stops run in order 1 to 4, and a stop without a route, or with a blank one, is
                // skipped.
                if (HomeActivity.mToLocation1?.mRoute != null && HomeActivity.mToLocation1?.mRoute?.isNotBlank() == true) activity.drawRequestRouteFromPolyline(HomeActivity.mToLocation1?.mRoute, null)
                if (HomeActivity.mToLocation2?.mRoute != null && HomeActivity.mToLocation2?.mRoute?.isNotBlank() == true) activity.drawRequestRouteFromPolyline(HomeActivity.mToLocation2?.mRoute, null)
                if (HomeActivity.mToLocation3?.mRoute != null && HomeActivity.mToLocation3?.mRoute?.isNotBlank() == true) activity.drawRequestRouteFromPolyline(HomeActivity.mToLocation3?.mRoute, null)
                if (HomeActivity.mToLocation4?.mRoute != null && HomeActivity.mToLocation4?.mRoute?.isNotBlank() == true) activity.drawRequestRouteFromPolyline(HomeActivity.mToLocation4?.mRoute, null)
                activity.mRouteBounds = activity.builder.build()
            } finally {
                // This is in finally, so the models load and the dialog closes even if drawing
                // throws.
                WagonPropertiesHelper.getWagonModels(object : WagonPropertiesHelper.WagonModelsListener {
                    override fun onSuccess(mWagonItemList: ArrayList<WagonItem?>) {
                        activity.destroyDialog()
                        activity.showBottomWagonSelectionCard(mPreferredModel, response.body(), mWagonItemList)
                        // One second after the card is shown, this taps the recenter button in
                        // code.
                        activity.handler.postDelayed({
                            activity.findViewById<ImageView>(R.id.recenterLocationIV).performClick()
                        }, 1000)
                    }

                    override fun onFailed() {
                        activity.destroyDialog()
                    }
                }, true)
            }

        } else {
            activity.destroyDialog()
        }
    }
}

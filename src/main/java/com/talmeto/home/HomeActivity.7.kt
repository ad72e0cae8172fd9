package com.talmeto.home

import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.requests.FareGeneralCalculationRequest
import com.talmeto.models.response.DistanceAndPath
import com.talmeto.models.response.DistanceAndPathResponse
import com.talmeto.utils.CustomDrawMarker
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks, OnMapReadyCallback {

    private var map: GoogleMap? = null


    /**
     * These stops live in the companion object, so every instance of this activity shares them and
     * they outlast the activity itself until the process ends.
     */
    companion object {
        private var mFromLocation: AddressSelectionModal? = null
        private var mToLocation1: AddressSelectionModal? = null
        private var mToLocation2: AddressSelectionModal? = null
        private var mToLocation3: AddressSelectionModal? = null
        private var mToLocation4: AddressSelectionModal? = null
        private var mToLocation5: AddressSelectionModal? = null
    }


    /**
     * Type picks which stop receives the leg: 0 is the origin, 1 to 4 are mToLocation1 to
     * mToLocation4, and any other value writes nothing. Only the first row, first element and
     * first route are read. When the distance or its rows are missing, the stop keeps whatever
     * values it held before.
     */
    private fun loadDistanceRoutes(mDistanceResponse:DistanceAndPath?,  type:Int){

        val mDistance = mDistanceResponse?.getDistance()
        val mPathResponse = mDistanceResponse?.getDirection()
        if (mDistance != null) {
            if (mDistance?.getRows()?.isNotEmpty() == true) {
                val mRows = mDistance?.getRows()?.get(0)
                val mElements = mRows?.getElements()?.get(0)
                val mDistanceEncoded = mPathResponse?.getRoutes()?.get(0)?.getOverviewPolyline()?.getPoints()
                when(type){
                    0 ->{
                        mFromLocation?.mDistance = mElements?.getDistance()?.getValue()
                        mFromLocation?.mDuration = mElements?.getDuration()?.getValue()
                        mFromLocation?.mRoute = mDistanceEncoded
                    }

                    1 ->{
                        mToLocation1?.mDistance = mElements?.getDistance()?.getValue()
                        mToLocation1?.mDuration = mElements?.getDuration()?.getValue()
                        mToLocation1?.mRoute = mDistanceEncoded

                    }

                    2 ->{
                        mToLocation2?.mDistance = mElements?.getDistance()?.getValue()
                        mToLocation2?.mDuration = mElements?.getDuration()?.getValue()
                        mToLocation2?.mRoute = mDistanceEncoded

                    }
                    3 ->{
                        mToLocation3?.mDistance = mElements?.getDistance()?.getValue()
                        mToLocation3?.mDuration = mElements?.getDuration()?.getValue()
                        mToLocation3?.mRoute = mDistanceEncoded

                    }
                    4 ->{
                        mToLocation4?.mDistance = mElements?.getDistance()?.getValue()
                        mToLocation4?.mDuration = mElements?.getDuration()?.getValue()
                        mToLocation4?.mRoute = mDistanceEncoded

                    }
                }


            }
        }


    }

    lateinit var builder: LatLngBounds.Builder


     fun checkFareAndShowWagonSelection(mPreferredModel: Int, mDistanceResponseFull: DistanceAndPathResponse?) {
         UserPreferences().selectedWagonModel = mPreferredModel
         fetchNearbyWagons("Specific")  // Fetch wagons for the selected model

         toggleLocationCard(false)
         // Index of the last stop; that stop gets the address window marker
         var locationJunction = 0
         // Leg n of the response data goes to the stop with type n, so the data list has to be
         // ordered like the stops. A list shorter than the number of set stops throws here.
         loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(0),0)
         // mFromLocation and mToLocation1 have to be set before this call, because the !! calls
         // throw otherwise. The distance string is the origin leg followed by one comma-separated
         // integer per extra stop, in stop order; with three stops it is the first leg, then
         // ",<leg 2>,<leg 3>".
         var mDistance = mFromLocation!!.mDistance.toString() + ""
         var fromSourceLatLng = LatLng(mFromLocation!!.mLocation()!!.latitude,mFromLocation!!.mLocation()!!.longitude)
         var destLatLng = LatLng(mToLocation1!!.mLocation()!!.latitude, mToLocation1!!.mLocation()!!.longitude)

         CustomDrawMarker.getInstance(this).draw(map,fromSourceLatLng,getWindowForLocation(mFromLocation?.finalAddress),"")

         CustomDrawMarker.getInstance(this).draw(map,fromSourceLatLng,R.drawable.ic_from_point_marker,"")
         CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         // Each stop is checked on its own, so a gap such as mToLocation2 null with mToLocation3
         // set still adds mToLocation3's leg. destLatLng ends up at the last stop that is set.
         if(mToLocation2!=null){
             locationJunction = 1
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(1),1)
             mDistance = mDistance+","+mToLocation2!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation2!!.mLocation()!!.latitude, mToLocation2!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")

         }
         if(mToLocation3!=null){
             locationJunction = 2
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(2),2)
             mDistance = mDistance+","+mToLocation3!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation3!!.mLocation()!!.latitude, mToLocation3!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }
         if(mToLocation4!=null){
             locationJunction = 3
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(3),3)
             mDistance = mDistance+","+mToLocation4!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation4!!.mLocation()!!.latitude, mToLocation4!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }
         if(mToLocation5!=null){
             locationJunction = 4
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(4),4)
             mDistance = mDistance+","+mToLocation5!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation5!!.mLocation()!!.latitude, mToLocation5!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }




         // The address window is drawn only on the last set stop. The origin gets its window
         // above, and the middle stops get plain markers.
         when(locationJunction){
             0 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation1!!.finalAddress),"")
             1 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation2!!.finalAddress),"")
             2 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation3!!.finalAddress),"")
             3 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation4!!.finalAddress),"")
             4 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation5!!.finalAddress),"")
         }

         Log.d("ShowWagonSelection", "...distance not null..")

         val mCalculationRequest = FareGeneralCalculationRequest()
         mCalculationRequest.setBusiness(UserPreferences().isUserBusiness)

         mCalculationRequest.setDistance(mDistance)

         val api = WagonServicesHelper().getWagonServices()
         val call = api.calculateFareForAllModels(mCalculationRequest)

         var checkFareAndShowWagonSelectionCallback = CheckFareAndShowWagonSelectionCallback(this,mPreferredModel)
         call.enqueue(checkFareAndShowWagonSelectionCallback)
     }



    fun showMsgForInvalidLocations() {
        val customDialog = CustomDialog()
        customDialog.showAlertPopupSingleButton(getString(R.string.invalid_locations), getString(R.string.invalid_locations_content), getString(android.R.string.ok), false, null, this)
    }


    fun drawRequestRouteFromPolyline(mEncodeRoute: String?, mVehicleLatLng: LatLng?) {

        val mList = decodePolyline(mEncodeRoute)

        // The vehicle position is appended after the last decoded point, so the line ends at the
        // vehicle.
        if (mVehicleLatLng != null && mList != null) {
            mList.add(mVehicleLatLng)
        }
        // A null decoded list or an uninitialised builder throws inside this try and is only
        // printed, so nothing gets drawn.
        try {

            val polylineOptions = PolylineOptions().width(10f).color(ContextCompat.getColor(this, R.color.colorPrimary))
                .geodesic(true)

            for (z in mList!!) {
                polylineOptions.add(z)
                // Each route point widens the shared bounds, so builder must be initialised before
                // this method runs.
                builder.include(z)
            }
            map!!.addPolyline(polylineOptions)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}

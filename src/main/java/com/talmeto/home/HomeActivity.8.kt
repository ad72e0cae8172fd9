package com.talmeto.home

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonButton
import com.talmeto.constants.WagonModels
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

@SuppressLint("Registered")
class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks,

    OnMapReadyCallback {
    /**
     * Held in the companion, so these values are shared by all instances and outlive the activity
     * until cleared.
     */
    companion object {
        var mFromLocation: AddressSelectionModal? = null
        var mToLocation1: AddressSelectionModal? = null
        var mToLocation2: AddressSelectionModal? = null
        var mToLocation3: AddressSelectionModal? = null
        var mToLocation4: AddressSelectionModal? = null
        var mToLocation5: AddressSelectionModal? = null
        var mLocationTemp: AddressSelectionModal? = null
        var multiShipmentLevel = 0

        var mLastLocation: Location? = null
        var isMultiShipmentEnabled = false
        var isShipmentDone = false

        fun clearLocations() {
            mFromLocation = null
            mLocationTemp = null
            mToLocation1 = null
            mToLocation2 = null
            mToLocation3 = null
            mToLocation4 = null
            mToLocation5 = null
            // The level restarts at 1 here, while its declared start value is 0.
            multiShipmentLevel = 1
            isShipmentDone = false
        }
    }

    private var mTotalWagonsNearby: Int = 0
    private var isWagonSelectionShown = false
    private var map: GoogleMap? = null

    internal lateinit var handler: Handler

    internal var mRouteBounds: LatLngBounds? = null
    private var mNearbyModels: List<NearbyModelsResponse.Data>? = null
    /**
     * Marker per vehicleId currently drawn on the map.
     */
    private var mActiveWagonsMap: HashMap<Int, Marker> = HashMap()

    private fun moveCameraToBound(mAnimate: Boolean = false, isNoWagon: Boolean = false) {
        // Until wagon selection is shown, the camera follows the last known location rather than
        // the route.
        if (!isWagonSelectionShown) {
            Log.i("eee SHOWN", "YES")
            moveCameraToLocation(mLastLocation)
        } else if (mRouteBounds != null) {
            if (!mAnimate) {
                Log.i("eee SHOWN1", "YES")
                // 200 px padding keeps the route ends away from the screen edges.
                val cu = CameraUpdateFactory.newLatLngBounds(
                    mRouteBounds!!, 200
                )
                map?.moveCamera(cu);
            } else {
                Log.i("eee SHOWN2", "YES")
                val cu = CameraUpdateFactory.newLatLngBounds(
                    mRouteBounds!!, 200
                )
                map?.animateCamera(cu, 1000, null);
            }
        }
    }

    /**
     * Blank or null input yields an empty list. Truncated input returns only the points fully
     * decoded before the cut. Example: "AA" decodes to one point (0.00001, 0.00001).
     */
    private fun decodePolyline(encodedPoints: String?): ArrayList<LatLng> {
        if (encodedPoints == null || encodedPoints.trim().isEmpty()) {
            return ArrayList()
        }

        val encodedPointsLength = encodedPoints.length
        val encodedPointsChars = encodedPoints.toCharArray()
        val decodedPoints = ArrayList<LatLng>()
        var index = 0

        // Latitude and longitude accumulate across points because each pair is a delta from the
        // previous point.
        var pointLatitude = 0

        var pointLongitude = 0

        while (index < encodedPointsLength) {
            var pointSingleLatitudeOffset = 0
            var pointSingleLatitude = 0
            var singleLetter: Char

            do {
                // Encoded polyline format: each char minus 63 gives 5 data bits plus a
                // continuation bit 0x20. Infix calls share one precedence, so this is (code and
                // 0x1F) shl offset.
                singleLetter = (encodedPointsChars[index++].code - 63).toChar()
                pointSingleLatitude = pointSingleLatitude or (singleLetter.code and 0x1F shl pointSingleLatitudeOffset)
                pointSingleLatitudeOffset += 5
            } while (singleLetter >= 0x20.toChar() && index < encodedPointsLength)

            // The latitude used the last char, so there is no longitude and the half point is
            // dropped.
            if (index >= encodedPointsLength) {
                return decodedPoints
            }

            // Zigzag sign: an odd value is negative, so '@' (1) gives -1 and 'A' (2) gives +1.
            pointLatitude += if ((pointSingleLatitude and 1) == 1) {
                (pointSingleLatitude shr 1).inv()
            } else {
                pointSingleLatitude shr 1
            }

            pointSingleLatitudeOffset = 0
            pointSingleLatitude = 0

            do {
                singleLetter = (encodedPointsChars[index++].code - 63).toChar()
                pointSingleLatitude = pointSingleLatitude or (singleLetter.code and 0x1F shl pointSingleLatitudeOffset)
                pointSingleLatitudeOffset += 5
            } while (singleLetter >= 0x20.toChar() && index < encodedPointsLength)

            // Input ended while the continuation bit was still set, so this longitude is
            // incomplete.
            if (index >= encodedPointsLength && singleLetter >= 0x20.toChar()) {
                return decodedPoints
            }

            pointLongitude += if ((pointSingleLatitude and 1) == 1) {
                (pointSingleLatitude shr 1).inv()
            } else {
                pointSingleLatitude shr 1
            }
            // Values are scaled by 1e5, so 100000 becomes 1.0 degree.
            decodedPoints.add(LatLng(pointLatitude / 100000.0, pointLongitude / 100000.0))
        }

        return decodedPoints
    }

    fun getWindowForLocation(mAddress: String?): BitmapDrawable? {
        return try {
            val inflater: LayoutInflater =
                layoutInflater
            val customView: View = inflater.inflate(
                R.layout.layout_custom_info_window, null, false
            )
            val tv = customView.findViewById<WagonTextView>(R.id.info_window_location_tv)
            tv.text = mAddress
            // UNSPECIFIED lets the view take its natural size, and layout() must follow, or the
            // drawing cache is empty.
            customView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED
                )
            )
            customView.layout(
                0, 0, customView.measuredWidth, customView.measuredHeight
            )
            customView.isDrawingCacheEnabled = true
            customView.buildDrawingCache()
            BitmapDrawable(
                resources, customView.getDrawingCache()
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun disableWagonSelection() {
        findViewById<ImageView>(R.id.scheduleIV).visibility = View.GONE
        findViewById<WagonButton>(R.id.confirmWagonCL).visibility = View.VISIBLE
        findViewById<WagonButton>(R.id.confirmWagonCL).text = getString(R.string.schedule)
        findViewById<ConstraintLayout>(R.id.confirmWagonCLLayout).visibility = View.VISIBLE
        moveCameraToBound(true, true)
    }

    private fun enableWagonSelection(isCheckFlag: Boolean = true) {
       // When the flag is checked, the decision is left to checkForceScheduleFlag.
       if (isCheckFlag){
           checkForceScheduleFlag()
       }else{
           findViewById<ImageView>(R.id.scheduleIV).visibility = View.VISIBLE
           findViewById<WagonButton>(R.id.confirmWagonCL).visibility = View.VISIBLE
           findViewById<WagonButton>(R.id.confirmWagonCL).text = getString(R.string.confirm_wagon)
           findViewById<ConstraintLayout>(R.id.confirmWagonCLLayout).visibility = View.VISIBLE
       }
    }

    private fun animatePopulateWagonsOnMap(
        mNearbyModelsList: List<NearbyModelsResponse.Data>?,
        mWagonModelID: Int
    ) {

        if (mNearbyModelsList?.isNotEmpty() == true) {
            for (vehicle in mNearbyModelsList) {
                var mVehicleLatLng: LatLng? = null
                if (vehicle?.location != null && vehicle.location!!.isNotEmpty()) {
                    val mCurrentLat =
                        if (vehicle.location!![0] != null) vehicle.location!![0] else null
                    val mCurrentLng =
                        if (mCurrentLat != null && vehicle.location!![1] != null) vehicle.location!![1] else null
                    if (mCurrentLat != null && mCurrentLng != null) {
                        mVehicleLatLng = LatLng(mCurrentLat!!, mCurrentLng!!)
                    }
                    // Known vehicles keep their marker and only move, so markers are not recreated
                    // on every scan.
                    if (mActiveWagonsMap.containsKey(vehicle.vehicleId)) {
                        mActiveWagonsMap[vehicle.vehicleId]!!.position = mVehicleLatLng
                    } else {
                        val marker =
                            MarkerOptions().position(mVehicleLatLng!!)
                        // A model_id of 0 falls back to the model the scan was run for.
                        val model = when {
                            vehicle.model_id != 0
                            -> vehicle.model_id!!
                            else -> mWagonModelID
                        }
                        marker.icon(BitmapDescriptorFactory.fromResource(WagonPropertiesHelper.getTopDownIcon(model)))
                        mActiveWagonsMap[vehicle.vehicleId!!] = map!!.addMarker(marker)
                    }
                }
            }
            if (mActiveWagonsMap.isNotEmpty()) {
                // Markers whose vehicle is no longer in the nearby list
                val currentVehicles = ArrayList<Int>()
                // Stale keys are collected first and removed afterwards, because removing entries
                // while iterating the HashMap would throw ConcurrentModificationException.
                for ((key, _) in mActiveWagonsMap) {
                    var isGone = true
                    for (mData in mNearbyModelsList) {
                        if (mData!!.vehicleId == key) {
                            isGone = false
                        }
                    }
                    if (isGone) {
                        currentVehicles.add(key)
                    }
                }
                for (i in currentVehicles) {
                    mActiveWagonsMap[i]!!.remove()
                    mActiveWagonsMap.remove(i)
                }
            }
        } else if (mActiveWagonsMap.size != 0) {
            clearWagonsOnMap()
        }

        mNearbyModels = mNearbyModelsList
        drawRequestRouteFromPolylineOnlyCamera(
            mFromLocation?.mRoute, getNearestModel(mNearbyModelsList)
        )
    }

    private fun drawRequestRouteFromPolylineOnlyCamera(
        mEncodeRoute: String?,
        mVehicleLatLng: LatLng?
    ) {
        val builder = LatLngBounds.Builder()
        try {
            val mPointsNew = decodePolyline(mEncodeRoute)
            // With no route, the last location is used so the bounds builder is never empty, since
            // build() throws on zero points.
            if (mPointsNew.isEmpty()) {
                mPointsNew.add(LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude))
            }
            if (mVehicleLatLng != null) {
                mPointsNew.add(mVehicleLatLng)
            }
            for (item in mPointsNew) {
                builder.include(item)
            }
            val bounds = builder.build()
            map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), 500, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when bounds fail, so the dialog is always dismissed.
        destroyDialog()
    }

    private fun getNearestModel(mNearbyModelsList: List<NearbyModelsResponse.Data>?): LatLng? {
        return try {
            var mNearDistance: NearbyModelsResponse.Data? = null
            mNearbyModelsList?.forEach {
                // Picks the smallest distance and keeps the first on a tie. An element without a
                // distance is never chosen.
                if ((mNearDistance == null || (it?.distance?.compareTo(mNearDistance!!.distance!!)
                        ?: 0) < 0)
                ) {
                    mNearDistance = it
                }
            }
            if (mNearDistance != null) LatLng(
                mNearDistance!!.location!![0]!!, mNearDistance!!.location!![1]!!
            ) else null
        } catch (e: Exception) {
            null
        }
    }

    private fun clearWagonsOnMap() {
        try {
            mActiveWagonsMap.forEach { (k, v) ->
                mActiveWagonsMap[k]!!.remove()
            }
            // Markers are removed from the map before the table is replaced, so none are left
            // drawn without an entry.
            mActiveWagonsMap = HashMap()
        } catch (e: Exception) {
        }
    }

    private fun currentdate(scheduledDate: String?, scheduledTime: String?): Boolean {
        // True only when both date and time are present.
        return scheduledDate != null && scheduledTime != null
    }

    @Suppress("SameParameterValue")
    private fun toggleLocationCard(show: Boolean) {

    }

    @SuppressLint("SetTextI18n")
    inner class NearbyWagonsReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            // Only result code 11 with a bundle is handled. Other results are ignored.
            if (resultCode == 11 && resultData != null) {
                val mNearbyWagonsList =
                    resultData.getParcelableArrayList<Parcelable>("nearby_wagons_list")
                val mWagonModelID = resultData.getInt(
                    "nearby_wagons_model", WagonModels.SMALL_CAR
                )


                mTotalWagonsNearby =
                    resultData.getInt("nearby_wagons_count", 0)

                val mSelectedScanType =
                    resultData.getString("nearby_wagons_scan_type", "All")

                // Results can arrive after the activity is destroyed, and the map must not be
                // touched then.
                if (!isDestroyed) {
                    animatePopulateWagonsOnMap(
                        mNearbyWagonsList as List<NearbyModelsResponse.Data>?, mWagonModelID
                    )

                    val mLastWagonType =
                        if (mSelectedScanType == "Specific") {
                            UserPreferences().selectedWagonModel
                        } else null

                    // The buttons change only for an "All" scan or a "Specific" scan matching the
                    // saved model. Results for another model leave them as they are.
                    if ((mSelectedScanType == "Specific" && mLastWagonType != null && mWagonModelID == mLastWagonType)
                        || mSelectedScanType == "All"
                    ) {
                        // A count of zero or less offers scheduling only.
                        if (mTotalWagonsNearby <= 0) {
                            Log.i("eee HOME", "mTotalWagonsNearby 0 ")
                            disableWagonSelection()
                        } else {
                            Log.i("eee HOME", "mTotalWagonsNearby 1 ")
                            enableWagonSelection()
                        }
                    }
                }
            }
        }
    }
}

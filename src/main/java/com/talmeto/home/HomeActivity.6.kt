package com.talmeto.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.Utilities
import java.io.Serializable

class HomeActivity: WagonActivity(), NavigationAdapter.NavigationCallbacks, OnMapReadyCallback {

    /**
     * These fields live in the companion object, so every HomeActivity instance shares them and
     * they outlive activity recreation for as long as the process runs.
     */
    companion object {
        private var isMultiShipmentEnabled = false

        private var mToLocation2: AddressSelectionModal? = null
        private var mToLocation3: AddressSelectionModal? = null
        private var mToLocation4: AddressSelectionModal? = null
        private var mToLocation5: AddressSelectionModal? = null

        /**
         * Counts the drop-point rows in use. clearBoxes sets it back to 1, the first drop row
         * only.
         */
        private var multiShipmentLevel = 0

        private var mFromLocation: AddressSelectionModal? = null
        private var mToLocation1: AddressSelectionModal? = null
        private var mLocationTemp: AddressSelectionModal? = null

    }
    private var map: GoogleMap? = null
    private var isPickupSelected = false
    private var mNearbyModels: List<NearbyModelsResponse.Data>? = null

    private var refreshFareFlag = false
    lateinit var builder: LatLngBounds.Builder

    private fun clearBoxes() {
        findViewById<WagonTextView>(R.id.fromLocationET).text = ""
        findViewById<WagonTextView>(R.id.toLocationET1).text = ""
        findViewById<WagonTextView>(R.id.toLocationET2).text = ""
        findViewById<WagonTextView>(R.id.toLocationET3).text = ""
        findViewById<WagonTextView>(R.id.toLocationET4).text = ""
        findViewById<WagonTextView>(R.id.toLocationET5).text = ""
        // Puts the primary marker back to a plain, non-clickable drop-point icon with no padding
        // or background.
        findViewById<ImageView>(R.id.primaryOvalIV).setImageDrawable(resources.getDrawable(R.drawable.ic_to_point_marker))
        findViewById<ImageView>(R.id.primaryOvalIV).isClickable = false
        findViewById<ImageView>(R.id.primaryOvalIV).setPadding(0,0,0,0)
        findViewById<ImageView>(R.id.primaryOvalIV).background = null
        findViewById<ImageView>(R.id.btnAddDropPoint2).visibility = View.GONE
        findViewById<ImageView>(R.id.btnAddDropPoint3).visibility = View.GONE
        findViewById<ImageView>(R.id.btnAddDropPoint4).visibility = View.GONE
        findViewById<ImageView>(R.id.btnAddDropPoint5).visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.toLocationETLayout2).visibility = View.GONE
        findViewById<ImageView>(R.id.removeAddress2).visibility = View.GONE
        findViewById<View>(R.id.ovalDividerView2).visibility = View.GONE
        // Only the first drop row stays in use after a reset, so rows 2 to 5 are hidden below.
        multiShipmentLevel = 1

        findViewById<ConstraintLayout>(R.id.toLocationETLayout3).visibility = View.GONE
        findViewById<ImageView>(R.id.removeAddress3).visibility = View.GONE
        findViewById<View>(R.id.ovalDividerView3).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.toLocationETLayout4).visibility = View.GONE
        findViewById<ImageView>(R.id.removeAddress4).visibility = View.GONE
        findViewById<View>(R.id.ovalDividerView4).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.toLocationETLayout5).visibility = View.GONE
        findViewById<ImageView>(R.id.removeAddress5).visibility = View.GONE
        findViewById<View>(R.id.ovalDividerView5).visibility = View.GONE
        findViewById<WagonButton>(R.id.confirmSelection).visibility = View.GONE
    }

    private fun clearSelectedLocationsRoute() {
        // Does nothing until the map is ready, because map is still null then.
        map?.clear()
        clearWagonsOnMap()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 111) {
            if (resultCode == RESULT_OK && data != null) {
                // The picked address comes back as JSON under "address". checkProceed decides what
                // happens next.
                mLocationTemp = Gson().fromJson(
                    data.getStringExtra("address"),
                    AddressSelectionModal::class.java
                )
                checkProceed()
            }
        }
        else if (requestCode == 114)
        {
            if (resultCode == RESULT_OK)
            {
                setNavigationAdapter()
                // A one-shot flag: it is cleared before redrawing, so a later 114 result does not
                // redraw again.
                if (refreshFareFlag)
                {
                    refreshFareFlag = false
                    drawRequestRoute()
                }
            }
        }
        else if (requestCode == RequestCode.REQUEST_FAVORITES && resultCode == RESULT_OK && data != null)
        {
            val mFavorite: SavedAddressesResponse.Data? =
                data.getParcelableExtra("favourite")
            // The route is redrawn only when a favourite was actually returned.
            if (mFavorite != null)
                drawRequestRoute()
        }
        else if (requestCode == 118 && resultCode == RESULT_OK)
        {
            handleBackNavigation(true)
        }
        else if (requestCode == 1199 && resultCode == RESULT_OK)
        {
            handleBackNavigation(false)
            // ItemDetailsPagedActivity is started with request code 118, so its OK result lands in
            // the 118 branch above.
            val intent = Intent(this@HomeActivity, ItemDetailsPagedActivity::class.java)
            intent.putExtra("shipment_type", when (isPickupSelected)
            {
                true -> BundleValues.Shipment.Type.PICKUP
                false -> BundleValues.Shipment.Type.DELIVERY
            })
            intent.putExtra("shipment_model_id", UserPreferences().selectedWagonModel as Serializable)
            // data can be null here, in which case both schedule extras are sent as null.
            intent.putExtra("shipment_schedule_date", data?.getStringExtra("shipment_schedule_date"))
            intent.putExtra("shipment_schedule_time", data?.getStringExtra("shipment_schedule_time"))
            startActivityForResult(intent, 118)
        }
    }

    private fun drawRequestRoute() {

        // Both the pickup and the first drop point are needed. Without them nothing is drawn and
        // only a log line is written.
        if (mFromLocation == null || mToLocation1 == null)
        {
            Log.i("eee ADDRESS IS NULL", "drawRequestRoute FAIL")
        }
        else
        {
            // assignAvailableModel must return a value here, since the result is forced non-null.
            val intValue = Utilities.assignAvailableModel(
                mNearbyModels, UserPreferences().selectedWagonModel)!!
            // Coordinates are "lat,lng" and legs are joined with "||". With pickup A and drops B
            // and C, origins becomes "A||B" and destinations becomes "B||C".
            var origins = "${mFromLocation!!.mLocation()!!.latitude},${mFromLocation!!
                    .mLocation()!!.longitude}"
            var destinations = "${mToLocation1!!.mLocation()!!.latitude},${mToLocation1!!
                    .mLocation()!!.longitude}"

            // Each extra drop point adds a leg from the previous drop point to it
            if (isMultiShipmentEnabled)
            {
                // Drop points must be filled in order. Each leg dereferences the previous drop
                // with !!, so a gap throws.
                if (mToLocation2 != null)
                {
                    origins += "||${mToLocation1!!.mLocation()!!.latitude},${mToLocation1!!.mLocation()!!.longitude}"
                    destinations += "||${mToLocation2!!.mLocation()!!.latitude},${mToLocation2!!.mLocation()!!.longitude}"
                }
                if (mToLocation3 != null)
                {
                    origins += "||${mToLocation2!!.mLocation()!!.latitude},${mToLocation2!!.mLocation()!!.longitude}"
                    destinations += "||${mToLocation3!!.mLocation()!!.latitude},${mToLocation3!!.mLocation()!!.longitude}"
                }
                if (mToLocation4 != null)
                {
                    origins += "||${mToLocation3!!.mLocation()!!.latitude},${mToLocation3!!.mLocation()!!.longitude}"
                    destinations += "||${mToLocation4!!.mLocation()!!.latitude},${mToLocation4!!.mLocation()!!.longitude}"
                }
                if (mToLocation5 != null)
                {
                    origins += "||${mToLocation4!!.mLocation()!!.latitude},${mToLocation4!!.mLocation()!!.longitude}"
                    destinations += "||${mToLocation5!!.mLocation()!!.latitude},${mToLocation5!!.mLocation()!!.longitude}"
                }
            }

            // The route request and drawing run as a runnable on the UI thread.
            runOnUiThread(DrawRequestRouteRunnable(this, origins, destinations, intValue))
        }
    }

}

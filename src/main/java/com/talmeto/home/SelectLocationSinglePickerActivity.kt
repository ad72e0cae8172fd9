/*
 * Lets the user pick one point by panning a map under a fixed centre and returns it to the caller.
 * onCreate builds the map fragment, onMapReady configures the map and requests a service-area
 * polygon, and each time the camera stops the centre is tested against that polygon. Inside it,
 * FetchAddressService is started with AddressResultReceiver, which writes the looked-up address
 * into the text field, and the confirm button is shown; outside it, the button is hidden.
 * Confirming returns the centre and the shown address as JSON. The map field is only set in
 * onMapReady, so the click handlers check it before use.
 */
package com.talmeto.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.View
import android.widget.ImageView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polygon
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonButton
import com.talmeto.constants.Constants.GlobalSettings
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.LocationBounds
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.location.FetchAddressService
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.Utilities

class SelectLocationSinglePickerActivity : WagonActivity(), OnMapReadyCallback {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mLastLocation: Location
    private lateinit var mAddressResultReceiver: AddressResultReceiver
    /**
     * Kept as one instance so moveCameraToLocation can detach it during a camera animation and
     * attach the same listener again afterwards.
     */
    var mCustomCameraIdleListener = CustomCameraIdleListener()
    /**
     * Only affects the source tag sent with each lookup ("from_address" or "to_address"); the two
     * branches of setControls wire identical handlers.
     */
    private var mIsFrom = false
    /**
     * While this is null the idle listener skips the bounds check and accepts any centre.
     */
    private var mBorderPolyline: Polygon? = null
    /**
     * Together with mBorderPolyline this gates initLocationBoundary: a new request goes out unless
     * the flag is set and a polygon exists.
     */
    private var isBoundaryDrawn = false
    private lateinit var map: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location_single_picker)
        mIsFrom = intent.getBooleanExtra("is_from_location", false)
        // Runs before setMapUI so the location client and receiver exist before any map or button
        // callback can use them.
        setReceivers()
        setMapUI()
        setControls()
    }

    /**
     * When googleMap is null, map stays uninitialised and the confirm button keeps ignoring taps.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            map = googleMap

            googleMap.uiSettings?.let {
                it.isMyLocationButtonEnabled = false
                it.isRotateGesturesEnabled = false
                it.isTiltGesturesEnabled = false
            }
            googleMap.setMinZoomPreference(GlobalSettings.MAP_MIN_ZOOM_LEVEL)
            googleMap.setMaxZoomPreference(GlobalSettings.MAP_MAX_ZOOM_LEVEL)

            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.map_style
                )
            )

            // Requested only after map is assigned, because both bounds callbacks call
            // map.addPolygon.
            initLocationBoundary()

            //Set latlng and marker on camera idle
            googleMap.setOnCameraIdleListener(mCustomCameraIdleListener)

        }
    }

    private fun setControls() {
        if (!mIsFrom) {
            findViewById<ImageView>(R.id.recenterLocationIV).setOnClickListener {
                onLocationFetched()
            }
            // Returning false leaves the touch unconsumed, so the view's default handling still
            // runs.
            findViewById<WagonTextView>(R.id.fromLocationET).setOnTouchListener { _, _ -> false }
            findViewById<WagonButton>(R.id.confirmLocationPick).setOnClickListener {
                // Until the map has loaded there is no centre to hand back.
                if (!::map.isInitialized) return@setOnClickListener
                // putExtra returns the activity's own launch intent, so the result carries the
                // original extras plus "address".
                setResult(Activity.RESULT_OK, selection())
                finish()
            }
        } else {
            findViewById<ImageView>(R.id.recenterLocationIV).setOnClickListener {
                onLocationFetched()
            }
            findViewById<WagonTextView>(R.id.fromLocationET).setOnTouchListener { _, _ -> false }
            findViewById<WagonButton>(R.id.confirmLocationPick).setOnClickListener {
                if (!::map.isInitialized) return@setOnClickListener
                setResult(Activity.RESULT_OK, selection())
                finish()
            }
        }
    }

    /**
     * The point under the map's centre and the address named for it, handed back under "address" as
     * the picker hands back its AddressSelectionModal JSON.
     */
    private fun selection(): Intent {
        val mAddressSelectionModal = AddressSelectionModal()
        mAddressSelectionModal.mLat = map.cameraPosition.target.latitude.toString()
        mAddressSelectionModal.mLng = map.cameraPosition.target.longitude.toString()
        // The text is whatever the field shows now, which can belong to an earlier centre if the
        // latest lookup has not returned.
        mAddressSelectionModal.mGoogleAddress = findViewById<WagonTextView>(R.id.fromLocationET).text.toString()
        return intent.putExtra("address", Gson().toJson(mAddressSelectionModal))
    }

    private fun setReceivers() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // A Handler made without a looper binds to the calling thread, here the main thread, so
        // onReceiveResult can touch views.
        mAddressResultReceiver = AddressResultReceiver(Handler())
    }

    private fun setMapUI() {
        val mapFragment = SupportMapFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.mapContainer, mapFragment)
            .commit()
        mapFragment?.getMapAsync(this)
    }

    @WithPermissions(permissions = [Manifest.permission.ACCESS_FINE_LOCATION])
    private fun onLocationFetched() {
        // lastLocation is null when no recent fix is cached, and the map is unset until it has
        // loaded. Then the camera stays put and the my-location layer is not enabled.
        fusedLocationClient.lastLocation.addOnSuccessListener { it: Location? ->
            if (::map.isInitialized && it != null) {
                mLastLocation = it
                moveCameraToLocation(mLastLocation)

                // The my-location layer relies on the fine location permission requested by the
                // annotation above.
                map.isMyLocationEnabled = true
            }
        }
    }

    fun moveCameraToLocation(mLastLocation: Location?) {
        // A no-op listener stops the idle event at the end of the animation from starting a
        // lookup, so the recentred point is only looked up once the camera goes idle again after
        // the listener is restored.
        map.setOnCameraIdleListener {}
        if (mLastLocation != null) {
            val latLng = LatLng(
                mLastLocation.latitude,
                mLastLocation.longitude
            )
            // Animates over 1000 ms to the default zoom; finish and cancel both restore the
            // listener so it is never left detached.
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, GlobalSettings.MAP_DEFAULT_ZOOM_LEVEL),
                1000,
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        // Restored 1500 ms after the animation ends.
                        Handler().postDelayed({
                            map.setOnCameraIdleListener(
                                mCustomCameraIdleListener
                            )
                        }, 1500)
                    }

                    override fun onCancel() {
                        Handler().postDelayed({
                            map.setOnCameraIdleListener(
                                mCustomCameraIdleListener
                            )
                        }, 1500)
                    }
                })
        } else {
            // No location to move to, so the listener is restored at once.
            map.setOnCameraIdleListener(mCustomCameraIdleListener)

        }
    }

    private fun initLocationBoundary() {

        if (!isBoundaryDrawn || mBorderPolyline == null) {
            // Closed by destroyDialog in both callbacks.
            showProgressDialog("")
            isBoundaryDrawn = true
            WagonPropertiesHelper.getLocationBounds(object :
                WagonPropertiesHelper.WagonLocationBoundListener {
                override fun onSuccess(mLocationBoundsList: ArrayList<LocationBounds>?) {
                    destroyDialog()
                    // An empty or null list leaves mBorderPolyline null, so every centre is
                    // accepted.
                    if (mLocationBoundsList == null || mLocationBoundsList.isEmpty() || map == null) return
                    mBorderPolyline = map.addPolygon(
                        Utilities.createPolylineFromBounds(
                            mLocationBoundsList, this@SelectLocationSinglePickerActivity
                        )
                    )
                }

                override fun onFailed() {
                    destroyDialog()
                    // Unlike an empty success, failure still sets a non-null polygon, so every
                    // centre is then tested against whatever points Utilities builds from an empty
                    // list.
                    mBorderPolyline = map.addPolygon(
                        Utilities.createPolylineFromBounds(
                            ArrayList(), this@SelectLocationSinglePickerActivity
                        )
                    )
                }
            })
        }
    }

    inner class AddressResultReceiver(handler: Handler) :
        ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)

            // Any other result code, or a missing bundle, leaves the field unchanged.
            if (resultCode == BundleValues.Address.SUCCESS_RESULT && resultData != null) {

                val mAddress =
                    resultData.getParcelable<Address>("address_result")
                // Falls back to "from_address" when the key is absent, which makes
                // getCityNameFromAddress receive true.
                val source = resultData?.getString(
                    "pick_address_source",
                    "from_address"
                )

                // The lookup runs in a service and can finish after the activity is destroyed, so
                // views are not written then.
                if (!this@SelectLocationSinglePickerActivity.isDestroyed && mAddress != null && source != null && source.isNotEmpty()) {
                    findViewById<WagonTextView>(R.id.fromLocationET).text =
                        Utilities.getCityNameFromAddress(mAddress, source == "from_address")
                }
            }
        }
    }

    inner class CustomCameraIdleListener : GoogleMap.OnCameraIdleListener {
        override fun onCameraIdle() {
            val latLng: LatLng = map.cameraPosition.target
            val center = Location("")
            center.latitude = latLng.latitude
            center.longitude = latLng.longitude
            // The expression reduces to: a polygon exists and the centre lies outside it, tested
            // along geodesic edges. With no polygon the check is skipped; with one, a centre
            // outside its points hides the button.
            if (mBorderPolyline != null && (mBorderPolyline == null || !PolyUtil.containsLocation(
                    center.latitude,
                    center.longitude, mBorderPolyline?.points, true
                ))
            ) {
                // Hiding the button keeps an out-of-area point from being confirmed; the field
                // keeps its previous address.
                findViewById<WagonButton>(R.id.confirmLocationPick).visibility = View.GONE
                return
            }

            val intent = Intent(
                this@SelectLocationSinglePickerActivity,
                FetchAddressService::class.java
            )
            intent.putExtra(
                "address_receiver",
                mAddressResultReceiver
            )
            // The receiver reads "pick_address_source" from the result bundle to choose how the
            // address is formatted.
            intent.putExtra(
                "pick_address_source",
                if (mIsFrom) "from_address" else "to_address"
            )
            intent.putExtra("last_known_location", center)
            startService(intent)
            // Shown before the lookup returns, so a tap can confirm with the previous address
            // text.
            findViewById<WagonButton>(R.id.confirmLocationPick).visibility = View.VISIBLE

        }
    }
}

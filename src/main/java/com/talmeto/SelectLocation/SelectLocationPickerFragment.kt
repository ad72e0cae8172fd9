/*
 * Lets the user choose a point on a map and then collect address details for it. onViewCreated
 * sets up Places, adds a map fragment and wires the views; onMapReady configures the map and picks
 * the starting point through onLocationFetched and targetCameraLocation. The chosen point lives in
 * mLastLocation, which the camera idle listener, the search result and the device location all
 * write, and each write is reverse-geocoded into the LocationET text. The confirm button runs
 * loadAreas, which rejects points equal to the points stored on HomeActivity, looks up the area
 * and opens a details dialog whose result goes to selectionListner. Most methods use map, so they
 * expect onMapReady to have run first.
 */
package com.talmeto.SelectLocation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.firebase.analytics.FirebaseAnalytics
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.commons.views.WagonButton
import com.talmeto.constants.Constants
import com.talmeto.home.AddressAdditionalDetailsDialogFragment
import com.talmeto.home.HomeActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.PaciAreaResponse
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.Locale

class SelectLocationPickerFragment(
    var selectionListner: SelectionListner? = null,
    private val isFromSavedAddress: Boolean = false,
    private val isNewAddress: Boolean = true,
    private val mLat: String = "0",
    private val mLong: String = "0",
    private val selectedAddress: SavedAddressesResponse.Data? = null
) : WagonFragment(), OnMapReadyCallback {

    private var mCustomerID = 0
    private var mDropMarker: Marker? = null
    lateinit var mPlacesClient:PlacesClient
    /**
     * The currently chosen point. It is replaced or updated in place by the search result, the
     * device location, the starting coordinates and the idle listener. loadAreas and
     * showAddressDetailsDialog read it with !!, so it must be set before confirming.
     */
    var mLastLocation: Location? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var geocoder: Geocoder
    /**
     * Assigned only in onMapReady.
     */
    private lateinit var map: GoogleMap
    var token: AutocompleteSessionToken? = null
    /**
     * Passed to setCountry so autocomplete only suggests places in this country code.
     */
    var currentRegion = "kw"
    /**
     * Kept as fields so moveCameraToLocation can detach them and later reattach the same
     * instances.
     */
    var mCustomCameraIdleListener: CustomCameraIdleListener =
        CustomCameraIdleListener()
    var mCustomCameraMoveListener: CustomCameraMoveListener =
        CustomCameraMoveListener()

    /**
     * Re-created by the system with no arguments, the picker starts from the device location and
     * hands its choice to the host activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if no listener was passed and the host does not implement
        // SelectionListner.
        if (selectionListner == null) selectionListner = context as SelectionListner
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_location_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Places must be initialized before createClient and before an Autocomplete intent is
        // built.
        Places.initialize(requireActivity().applicationContext, getString(R.string.google_api_key))

        mPlacesClient = Places.createClient(requireActivity())
        token = AutocompleteSessionToken.newInstance()

        val mapFragment = SupportMapFragment.newInstance()

        // getMapAsync later delivers the map to onMapReady.
        childFragmentManager.beginTransaction().replace(R.id.mapContainer1, mapFragment).commit()
        mapFragment.getMapAsync(this)
        // The default locale sets the language of the reverse-geocoded text.
        geocoder = Geocoder(requireActivity(), Locale.getDefault())

        initViews()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // If the map is null, nothing is set up, including the camera listeners.
        if (googleMap != null) {
            map = googleMap

            map.uiSettings.isMyLocationButtonEnabled = false
            map.uiSettings.isRotateGesturesEnabled = false
            map.uiSettings.isTiltGesturesEnabled = false
            map.setMinZoomPreference(Constants.GlobalSettings.MAP_MIN_ZOOM_LEVEL)
            map.setMaxZoomPreference(Constants.GlobalSettings.MAP_MAX_ZOOM_LEVEL)

            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style))

            // Passing false routes to targetCameraLocation, which picks the starting point from
            // the constructor arguments.
            onLocationFetched(false)

            map.setOnCameraIdleListener(mCustomCameraIdleListener)

            map.setOnCameraMoveListener(mCustomCameraMoveListener)
        }
    }

    /**
     * onActivityResult reads only LAT_LNG and ADDRESS from the requested fields.
     */
    private fun onSearchOpenSelected() {

        val fields: List<Place.Field> =
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)

        // Start the autocomplete intent.
        val intent: Intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.OVERLAY, fields
        ).setCountry(currentRegion).build(requireActivity())

        // Started from the fragment, so the result returns to this fragment's onActivityResult.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    /**
     * Only RESULT_OK is handled. A cancelled or failed search leaves mLastLocation and the text
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check that the result was from the autocomplete widget.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                val place = Autocomplete.getPlaceFromIntent(data!!)

                // The picked place becomes the selected point. The text is filled first, and then
                // the camera moves while its listeners are detached.
                mLastLocation = Utilities.getLocationFromLatLong(place.latLng)
                onLocationSelected(mLastLocation!!)

                moveCameraToLocation(mLastLocation)

                // Logs the search with the place address as the search term; nothing is logged if
                // firebaseAnalytics is null.
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, place.address)
                WagonActivity.firebaseAnalytics?.logEvent("search", bundle)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.recenterLocationIV).setOnClickListener {
            onLocationFetched(true)
        }

        // Focus is turned into a click, so reaching the field by focus also opens the search
        // overlay instead of editing text.
        requireView().findViewById<WagonTextView>(R.id.LocationET).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<WagonTextView>(R.id.LocationET).performClick()
            }
        }

        requireView().findViewById<WagonTextView>(R.id.LocationET).setOnClickListener {
            onSearchOpenSelected()

        }

        requireView().findViewById<WagonButton>(R.id.confirmLocationPick).setOnClickListener {
            loadAreas()
        }

        // Creates fusedLocationClient, which onLocationFetched(true) reads.
        setReceivers()


        setControls()
    }

    private fun initTab() {

    }

    /**
     * Starts empty with the hint showing until onLocationSelected writes a geocoded name.
     */
    private fun setControls() {
        requireView().findViewById<WagonTextView>(R.id.LocationET).apply {
            hint = getString(R.string.address)
            text = ""
        }
    }

   /**
    * Fine location permission is required because the method reads the last location and enables
    * the my-location layer.
    */
   @WithPermissions(
       permissions = [Manifest.permission.ACCESS_FINE_LOCATION]
   )

    /**
     * With true, the camera moves to the last known device location. A null location, meaning no
     * cached fix, leaves everything as it was. With false, the choice is made by
     * targetCameraLocation, which may call back here with true.
     */
    private fun onLocationFetched(moveToCurrent: Boolean) {
        if (moveToCurrent) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    mLastLocation = location
                    onLocationSelected(mLastLocation!!)
                    moveCameraToLocation(mLastLocation)
                    map.isMyLocationEnabled = true
                }
            }
        } else {
            targetCameraLocation()
        }
    }

    /**
     * Informational only: the single button's handler does nothing extra.
     */
    private fun showAlertPopup(body: Int) {
        CustomDialog().showAlertPopupSingleButton(
            "",
            getString(body),
            getString(android.R.string.ok),
            false,
            object : MyDialogueSingleButton {
                override fun onPositiveClick() {
                }
            }, requireActivity()
        )
    }
     /**
      * Checks the point against up to six stored points (mFromLocation and mToLocation1 to 5)
      * using exact double equality. A point matching a stored latitude and longitude exactly
      * returns true, while one that differs by 0.000001 in latitude returns false. A null point,
      * or null stored points, never match.
      */
     private fun invalidLocation(mCompareLocation: Location?): Boolean {
        val referenceArray = arrayOf(
            HomeActivity.mFromLocation?.mLocation(),
            HomeActivity.mToLocation1?.mLocation(),
            HomeActivity.mToLocation2?.mLocation(),
            HomeActivity.mToLocation3?.mLocation(),
            HomeActivity.mToLocation4?.mLocation(),
            HomeActivity.mToLocation5?.mLocation()
        )

        val list = ArrayList<Location?>()

        for (item in referenceArray) {
            if (item != null && mCompareLocation != null) {
                if (item.latitude == mCompareLocation.latitude && item.longitude == mCompareLocation.longitude)
                    list.add(item)
            }
        }

        // The alert is a side effect of the check, so loadAreas only has to stop when this returns
        // true.
        if (list.size > 0) {
            showAlertPopup(R.string.two_points_cannot_be_same)
        }

        return list.size > 0
    }

    /**
     * Fills the model from the selected point and the current LocationET text, then opens the
     * details dialog.
     */
    private fun showAddressDetailsDialog(area: PaciAreaResponse.Data?) {

        val addressSelectionModal = AddressSelectionModal()

        addressSelectionModal.mLat = mLastLocation!!.latitude.toString()

        //Longitude
        addressSelectionModal.mLng = mLastLocation!!.longitude.toString()

        //Address
        addressSelectionModal.mGoogleAddress =
            requireView().findViewById<WagonTextView>(R.id.LocationET).text.toString()

        // Saved values go in first, so the server area can override the area names below.
        if (selectedAddress != null) {
            addressSelectionModal.mAreaEn = selectedAddress.area_en
            addressSelectionModal.mAreaAr = selectedAddress.area_ar
            addressSelectionModal.mStreet = selectedAddress.street
            addressSelectionModal.mAddistionalDirection = selectedAddress.additional_details
            addressSelectionModal.mAddressName = selectedAddress.name
        }

        // A null area leaves the saved or empty values in place.
        if (area != null) {
            addressSelectionModal.mAreaEn = area.areaEn
            addressSelectionModal.mAreaAr = area.areaAr
            addressSelectionModal.mGovEn = area.govEn
            addressSelectionModal.mGovAr = area.govAr
            addressSelectionModal.mBlock = area.block
        }

        // Applied last, so when editing a saved address its block wins over the looked-up one. For
        // example, saved block 5 and looked-up block 7 give 5.
        if (selectedAddress != null) {
            addressSelectionModal.mBlock = selectedAddress.block
        }

        // The dialog's result is relayed to selectionListner; if that is null, the result is
        // dropped.
        AddressAdditionalDetailsDialogFragment.getInstance(
            addressSelectionModal, object : SelectionListner {
                override fun onSelectCompleted(addressSelectionModal: AddressSelectionModal) {
                    selectionListner?.onSelectCompleted(addressSelectionModal)
                }
            }, isFromSavedAddress, isNewAddress
        ).show(requireActivity().supportFragmentManager, "ADFragment_tag")
    }

    /**
     * Does nothing when the point repeats a stored point.
     */
    private fun loadAreas() {
        if (invalidLocation(mLastLocation).not()){
            showProgressDialog("")

            // Every outcome closes the progress dialog and opens the details dialog. Only a
            // non-empty data list supplies an area, and only its first entry is used. A failure, a
            // null response, null data or an empty list all pass null.
            WagonServicesHelper().wagonServices.getPaciArea(
                mLastLocation!!.latitude.toString(),
                mLastLocation!!.longitude.toString()
            ).enqueue(object : Callback<PaciAreaResponse> {
                override fun onFailure(call: Call<PaciAreaResponse>, t: Throwable) {
                    destroyDialog()
                    showAddressDetailsDialog(null)
                }

                override fun onResponse(
                    call: Call<PaciAreaResponse>, response: Response<PaciAreaResponse>?
                ) {
                    destroyDialog()
                    response?.let {
                        if (it.body()?.data != null) {
                            if (it.body()?.data != null) if (it.body()?.data!!.isNotEmpty()) {
                                showAddressDetailsDialog(it.body()?.data?.get(0))
                            } else {
                                showAddressDetailsDialog(null)
                            } else {
                                showAddressDetailsDialog(null)
                            }
                        } else {
                            showAddressDetailsDialog(null)
                        }
                    } ?: kotlin.run {
                        showAddressDetailsDialog(null)
                    }
                }
            })
        }
    }

    private fun setReceivers() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
    }

    /**
     * Puts a new SupportMapFragment into mapContainer1 and requests it, which leads to onMapReady
     * again.
     */
    private fun setMapUI() {
        val mapFragment = SupportMapFragment.newInstance()

        childFragmentManager.beginTransaction()
            .replace(R.id.mapContainer1, mapFragment)
            .commit()

        mapFragment?.getMapAsync(this)
    }

    /**
     * Geocoder.getFromLocation blocks the calling thread; at most one result is asked for.
     */
    fun onLocationSelected(selectedLocation: Location) {
        val addresses: List<Address> = try {
            geocoder.getFromLocation(
                selectedLocation.latitude, selectedLocation.longitude, 1
            )
        } catch (ioException: IOException) {
            Log.d("eee loc", ioException.localizedMessage)
            // An IOException (for example, no network) or an IllegalArgumentException (coordinates
            // out of range) gives an empty list, so the previous text stays.
            emptyList()
        } catch (illegalArgumentException: IllegalArgumentException) {
            Log.d("eee loc2", illegalArgumentException.localizedMessage)
            emptyList()
        }

        if (addresses.isNotEmpty() ) {
            val address = addresses[0]
            requireView().findViewById<WagonTextView>(R.id.LocationET).text =
                Utilities.getCityNameFromAddress(address, true)
        }

        // The button is shown even when geocoding found nothing, so an unnamed point can still be
        // confirmed.
        requireView().findViewById<WagonButton>(R.id.confirmLocationPick).visibility = View.VISIBLE
    }


    /**
     * Start point rules: when from saved addresses, an edit (isNewAddress false) uses mLat and
     * mLong and a new address uses the device location. Otherwise, a nonzero mLat uses the given
     * coordinates and a zero mLat uses the device location. Only latitude is checked, so mLat "0"
     * with a nonzero mLong still falls back to the device.
     */
    private fun targetCameraLocation() {
        if (isFromSavedAddress) {
            if (isNewAddress.not()) {
                mLastLocation = Location("")
                mLastLocation!!.latitude = mLat.toDouble()
                mLastLocation!!.longitude = mLong.toDouble()

                map.isMyLocationEnabled = true

                onLocationSelected(mLastLocation!!)
                moveCameraToLocation(mLastLocation)
            } else {
                onLocationFetched(true)
            }
        } else {
            if (mLat.toDouble() != 0.0) {

                mLastLocation = Location("")
                mLastLocation!!.latitude = mLat.toDouble()
                mLastLocation!!.longitude = mLong.toDouble()

                map.isMyLocationEnabled = true

                onLocationSelected(mLastLocation!!)
                moveCameraToLocation(mLastLocation)
            } else {
                onLocationFetched(true)
            }
        }
    }

    /**
     * Detaches the camera listeners with no-op lambdas during the animation, so the move neither
     * hides the button nor overwrites the chosen point. They are restored 500 ms after the
     * animation finishes or is cancelled. A null location restores them at once.
     */
    private fun moveCameraToLocation(myLocation: Location?, zoomLevel: Float = Constants.GlobalSettings.MAP_DEFAULT_ZOOM_LEVEL) {
        map.setOnCameraIdleListener {}
        map.setOnCameraMoveListener {}
        if (myLocation != null) {
            val updatedLatlng = LatLng(
                myLocation.latitude,
                myLocation.longitude
            )

            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(updatedLatlng, zoomLevel),
                100,
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        // Handler() binds to the current thread's looper, so reattaching happens
                        // on the thread that ran the callback.
                        Handler().postDelayed({
                            map.setOnCameraIdleListener(mCustomCameraIdleListener)
                            map.setOnCameraMoveListener(mCustomCameraMoveListener)
                        }, 500L)
                    }

                    override fun onCancel() {
                        Handler().postDelayed({
                            map.setOnCameraIdleListener(mCustomCameraIdleListener)
                            map.setOnCameraMoveListener(mCustomCameraMoveListener)
                        }, 500L)
                    }
                })
        } else {
            map.setOnCameraIdleListener(mCustomCameraIdleListener)
            map.setOnCameraMoveListener(mCustomCameraMoveListener)
        }

    }

    /**
     * Moves the marker in a straight line to toPosition over 500 ms, posting a frame every 16 ms.
     * With a linear interpolator, t is elapsed/duration, so at 250 ms t is 0.5 and the marker sits
     * halfway between start and target. It returns early if the map has no projection.
     */
    private fun animateMarker(toPosition: LatLng, marker: Marker?) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = map.projection ?: return
        // The start is the marker position projected to screen pixels and back.
        val startPoint = proj.toScreenLocation(marker?.position)
        val startLatLng = proj.fromScreenLocation(startPoint)
        val duration: Long = 500

        val interpolator = LinearInterpolator()

        handler.post(object : Runnable {
            override fun run() {
                val elapsed: Long = SystemClock.uptimeMillis() - start
                val t: Float = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val lng: Double = t * toPosition.longitude + (1 - t) * startLatLng.longitude
                val lat: Double = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                marker?.position = LatLng(lat, lng)
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * Hides the confirm button while the map moves; onLocationSelected shows it again once the
     * camera settles.
     */
    inner class CustomCameraMoveListener : GoogleMap.OnCameraMoveListener {
        override fun onCameraMove() {
            requireView().findViewById<WagonButton>(R.id.confirmLocationPick).visibility = View.INVISIBLE
        }
    }

    /**
     * When the camera stops, its target becomes the chosen point. mLastLocation is updated in
     * place, or created if missing, and then reverse-geocoded.
     */
    inner class CustomCameraIdleListener : GoogleMap.OnCameraIdleListener {
        override fun onCameraIdle() {
            val latLng = map.cameraPosition.target
            if (mLastLocation == null) {
                mLastLocation = Location("")
            }
            mLastLocation!!.latitude = latLng.latitude
            mLastLocation!!.longitude = latLng.longitude

            onLocationSelected(mLastLocation!!)
        }
    }

    companion object {
        /**
         * Used only to match the autocomplete result in onActivityResult.
         */
        private const val AUTOCOMPLETE_REQUEST_CODE = 15

        /**
         * Passes every argument straight to the constructor.
         */
        fun newInstance(
            selectionListner: SelectionListner, isFromSavedAddress: Boolean, isNewAddress: Boolean,
            mLat: String, mLong: String, selectedAddress: SavedAddressesResponse.Data?
        ) = SelectLocationPickerFragment(
            selectionListner, isFromSavedAddress, isNewAddress, mLat, mLong, selectedAddress
        )
    }
}

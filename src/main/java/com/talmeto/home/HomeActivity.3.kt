package com.talmeto.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.talmeto.R
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.NextDayDeliveryResponse
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.services.NearbyWagonsService
import com.talmeto.services.api.UserLanguageChangeReponse
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import com.yarolegovich.slidingrootnav.SlidingRootNav
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_home.*
import java.io.Serializable
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : WagonActivity(),
    NavigationAdapter.NavigationCallbacks,
    OnMapReadyCallback {

    private var isPickupSelected = false

    private fun showAlertPopup(body: Int) {
        CustomDialog().showAlertPopupSingleButton(
            "",
            getString(body),
            getString(android.R.string.ok),
            true,
            null,
            this
        )
    }

    /**
     * The menu icon stays hidden while paused and is shown again as the last step of onResume.
     */
    override fun onPause() {
        super.onPause()
        menuIV.visibility = View.INVISIBLE
    }

    /**
     * Runs every time the activity returns to the foreground, so the shipment lists and locale are
     * refreshed after any child screen. setUI also runs in onCreate, so on first launch it runs
     * twice.
     */
    override fun onResume() {
        super.onResume()
        setUI()
        checkLocationServices()
        sendUserTags()
        updateApplicationLocale()
        getOngoingShipments()
        getUpcomingShipments()
        menuIV.visibility = View.VISIBLE
    }

    /**
     * Only logged-in users send their language. Both callbacks only dismiss the dialog, and the
     * server reply is ignored.
     */
    private fun updateApplicationLocale() {
        if (UserPreferences().isUserLoggedIn) {
            Utilities.wagonService.changeUserLanguage(
                "" + UserPreferences().userID,
                UserPreferences().selectedLanguage
            ).enqueue(object : Callback<UserLanguageChangeReponse> {
                override fun onFailure(call: Call<UserLanguageChangeReponse>?, t: Throwable?) {
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<UserLanguageChangeReponse>?,
                    response: Response<UserLanguageChangeReponse>?
                ) {
                    destroyDialog()
                }
            })
        }
    }

    /**
     * The description popup appears only when the status is 1 and a description is present. A
     * failure just dismisses the progress dialog.
     */
    private fun getNextDayDeliveryDescription() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getNextDayDeliveryFare(
            UserPreferences().userID,
            1
        ).enqueue(object : Callback<NextDayDeliveryResponse> {
            override fun onFailure(call: Call<NextDayDeliveryResponse>?, t: Throwable?) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<NextDayDeliveryResponse>?,
                response: Response<NextDayDeliveryResponse>?
            ) {
                destroyDialog()
                if (response != null) {
                    val nextDayDeliveryResponse = response.body()
                    if (nextDayDeliveryResponse?.status == 1) {
                        nextDayDeliveryResponse.data?.description?.let {
                            showAlertPopupSingleButton(
                                "Next Day Delivery",
                                it,
                                getString(R.string.ok), true, null
                            )
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_home)

        setBackgroundReceivers()
        setMapUI()
        setUI()
        initDrawer(savedInstanceState)

        // Recentering fits the camera to the route bounds while wagon selection is shown.
        // Otherwise it goes back to the fetched location.
        recenterLocationIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isWagonSelectionShown) {
                    moveCameraToBound(true)
                } else
                    onLocationFetched()
            }
        })

        nextDayDeliveryIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getNextDayDeliveryDescription()
            }
        })

        internationalDeliveryIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val wagonInternationalPhoneRequest =
                    UserPreferences().wagonInternationalPhoneRequest
                // An empty preference means the button does nothing. If no app can handle the URI,
                // startActivity throws ActivityNotFoundException, which is caught below.
                if (wagonInternationalPhoneRequest != "") {
                    try {
                        val phoneIntent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(wagonInternationalPhoneRequest)
                            )
                        startActivity(phoneIntent)
                    } catch (e: Exception) {

                    }
                }
            }
        })
        // The next-day and international buttons appear only for logged-in business users. This
        // check runs in onCreate.
        if (UserPreferences().isUserLoggedIn && UserPreferences().isUserBusiness) {
            nextDayDeliveryIV.visibility = View.VISIBLE
            internationalDeliveryIV.visibility = View.VISIBLE
        } else {
            nextDayDeliveryIV.visibility = View.GONE
            internationalDeliveryIV.visibility = View.GONE
        }

        // Non-business users open the profile with a shared-element transition. Business users
        // just close the drawer, and guests are sent to log in.
        userIVDrawerLayoutLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UserPreferences().isUserLoggedIn) {
                    if (!UserPreferences().isUserBusiness) {
                        val imageView = findViewById<CircleImageView>(R.id.userIVDrawerLayout)
                        val p1 = Pair
                            .create<View, String>(
                                imageView,
                                getString(R.string.wagon_profile_image_transition)
                            )
                        val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this@HomeActivity,
                            p1
                        )

                        val intent = Intent(this@HomeActivity, ProfileActivity::class.java)
                        startActivity(intent, activityOptions.toBundle())
                    } else {
                        slidingRootNav?.closeMenu(true)
                    }
                } else {
                    val intent = Intent(this@HomeActivity, EnterPhoneNumberActivity::class.java)
                    intent.putExtra("login_is_from_guest", true)
                    // Uses the same request code 114 and guest flag as the login popup, so both
                    // entry points return the same way.
                    startActivityForResult(intent, 114)
                    slidingRootNav?.closeMenu(true)
                }
            }
        })

        confirmWagonCL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Immediate booking needs at least one nearby wagon and no forced scheduling.
                // Otherwise the confirm button falls back to the scheduling flow.
                if (mTotalWagonsNearby > 0 && !isForceScheduled) {
                    if (UserPreferences().isUserLoggedIn) {
                        handleBackNavigation(false)

                        val intent = Intent(this@HomeActivity, ItemDetailsPagedActivity::class.java)
                        intent.putExtra(
                            "shipment_type",
                            if (isPickupSelected)
                                BundleValues.Shipment.Type.PICKUP
                            else
                                BundleValues.Shipment.Type.DELIVERY
                        )
                        // The cast makes putExtra pick its Serializable overload. If the stored
                        // model is not Serializable, it throws ClassCastException.
                        intent.putExtra(
                            "shipment_model_id",
                            UserPreferences().selectedWagonModel as Serializable
                        )
                        startActivityForResult(intent, 118)

                    } else {
                        showUserLoginPopup()
                    }
                } else {
                    scheduleShipment()
                }

            }
        })
        scheduleIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                scheduleShipment()
            }
        })

        onGoingTripsCountLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@HomeActivity, OnGoingTripsActivity::class.java)
                startActivity(intent)
            }

        })

        scheduledTripsCountLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@HomeActivity, MyBookingsActivity::class.java)
                intent.putExtra("upcoming_shipments", true)
                startActivity(intent)
            }

        })

        checkPermissions()
        onLocationFetched()

        // 2dp converted to pixels
        closeButtonPadding = (2 * this.resources.displayMetrics.density + 0.5f).toInt()
        initLocationSelection()

        confirmSelection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkOriginDestination()
            }
        })
    }

    var refreshFareFlag = false
    /**
     * On failure or a null response, wagon selection is enabled and isForceScheduled keeps
     * whatever value it already had.
     */
    private fun checkForceScheduleFlag() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getAppSettings("IS_FORCE_SCHEDULED")
            .enqueue(object : Callback<ResponseAppSettings> {
                override fun onFailure(call: Call<ResponseAppSettings>?, t: Throwable?) {
                    destroyDialog()
                    enableWagonSelection(false)
                }

                override fun onResponse(
                    call: Call<ResponseAppSettings>?,
                    response: Response<ResponseAppSettings>?
                ) {
                    destroyDialog()
                    if (response != null) {
                        val settings = response.body()
                        // This is true only when status is 1, data has entries, and the first
                        // entry's value is true. Any other response leaves booking enabled.
                        isForceScheduled =
                            settings?.status == 1 && settings.data?.isNotEmpty()!! &&
                                settings.data!![0]!!.value == true
                        if (isForceScheduled) {
                            disableWagonSelection()
                        } else
                            enableWagonSelection(false)
                    } else
                        enableWagonSelection(false)

                }
            })
    }

    var isForceScheduled = false
    private fun scheduleShipment() {
        if (UserPreferences().isUserLoggedIn) {
            // Request code 1199 identifies the result from the date and time picker.
            startActivityForResult(Intent(this, DateTimeSelectionActivity::class.java), 1199)
        } else {
            showUserLoginPopup()
        }
    }

    private fun checkPermissions() {
        // The order matters: onRequestPermissionsResult reads the location result at index 1.
        val permissionWriteSpaceReading = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Both permissions are requested together if either one is missing. Request code 12 must
        // match the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                permissionWriteSpaceReading,
                12
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // grantResults follows the order of the array passed to requestPermissions, so index 1
            // is ACCESS_FINE_LOCATION. Only that grant decides whether the location flow
            // continues.
            12 -> {
                // If request is cancelled, the result arrays are empty
                if (grantResults.isNotEmpty()
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    onLocationFetched()
                } else {
                    Toast.makeText(
                        this,
                        "Location access is required to continue using the app",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showUserLoginPopup() {
        CustomDialog()
            .showAlertPopupDoubleButton(
                getString(R.string.dialog_login_title),
                getString(R.string.dialog_login_content),
                getString(R.string.dialog_login_positive),
                getString(R.string.dialog_login_negetive),
                false,
                object : MyDialogueDoubleButton() {
                    override fun onPositiveClick() {
                        refreshFareFlag = true
                        val intent = Intent(this@HomeActivity, EnterPhoneNumberActivity::class.java)
                        intent.putExtra("login_is_from_guest", true)
                        // Request code 114 matches the drawer's guest login.
                        startActivityForResult(intent, 114)
                    }

                    override fun onNegativeClick() {
                    }
                },
                this
            )
    }

    /**
     * setting google map UI
     */
    private fun setMapUI() {

        // A new map fragment replaces whatever is in mapContainer on every onCreate. getMapAsync
        // later calls onMapReady on this activity.
        val supportMapFragment = SupportMapFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.mapContainer, supportMapFragment)
            .commit()
        supportMapFragment?.getMapAsync(this)
    }

    private var mTotalWagonsNearby = 0
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var closeButtonPadding: Int = 0
    private var slidingRootNav: SlidingRootNav? = null
    var mActiveWagonsMap: HashMap<Int, Marker?> = HashMap()
    private lateinit var mNearbyWagonsReceiver: NearbyWagonsReceiver
    var map: GoogleMap? = null
    private var isWagonSelectionShown = false

    private fun setBackgroundReceivers() {
        // The receiver has to exist before fetchNearbyWagons runs, since it is put into the
        // service intent and is lateinit. Handler() binds to the calling thread's looper, which is
        // the main thread when called from onCreate.
        mNearbyWagonsReceiver = NearbyWagonsReceiver(Handler())
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fetchNearbyWagons("All")
    }

    /**
     * Fetch nearby wagons
     */
    fun fetchNearbyWagons(mScanType: String) {

        // The receiver carries scan results back through its Handler. If starting the service
        // fails, the error is only logged.
        try {
            val nearbyWagonsIntent = Intent(this, NearbyWagonsService::class.java)
            nearbyWagonsIntent.putExtra("nearby_wagons_receiver", mNearbyWagonsReceiver)
            nearbyWagonsIntent.putExtra("nearby_wagons_scan_type", mScanType)
            this.startService(nearbyWagonsIntent)

        } catch (e: Exception) {
            e.message?.let { Log.d("fetchNearbyWagons", it) }
        }
    }
}

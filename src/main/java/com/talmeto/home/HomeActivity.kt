/*
 * The home screen: a map with the user's location, nearby vehicles and a route, a sliding
 * navigation drawer, and a form for one pickup point plus up to five drop points. Tapping a field
 * sets multiShipmentLevel and opens SelectLocationPickerActivity. onActivityResult parses the
 * returned address into mLocationTemp, and checkProceed moves it into the slot that level names.
 * Once pickup and first drop exist, drawRequestRoute builds leg strings for
 * DrawRequestRouteRunnable, and checkFareAndShowWagonSelection draws the markers and asks for
 * fares for every vehicle model. NearbyWagonsReceiver gets results from NearbyWagonsService and
 * keeps the vehicle markers and confirm/schedule buttons up to date. handleBackNavigation unwinds
 * these states one at a time.
 */
package com.talmeto.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.addresses.SavedAddressActivity
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonButton
import com.talmeto.constants.Constants.GlobalSettings
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.constants.WagonModels
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.requests.FareGeneralCalculationRequest
import com.talmeto.models.response.BusinessUserProfileResponse
import com.talmeto.models.response.DistanceAndPath
import com.talmeto.models.response.DistanceAndPathResponse
import com.talmeto.models.response.FareGeneralCalculationResponse
import com.talmeto.models.response.MultiShipmentStatusResponse
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.models.response.NextDayDeliveryResponse
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.offers.MyOffersActivity
import com.talmeto.offers.OfferBannerDialogFragment
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.services.NearbyWagonsService
import com.talmeto.services.api.UpcomingBookingsResponse
import com.talmeto.services.api.UserLanguageChangeReponse
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.utils.CustomDrawMarker
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleKeys
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import com.talmeto.wallet.WalletActivity
import com.yarolegovich.slidingrootnav.SlideGravity
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.drawyer_layout.*

@SuppressLint("Registered")
class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks,
    OnMapReadyCallback {


    // Assigned in showOfferPopup before the dialog is shown. Its own listener callbacks dismiss it
    // through this field, so it has to be set before any callback can fire.
    private lateinit var offerBannerDialogFragment: OfferBannerDialogFragment


    // Runs the drawer navigation launches after navigationDelay, so each new screen starts 180 ms
    // after the animated closeMenu call.
    internal var handler = Handler()
    // Pixel padding for primaryOvalIV when it becomes a close button, computed in onCreate from
    // 2dp. For example, density 2.0 gives 2*2+0.5 = 4.5, truncated to 4 px, and density 3.0 gives
    // 6 px. showConfirmButton applies it on all four sides, and removeChildDropPoint(1) and
    // clearBoxes put the padding back to 0.
    private var closeButtonPadding: Int = 0


    // Picks the "shipment_type" extra (PICKUP when true, DELIVERY when false) in both paths that
    // open ItemDetailsPagedActivity: the confirm button and the REQUEST_DATETIME result.
    private var isPickupSelected: Boolean = true


    // Maps vehicleId to the marker drawn for that vehicle. animatePopulateWagonsOnMap moves, adds
    // and prunes entries so they match the latest nearby list. clearWagonsOnMap removes every
    // marker and replaces the map with an empty one.
    private var mActiveWagonsMap: HashMap<Int, Marker> = HashMap()

    // Last nearby-vehicle list from the receiver, null until the first result. drawRequestRoute
    // passes it to Utilities.assignAvailableModel together with the stored model choice.
    private var mNearbyModels: List<NearbyModelsResponse.Data>? = null

    // Created in setBackgroundReceivers and put into every NearbyWagonsService intent. It is
    // lateinit, so fetchNearbyWagons and changeUserSelectedWagonModel must not run before
    // setBackgroundReceivers.
    private lateinit var mNearbyWagonsReceiver: NearbyWagonsReceiver

    // handleBackNavigation reads this flag to decide whether back should clear everything and run
    // cancelConfirmation. cancelConfirmation resets it to false.
    private var isOptionConfirmed = false

    // Set when a guest accepts the login prompt. On a successful REQUEST_LOGIN result it is
    // cleared and drawRequestRoute runs again, so the route and fares are recomputed for the
    // logged-in user.
    private var refreshFareFlag = false

    // moveCameraToBound fits the camera to these bounds while the wagon selection card is shown.
    // When null, that branch does nothing.
    internal var mRouteBounds: LatLngBounds? = null
    // Shared bounds builder that drawRequestRouteFromPolyline feeds every drawn point into. It is
    // lateinit, so it must be initialised before that method runs.
    // drawRequestRouteFromPolylineOnlyCamera uses its own local builder instead.
    lateinit var builder: LatLngBounds.Builder

    companion object {
        /**
         * Request code for SelectLocationPickerActivity. onActivityResult matches on it to read
         * the "address" extra.
         */
        const val SHOP_SELECTION_REQUEST_CODE = 111

        /**
         * State in the companion object is shared by every HomeActivity instance. It outlives a
         * single activity and lasts while the process lives.
         */
        var mLocationTemp: AddressSelectionModal? = null

        /**
         * Gate for openSelection: the picker opens only when this is non-null. It is also the
         * camera target in moveCameraToBound and the fallback point in
         * drawRequestRouteFromPolylineOnlyCamera when no route is decoded.
         */
        var mLastLocation: Location? = null

        /**
         * Pickup point, slot 0. After a fare round, loadDistanceRoutes type 0 also stores the
         * distance, duration and encoded path of the first leg on it.
         */
        var mFromLocation: AddressSelectionModal? = null

        /**
         * Drop slots 1 to 5, filled in order. drawRequestRoute and checkFareAndShowWagonSelection
         * dereference slot n-1 with !! whenever slot n is set, so a later slot is filled only
         * while the earlier ones are. removeChildDropPoint keeps this by shifting later stops up.
         */
        var mToLocation1: AddressSelectionModal? = null
        var mToLocation2: AddressSelectionModal? = null
        var mToLocation3: AddressSelectionModal? = null
        var mToLocation4: AddressSelectionModal? = null
        var mToLocation5: AddressSelectionModal? = null

        /**
         * Picks the slot that checkProceed writes mLocationTemp into: 0 is the origin and 1 to 5
         * are drop points. clearBoxes sets it back to 1, the first drop row only.
         */
        var multiShipmentLevel: Int = 0
        /**
         * Reset to false by clearLocations.
         */
        var isShipmentDone = false
        /**
         * Set from the server in initLocationSelection. While false, only the pickup and first
         * drop fields get listeners, checkProceed draws the route as soon as both are set, and
         * drawRequestRoute sends a single leg. While true, the extra drop rows work and the route
         * waits for confirmSelection.
         */
        var isMultiShipmentEnabled = false

        /**
         * Resets every slot and the pending pick. The level goes to 1, not 0, so a result arriving
         * without a field tap fills the first drop row. Callers pair this with clearBoxes to empty
         * the on-screen fields as well.
         */
        fun clearLocations() {
            mFromLocation = null
            mLocationTemp = null
            mToLocation1 = null
            mToLocation2 = null
            mToLocation3 = null
            mToLocation4 = null
            mToLocation5 = null
            multiShipmentLevel = 1
            isShipmentDone = false
        }
    }





    // Sets the level to the highest filled slot. For example, pickup, drop 1 and drop 2 set gives
    // 2. Drop 5 set gives 5 whatever else is set. With nothing set, the level keeps its current
    // value.
    private fun decideShipmentLevel() {
        multiShipmentLevel = if(mToLocation5 !=null){
            5
        } else if(mToLocation4 !=null){
            4
        } else if(mToLocation3 !=null){
            3
        } else if(mToLocation2 !=null){
            2
        } else if(mToLocation1 !=null){
            1
        } else if(mFromLocation !=null){
            0
        } else{
            // No location chosen yet: keep the current level
            multiShipmentLevel
        }
    }

    // The steps run in a fixed order. The duplicate check comes first and stops everything with a
    // toast. Then the level is recomputed. A missing pickup or first drop reopens the picker for
    // that field. Only a complete, distinct set reaches drawRequestRoute.
    private fun checkOriginDestination() {

        if (invalidLocation()) return
        decideShipmentLevel()

        if (mFromLocation == null) {
            Toast.makeText(this, "Please select pickup location", Toast.LENGTH_LONG).show()
            // performClick runs the listener from addTextWatchersForFields, which sets level 0 and
            // opens the picker. That listener exists only after the isMultiShipmentOn call in
            // initLocationSelection has answered.
            findViewById<WagonTextView>(R.id.fromLocationET).performClick()
            return
        }

        if (mToLocation1 == null) {
            Toast.makeText(this, "Please select drop location", Toast.LENGTH_LONG).show()
            findViewById<WagonTextView>(R.id.toLocationET1).performClick()
            return
        }
        drawRequestRoute()

    }



    // Called from both callbacks of the isMultiShipmentOn request, so the flag is known before
    // registration. The pickup and first drop fields always get a listener. The add, remove and
    // extra field listeners for rows 2 to 5 are registered only when multi shipment is on at that
    // moment.
    private fun addTextWatchersForFields() {


        findViewById<WagonTextView>(R.id.fromLocationET).setOnClickListener {
            hideAdapterViewsAndShowOnly(0)

        }

        findViewById<WagonTextView>(R.id.toLocationET1).setOnClickListener {
            hideAdapterViewsAndShowOnly(1)

        }

        if (isMultiShipmentEnabled) {
            // primaryOvalIV removes drop 1 only after showConfirmButton has made it clickable.
            // Before that, removeChildDropPoint(1) and clearBoxes keep it unclickable.
            findViewById<ImageView>(R.id.primaryOvalIV).setOnClickListener {
                removeChildDropPoint(1)

            }
            findViewById<ImageView>(R.id.btnAddDropPoint2).setOnClickListener {
                showChildDropPoint(2)
            }

            findViewById<WagonTextView>(R.id.toLocationET2).setOnClickListener {
                hideAdapterViewsAndShowOnly(2)

            }

            findViewById<ImageView>(R.id.removeAddress2).setOnClickListener {
                removeChildDropPoint(2)
            }

            findViewById<ImageView>(R.id.btnAddDropPoint3).setOnClickListener {
                showChildDropPoint(3)
            }

            findViewById<WagonTextView>(R.id.toLocationET3).setOnClickListener {
                hideAdapterViewsAndShowOnly(3)

            }
            findViewById<ImageView>(R.id.removeAddress3).setOnClickListener {
                removeChildDropPoint(3)
            }

            findViewById<ImageView>(R.id.btnAddDropPoint4).setOnClickListener {
                showChildDropPoint(4)
            }

            findViewById<WagonTextView>(R.id.toLocationET4).setOnClickListener {
                hideAdapterViewsAndShowOnly(4)
            }
            findViewById<ImageView>(R.id.removeAddress4).setOnClickListener {
                removeChildDropPoint(4)
            }

            findViewById<ImageView>(R.id.btnAddDropPoint5).setOnClickListener {
                showChildDropPoint(5)
            }

            findViewById<WagonTextView>(R.id.toLocationET5).setOnClickListener {
                hideAdapterViewsAndShowOnly(5)
            }
            findViewById<ImageView>(R.id.removeAddress5).setOnClickListener {
                removeChildDropPoint(5)
            }
        }

    }

    // Reveals row n and opens the picker for it. It hides this row's add button and the next
    // row's, so the next add button appears only after a place is picked, through
    // manageMultiShipmentLevelUi. For n = 3: add buttons 3 and 4 are hidden, layout 3, remove 3
    // and divider 3 are shown, and level 3 is opened. n = 5 has no next button to hide.
    private fun showChildDropPoint(dropPointNumber: Int) {
        when (dropPointNumber) {

            2 -> {
                findViewById<ImageView>(R.id.btnAddDropPoint2).visibility = View.GONE
                findViewById<ImageView>(R.id.btnAddDropPoint3).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.toLocationETLayout2).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.removeAddress2).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.ovalDividerView2).visibility =
                    View.VISIBLE
                hideAdapterViewsAndShowOnly(2)
            }
            3 -> {

                findViewById<ImageView>(R.id.btnAddDropPoint3).visibility = View.GONE
                findViewById<ImageView>(R.id.btnAddDropPoint4).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.toLocationETLayout3).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.removeAddress3).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.ovalDividerView3).visibility =
                    View.VISIBLE
                hideAdapterViewsAndShowOnly(3)
            }
            4 -> {
                findViewById<ImageView>(R.id.btnAddDropPoint4).visibility = View.GONE
                findViewById<ImageView>(R.id.btnAddDropPoint5).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.toLocationETLayout4).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.removeAddress4).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.ovalDividerView4).visibility =
                    View.VISIBLE
                hideAdapterViewsAndShowOnly(4)
            }
            5 -> {
                findViewById<ImageView>(R.id.btnAddDropPoint5).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.toLocationETLayout5).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.removeAddress5).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.ovalDividerView5).visibility =
                    View.VISIBLE
                hideAdapterViewsAndShowOnly(5)
            }
        }
    }


    // Logs out only after the user confirms in the dialog. Tags are unsubscribed and the stored
    // user data cleared before the phone entry screen starts.
    override fun logout() {
        CustomDialog().showAlertPopupSingleButton(
            getString(R.string.dialog_logout_title),
            getString(R.string.dialog_logout_content),
            getString(android.R.string.yes), false, object : MyDialogueSingleButton {
                override fun onPositiveClick() {

                    disableTagsUnsubscribe()
                        UserPreferences().logout()
                        // NEW_TASK together with CLEAR_TASK clears the whole task, this activity
                        // included, so back from the phone entry screen cannot return to the
                        // logged-in home.
                        startActivity(
                            Intent(
                                this@HomeActivity,
                                EnterPhoneNumberActivity::class.java
                            )
                                .addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                        )

                }
            }, this@HomeActivity
        )
    }

    // Built in initDrawer during onCreate. handleBackNavigation dereferences it with !!, so it
    // relies on initDrawer having run.
    private var slidingRootNav: SlidingRootNav? = null

    // The inflated drawer layout handed to the sliding menu. setDataToNavigationUI fills its
    // header, including after each profile refresh.
    private var navigationView: View? = null
    // Delay in milliseconds between closing the drawer and starting the chosen screen.
    private val navigationDelay = 180L
    // Set in setBackgroundReceivers, which onCreate calls before any path that reaches
    // onLocationFetched.
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    // Null until onMapReady. moveCameraToLocation, drawRequestRouteFromPolyline and
    // animatePopulateWagonsOnMap use it with !!, while other methods skip their map calls when it
    // is null.
    var map: GoogleMap? = null
    // Vehicle count from the latest receiver result. The confirm button goes straight to item
    // details only when this is above 0 and scheduling is not forced; otherwise it goes to the
    // schedule flow.
    private var mTotalWagonsNearby: Int = 0
    private var str_Fromwhere = ""
    // Server setting fetched by checkForceScheduleFlag. When true, disableWagonSelection relabels
    // the confirm button as schedule, and a click goes to scheduleShipment.
    private var isForceScheduled = false

    // Decides what menuIV does: false opens the drawer, true acts as back from the wagon details,
    // hiding the bottom card and resetting the icon.
    private var isLocationSelected = false


    // True while the wagon selection card is up. The recenter button then fits the route bounds,
    // and back hides the card and clears the map.
    private var isWagonSelectionShown = false


    // Every drawer callback follows this pattern: close the menu with animation, then start the
    // target screen navigationDelay later.
    override fun favourites() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, SavedAddressActivity::class.java))
            }
        }, navigationDelay)
    }

    override fun payments() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, WalletActivity::class.java))
            }
        }, navigationDelay)

    }

    override fun offers() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, MyOffersActivity::class.java))
            }
        }, navigationDelay)
    }

    override fun fare() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, FareDetailsActivity::class.java))

            }
        }, navigationDelay)
    }

    override fun about() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, AboutActivity::class.java))

            }
        }, navigationDelay)
    }

    override fun settings() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, SettingsActivity::class.java))

            }
        }, navigationDelay)
    }

    override fun inviteFriends() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, InviteFriendsActivity::class.java))
            }
        }, navigationDelay)
    }

    override fun onGoingTrips() {
        slidingRootNav?.closeMenu(true)
        // Same timing as the other drawer callbacks, but posted on a new Handler on the calling
        // thread instead of the shared field.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, OnGoingTripsActivity::class.java))
            }
        }, navigationDelay)
    }

    override fun myBookings() {
        slidingRootNav?.closeMenu(true)
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@HomeActivity, MyBookingsActivity::class.java))
            }
        }, navigationDelay)
    }



    // Removes the given drop point and shifts the following drop points up by one.
    private fun removeChildDropPoint(dropPointNumber: Int) {

        // Worked trace with drops 1=A, 2=B, 3=C and removing 1: slot 1 takes B and removes 2; slot
        // 2 takes C and removes 3; slot 4 is empty, so row 3 is hidden and cleared, and the calls
        // for rows 4 and 5 hide those rows. As the calls return, the level is set to 4, then 3,
        // then 2. The result is 1=B, 2=C and level 2.
        when (dropPointNumber) {
            1 -> {
                // Removing the only drop point returns the form to its first state: level 0, an
                // empty first field, and primaryOvalIV back to a plain marker with no padding or
                // background that does not respond to clicks.
                if (mToLocation2 == null) {
                    multiShipmentLevel = 0
                    mToLocation1 = null
                    toLocationET1.text = ""
                    primaryOvalIV.setImageDrawable(resources.getDrawable(R.drawable.ic_to_point_marker))
                    primaryOvalIV.isClickable = false
                    primaryOvalIV.setPadding(0, 0, 0, 0)
                    primaryOvalIV.background = null

                    btnAddDropPoint2.visibility = View.GONE

                    toLocationETLayout2.visibility = View.GONE
                    removeAddress2.visibility = View.GONE
                    ovalDividerView2.visibility = View.GONE
                } else {
                    // Copies the next stop into this slot, then removes that next stop so the
                    // shift carries on down the chain.
                    mToLocation1 = mToLocation2
                    toLocationET1.text = mToLocation1?.getFinalAddress()
                    removeChildDropPoint(2)

                }

            }
            // For rows 2 to 4, an empty next slot means this is the last row. It is hidden, its
            // add button comes back, and the recursion clears the rows below. The level is then
            // set to the row above.
            2 -> {
                if (mToLocation3 == null) {
                    toLocationETLayout2.visibility = View.GONE
                    removeAddress2.visibility = View.GONE
                    ovalDividerView2.visibility = View.GONE
                    btnAddDropPoint2.visibility = View.VISIBLE
                    mToLocation2 = null
                    toLocationET2.text = ""
                    removeChildDropPoint(3)
                    multiShipmentLevel = 1
                } else {
                    mToLocation2 = mToLocation3
                    toLocationET2.text = mToLocation2?.getFinalAddress()
                    removeChildDropPoint(3)

                }

            }
            3 -> {
                if (mToLocation4 == null) {
                    toLocationETLayout3.visibility = View.GONE
                    removeAddress3.visibility = View.GONE
                    ovalDividerView3.visibility = View.GONE
                    btnAddDropPoint3.visibility = View.VISIBLE
                    mToLocation3 = null
                    toLocationET3.text = ""
                    removeChildDropPoint(4)
                    multiShipmentLevel = 2
                } else {
                    mToLocation3 = mToLocation4
                    toLocationET3.text = mToLocation3?.getFinalAddress()
                    removeChildDropPoint(4)
                }
            }
            4 -> {
                if (mToLocation5 == null) {
                    toLocationETLayout4.visibility = View.GONE
                    removeAddress4.visibility = View.GONE
                    ovalDividerView4.visibility = View.GONE
                    btnAddDropPoint4.visibility = View.VISIBLE
                    mToLocation4 = null
                    toLocationET4.text = ""
                    removeChildDropPoint(5)
                    multiShipmentLevel = 3
                } else {
                    mToLocation4 = mToLocation5
                    toLocationET4.text = mToLocation4?.getFinalAddress()
                    removeChildDropPoint(5)

                }
            }
            // End of the chain: row 5 is hidden, its add button restored, and the level set to 4.
            5 -> {
                toLocationETLayout5.visibility = View.GONE
                removeAddress5.visibility = View.GONE
                ovalDividerView5.visibility = View.GONE
                btnAddDropPoint5.visibility = View.VISIBLE
                multiShipmentLevel = 4
                mToLocation5 = null
                toLocationET5.text = ""
            }
        }

    }


    // Records which slot the next picker result fills, then opens the picker. Each field click and
    // each add button goes through here.
    private fun hideAdapterViewsAndShowOnly(boxNumber: Int) {
        multiShipmentLevel = boxNumber
        openSelection()
    }


    // Handles each picker result. It rejects a place equal to any point already held, fills the
    // slot that multiShipmentLevel names and clears the temporary value. In single mode it draws
    // the route once pickup and first drop exist. In multi mode it only updates the buttons and
    // waits for confirmSelection.
    private fun checkProceed() {
        // A rejected pick is discarded and no slot changes. invalidLocation has already shown the
        // alert.
        if (invalidLocation(mLocationTemp?.mLocation())) {
            mLocationTemp = null
            return
        }

        // A level outside 0 to 5 stores nothing, but the temporary value is still cleared below.
        when (multiShipmentLevel) {
            0 -> {
                mFromLocation = mLocationTemp
                fromLocationET.text = mFromLocation?.getFinalAddress()
            }
            1 -> {
                mToLocation1 = mLocationTemp
                toLocationET1.text = mToLocation1?.getFinalAddress()
            }
            2 -> {
                mToLocation2 = mLocationTemp
                toLocationET2.text = mToLocation2?.getFinalAddress()
            }
            3 -> {
                mToLocation3 = mLocationTemp
                toLocationET3.text = mToLocation3?.getFinalAddress()
            }
            4 -> {
                mToLocation4 = mLocationTemp
                toLocationET4.text = mToLocation4?.getFinalAddress()
            }
            5 -> {
                mToLocation5 = mLocationTemp
                toLocationET5.text = mToLocation5?.getFinalAddress()
            }
        }

        // Cleared so a later result cannot reuse an address that was already stored.
        mLocationTemp = null

        // In multi mode the route is not drawn here, so the user can add more drops before
        // confirming.
        if (isMultiShipmentEnabled) {

            if(mFromLocation == null && mToLocation1==null){

            }
            else if (mFromLocation != null && mToLocation1 != null) {
                manageMultiShipmentLevelUi()
            }
        } else {
            // checkOriginDestination runs the duplicate check again and then draws the route.
            if (mFromLocation != null && mToLocation1 != null) {
                checkOriginDestination()
            }
        }
    }

    // Shows the confirm button and turns primaryOvalIV into a padded, clickable close button that
    // removes drop 1. Add-drop 2 appears only while slot 2 is empty.
    private fun showConfirmButton() {
        if (mToLocation2 == null) btnAddDropPoint2.visibility = View.VISIBLE
        confirmSelection.visibility = View.VISIBLE
        primaryOvalIV.setImageDrawable(resources.getDrawable(R.drawable.ic_close_white_old))
        primaryOvalIV.isClickable = true
        primaryOvalIV.setPadding(closeButtonPadding, closeButtonPadding, closeButtonPadding, closeButtonPadding)
        primaryOvalIV.background = resources.getDrawable(R.drawable.background_remove_button)
    }

    // Acts on the level just filled. Levels 0 and 1 show the confirm button. Levels 2 to 4 offer
    // the next add button only while the next slot is empty. Level 5 has no further row to offer.
    private fun manageMultiShipmentLevelUi() {
        when (multiShipmentLevel) {
            0 -> {
                showConfirmButton()
            }

            1 -> {
                showConfirmButton()
            }
            2 -> {
                if (mToLocation3 == null) btnAddDropPoint3.visibility = View.VISIBLE
            }

            3 -> {
                if (mToLocation4 == null) btnAddDropPoint4.visibility = View.VISIBLE
            }

            4 -> {
                if (mToLocation5 == null) btnAddDropPoint5.visibility = View.VISIBLE
            }

        }
    }

    // Returns true and shows a toast when any two selected points share the same coordinates.
    private fun invalidLocation(): Boolean {
        // Nulls never match anything, so unset slots are ignored. A set location always matches
        // itself, so a count above 1 means another slot holds exactly the same latitude and
        // longitude. For example, pickup and drop 2 both at (24.7, 46.6): the first pass counts 2,
        // breaks, shows the toast and returns true.
        val locationsToCheck: List<Location?> = listOf(
            mFromLocation?.mLocation() ?: null,
            mToLocation1?.mLocation() ?: null,
            mToLocation2?.mLocation() ?: null,
            mToLocation3?.mLocation() ?: null,
            mToLocation4?.mLocation() ?: null,
            mToLocation5?.mLocation() ?: null
        )

        var duplicatesCount = 0

        for (location in locationsToCheck) {
            val sameLocations = locationsToCheck.filter {otherLocation ->
                otherLocation != null && location != null &&
                        otherLocation.latitude == location.latitude && otherLocation.longitude == location.longitude
            }
            // The count is overwritten on each pass. The break keeps the first count above 1;
            // otherwise the last pass's count of 0 or 1 decides the result.
            duplicatesCount = sameLocations.size
            if (duplicatesCount > 1) {
                break
            }
        }

        if(duplicatesCount>1){
            Toast.makeText(this, getString(R.string.two_points_cannot_be_same), Toast.LENGTH_LONG).show()
        }

        return duplicatesCount > 1
    }

    // Returns true and shows an alert when the given location equals one of the selected points.
    private fun invalidLocation(mCompareLocation: Location?): Boolean {
        // A null candidate never matches, so it returns false. A candidate equal to any held slot,
        // the slot about to be overwritten included, shows an alert dialog and returns true.
        val locationsToCheck: List<Location?> = listOf(
            mFromLocation?.mLocation() ?: null,
            mToLocation1?.mLocation() ?: null,
            mToLocation2?.mLocation() ?: null,
            mToLocation3?.mLocation() ?: null,
            mToLocation4?.mLocation() ?: null,
            mToLocation5?.mLocation() ?: null
        )

        val sameLocations = locationsToCheck.filter {otherLocation ->
            otherLocation != null && mCompareLocation != null &&
                    otherLocation.latitude == mCompareLocation.latitude && otherLocation.longitude == mCompareLocation.longitude
        }

        val duplicatesCount = sameLocations.size
        if(duplicatesCount>0){
            showAlertPopup(R.string.two_points_cannot_be_same)
        }
        return duplicatesCount > 0
    }

    // Cancelable single-button alert with an empty title and no click listener.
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

    // menuIV is hidden while paused; onResume shows it again after the refresh calls.
    override fun onPause() {
        super.onPause()
        menuIV.visibility = View.INVISIBLE
    }

    // Runs every time the screen returns. It re-reads the user for the welcome text and drawer,
    // checks location services, sends user tags and the language, and refreshes the ongoing and
    // upcoming shipment counts.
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

    // Sent only for a logged-in user, with the stored ID and selected language. Both callbacks
    // only close the progress dialog; the response body is not read.
    private fun updateApplicationLocale() {
        if (UserPreferences().isUserLoggedIn) {
            Utilities.getWagonService().changeUserLanguage(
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

    // Shows a progress dialog that both callbacks close. The popup appears only for status 1 with
    // a non-null description, under a fixed English title.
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

    // Order matters here. The window feature is set before setContentView. The receiver and
    // location client are created before the map and the first location fetch. The drawer is built
    // before the click listeners. The location form is set up last.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features have to be requested before content is added, so this has to stay above
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_home)

        // Creates mNearbyWagonsReceiver and fusedLocationClient. onMapReady and onLocationFetched
        // depend on both.
        setBackgroundReceivers()
        setMapUI()
        setUI()
        initDrawer(savedInstanceState)

        // While the wagon card is shown, the camera fits the route bounds with animation;
        // otherwise a fresh last-known location is fetched. openSelection triggers this same click
        // when no location is known yet.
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

        // Opens the stored URI with ACTION_VIEW. An empty value does nothing, and any failure to
        // start the activity is swallowed.
        internationalDeliveryIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val wagonInternationalPhoneRequest =
                    UserPreferences().wagonInternationalPhoneRequest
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
        // Next-day and international delivery buttons are shown only to logged-in business users.
        if (UserPreferences().isUserLoggedIn && UserPreferences().isUserBusiness()) {
            nextDayDeliveryIV.visibility = View.VISIBLE
            internationalDeliveryIV.visibility = View.VISIBLE
        } else {
            nextDayDeliveryIV.visibility = View.GONE
            internationalDeliveryIV.visibility = View.GONE
        }

        // A guest is sent to login for a result flagged as coming from a guest. A logged-in
        // individual opens the profile with the drawer avatar as a shared-element transition. A
        // business user only gets the drawer closed.
        userIVDrawerLayoutLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UserPreferences().isUserLoggedIn) {
                    if (!UserPreferences().isUserBusiness()) {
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
                    // REQUEST_LOGIN is handled in onActivityResult, which rebuilds the drawer
                    // adapter on success.
                    startActivityForResult(intent, RequestCode.REQUEST_LOGIN)
                    slidingRootNav?.closeMenu(true)
                }
            }
        })

        // Goes straight to shipment item details only with vehicles nearby and scheduling not
        // forced; otherwise it sends the user to the date and time picker.
        confirmWagonCL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // A guest in the direct path gets the login prompt instead of item details.
                if (mTotalWagonsNearby > 0 && !isForceScheduled) {
                    if (UserPreferences().isUserLoggedIn) {
                        // Runs the back-navigation cleanup before leaving: with the wagon card up,
                        // the card is hidden and the map's route and markers are cleared.
                        handleBackNavigation(false)

                        val intent = Intent(this@HomeActivity, ItemDetailsPagedActivity::class.java)
                        intent.putExtra(
                            "shipment_type",
                            if (isPickupSelected)
                                BundleValues.Shipment.Type.PICKUP
                            else
                                BundleValues.Shipment.Type.DELIVERY
                        )
                        intent.putExtra(
                            "shipment_model_id",
                            UserPreferences().selectedWagonModel as Serializable
                        )
                        startActivityForResult(intent, RequestCode.REQUEST_SHIPMENTCREATION)

                    } else {
                        showUserLoginPopup()
                    }
                } else {
                    // Force scheduling or zero nearby vehicles both lead to the date and time
                    // picker.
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

        // Permissions are requested first, and the location fetch is tried right away. If location
        // is granted later, onRequestPermissionsResult fetches again.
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

    // The setting counts as forced only when status is 1, the data list is non-empty and its first
    // value is true. A failure or null response shows the normal confirm state via
    // enableWagonSelection(false), which does not call back into this method, so no request loop
    // forms.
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
                        // Example: status 1 with a first entry whose value is false gives normal
                        // selection; status 0 gives normal selection without checking the data.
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

    // The picker's result comes back as REQUEST_DATETIME in onActivityResult, which carries the
    // chosen date and time into item details. Guests get the login prompt instead.
    private fun scheduleShipment() {
        if (UserPreferences().isUserLoggedIn) {
            startActivityForResult(Intent(this, DateTimeSelectionActivity::class.java), RequestCode.REQUEST_DATETIME)
        } else {
            showUserLoginPopup()
        }
    }

    private fun checkPermissions() {
        val permissionWriteSpaceReading = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // A request is made if either permission is missing, and both are always requested
        // together under code 12.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Array order fixes the result order: index 0 is storage and index 1 is fine location.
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
            // Only the location grant at index 1 matters. When granted, the location is fetched
            // again; when denied or cancelled, a short toast explains that location is required.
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

    // Non-cancelable login prompt. Accepting marks the fare for refresh and opens login for a
    // result. Declining does nothing.
    private fun showUserLoginPopup() {
        CustomDialog()
            .showAlertPopupDoubleButton(
                getString(R.string.dialog_login_title),
                getString(R.string.dialog_login_content),
                getString(R.string.dialog_login_positive),
                getString(R.string.dialog_login_negetive),
                false,
                object : MyDialogueDoubleButton {
                    override fun onPositiveClick() {
                        // Makes a successful login redraw the route, so the fare request runs
                        // again for the now logged-in user.
                        refreshFareFlag = true
                        val intent = Intent(this@HomeActivity, EnterPhoneNumberActivity::class.java)
                        intent.putExtra("login_is_from_guest", true)
                        startActivityForResult(intent, RequestCode.REQUEST_LOGIN)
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

        // A new map fragment replaces the container content on each call. getMapAsync delivers the
        // map to onMapReady.
        val supportMapFragment = SupportMapFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.mapContainer, supportMapFragment)
            .commit()
        supportMapFragment?.getMapAsync(this)
    }

    // The receiver gets a Handler made on the calling thread during onCreate, so the service's
    // results are delivered on the main thread. The first scan asks for all models.
    private fun setBackgroundReceivers() {
        mNearbyWagonsReceiver = NearbyWagonsReceiver(Handler())
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fetchNearbyWagons("All")
    }

    /**
     * Fetch nearby wagons
     */
    fun fetchNearbyWagons(mScanType: String) {

        // The scan type goes with the request. The receiver uses it to decide whether a result may
        // toggle the confirm/schedule buttons. Failures to start the service are only logged.
        try {
            val nearbyWagonsIntent = Intent(this, NearbyWagonsService::class.java)
            nearbyWagonsIntent.putExtra("nearby_wagons_receiver", mNearbyWagonsReceiver)
            nearbyWagonsIntent.putExtra("nearby_wagons_scan_type", mScanType)
            this.startService(nearbyWagonsIntent)

        } catch (e: Exception) {
            e.message?.let { Log.d("fetchNearbyWagons", it) }
        }
    }

    // Section: Initialization
    private fun initLocationSelection() {
        // Two independent requests. The multi-shipment flag must arrive, or fail, before any
        // location field listener exists. Offers only decide whether to show a popup.
        WagonServicesHelper().wagonServices.isMultiShipmentOn(UserPreferences().getUserType().toString()).enqueue(
            object : Callback<MultiShipmentStatusResponse> {
                override fun onFailure(
                    call: Call<MultiShipmentStatusResponse>, t: Throwable
                ) {
                    addTextWatchersForFields()
                }
                override fun onResponse(
                    call: Call<MultiShipmentStatusResponse>, response: Response<MultiShipmentStatusResponse>
                ) {
                    // A missing or empty data list leaves the flag at its current value before the
                    // listeners are registered.
                    val body = response.body()
                    val data = body?.getData()
                    if (data != null && data.isNotEmpty()) {
                        // Only "1" means multi shipment is on
                        isMultiShipmentEnabled = data[0].isMultiShipmentOn() == "1"
                        addTextWatchersForFields()
                    } else {
                        addTextWatchersForFields()
                    }
                }
            }
        )

        // Only the first gift offer is checked, and its popup is shown only when showPopup equals
        // 1. Failures are ignored.
        WagonServicesHelper().wagonServices
            .getOffersV2(UserPreferences().userID.toString(), UserPreferences().selectedLanguage).enqueue(
                object : Callback<OfferResponseV2> {
                    override fun onResponse(
                        call: Call<OfferResponseV2>, response: Response<OfferResponseV2>
                    ) {
                        val offerList = response.body()?.data?.gIFT
                        if (!offerList.isNullOrEmpty()) {
                            val firstOffer = offerList.get(0)
                            if (firstOffer?.showPopup == 1) {
                                showOfferPopup(firstOffer)
                            }
                        }
                    }

                    override fun onFailure(call: Call<OfferResponseV2>, t: Throwable) {}
                }
            )

    }

    // Skip and accept both just dismiss the dialog. Back or an outside tap can also close it.
    private fun showOfferPopup(data: OfferResponseV2.Data.GIFT) {
        offerBannerDialogFragment = OfferBannerDialogFragment.Companion.getInstance(data, object : OfferBannerDialogFragment.OfferDialogListener {
            override fun skipOffer() {
                offerBannerDialogFragment.dismiss()
            }

            override fun acceptOffer(offerId: String) {
                offerBannerDialogFragment.dismiss()
            }
        })

        offerBannerDialogFragment.isCancelable = true
        offerBannerDialogFragment.show(supportFragmentManager, "offerDialogFragment")
    }

    // The picker opens only with a known last location. Otherwise the recenter button is clicked
    // to fetch one, and the user has to tap the field again.
    private fun openSelection() {
        if (mLastLocation != null) {
            val i = Intent(this, SelectLocationPickerActivity::class.java)
            i.putExtra("shipment_type", BundleValues.Shipment.Type.PICKUP)
            // Tells the picker whether it is choosing the pickup point: true only at level 0.
            i.putExtra("shipment_from_loc", multiShipmentLevel == 0)
            startActivityForResult(i, SHOP_SELECTION_REQUEST_CODE)
        } else {
            findViewById<ImageView>(R.id.recenterLocationIV).performClick()
        }
    }

    // Refreshes the welcome text, the logged-in data and the drawer list. It is called from both
    // onCreate and onResume.
    private fun setUI() {
        str_Fromwhere = ""
        // The "{profile_name}" placeholder is replaced with the stored name, or with an empty
        // string for a guest.
        var userWelcomeMsg =
            if (UserPreferences().isUserLoggedIn)
                getString(R.string.choose_an_option_welcome).replace(
                    "{profile_name}", UserPreferences().getName()
                )
            else
                getString(R.string.choose_an_option_welcome).replace(
                    "{profile_name}", ""
                )

        findViewById<WagonTextView>(R.id.chooseOptionTV).text = userWelcomeMsg

        // Logged-in users also get shipment counts and a fresh profile from the server.
        if (UserPreferences().isUserLoggedIn) {
            getOngoingShipments()
            getUpcomingShipments()
            updateUserProfile()
        }
        // The drawer list is found only when the drawer view is attached, so the adapter is set
        // only when it is present.
        if (findViewById<RecyclerView>(R.id.navigationRV) != null) {
            findViewById<RecyclerView>(R.id.navigationRV).layoutManager =
                LinearLayoutManager(this)
            setNavigationAdapter()
        }
    }

    // Status 1 passes the returned data to initRV; any other answer passes an empty list, which
    // hides the counter. Both callbacks close the progress dialog.
    private fun getUpcomingShipments() {
        WagonServicesHelper().wagonServices
            .getUpcomingShipments("" + UserPreferences().userID).enqueue(
                object : Callback<UpcomingBookingsResponse> {
                    override fun onFailure(call: Call<UpcomingBookingsResponse>, t: Throwable) {
                        destroyDialog()
                    }

                    override fun onResponse(
                        call: Call<UpcomingBookingsResponse>,
                        response: Response<UpcomingBookingsResponse>
                    ) {
                        destroyDialog()
                        val upcomingBookingsResponse: UpcomingBookingsResponse? =
                            response.body()
                        if (upcomingBookingsResponse != null && upcomingBookingsResponse.getStatus() != null && upcomingBookingsResponse.getStatus() == 1) {
                            initRV(upcomingBookingsResponse.getData())
                        } else {
                            initRV(ArrayList())
                        }
                    }
                }
            )

    }

    // Keeps only entries for which currentdate is true, that is, entries with both a scheduled
    // date and a time, and shows their count. Example: three entries with one missing its time
    // show "2". The badge is visible only when the count is above 0.
    private fun initRV(scheduledShipments: List<UpcomingBookingsResponse.Data?>?) {
        val upcomingBookingsDataList: MutableList<UpcomingBookingsResponse.Data?> =
            ArrayList()
        for (i in scheduledShipments!!.indices) {
            val date: String? = scheduledShipments.get(i)?.getScheduledDate()
            val startTimeFromObservable: String? =
                scheduledShipments.get(i)?.getScheduledTime()
            if (currentdate(date, startTimeFromObservable)) {
                upcomingBookingsDataList.add(scheduledShipments.get(i))
            }
        }
        if (upcomingBookingsDataList.size > 0) {
        findViewById<ConstraintLayout>(R.id.scheduledTripsCountLayout).visibility = View.VISIBLE
        } else {
        findViewById<ConstraintLayout>(R.id.scheduledTripsCountLayout).visibility = View.GONE
        }
        // The count text is set even when the layout is hidden, so it is current when the badge
        // becomes visible.
        findViewById<WagonTextView>(R.id.scheduledTripsCountTV).text = "" + upcomingBookingsDataList.size
    }

    // Business and individual users call different endpoints but handle the answer the same way:
    // take the first data item's first customer detail, load its image into the drawer avatar,
    // store the detail in preferences and refill the drawer header. Failures are ignored.
    private fun updateUserProfile() {
        if (UserPreferences().isUserBusiness()) {
            WagonServicesHelper().wagonServices
                .getBusinessUserProfile("" + UserPreferences().userID)
                .enqueue(
                    object : Callback<BusinessUserProfileResponse> {
                        override fun onResponse(
                            call: Call<BusinessUserProfileResponse>,
                            response: Response<BusinessUserProfileResponse>
                        ) {
                            try {
                                val userResponseDataItems: BusinessUserProfileResponse? =
                                    response.body()
                                if (userResponseDataItems != null && userResponseDataItems.getStatus() == 1) {
                                    val responseDataItems: List<BusinessUserProfileResponse.Data> =
                                        userResponseDataItems.getData()
                                    // Empty lists make this indexing throw; the catch below prints
                                    // the stack trace and nothing is updated.
                                    val customerDetail = responseDataItems[0].getCustomerDetails()[0]
                                    if (customerDetail != null) {
                                        val userImage: String? = customerDetail.getCustomerImage()
                                        // The image is loaded only for a non-empty URL,
                                        // center-cropped to 100 by 100 px, with the dummy avatar
                                        // shown while loading and on error.
                                        if (userImage != null && userImage.length > 0) {
                                            PicassoCache.getPicassoInstance(this@HomeActivity)
                                                .load(userImage)
                                                .error(R.drawable.dummy_user)
                                                .placeholder(R.drawable.dummy_user)
                                                .centerCrop().resize(100, 100)
                                                .into(
                                                    findViewById<CircleImageView>(R.id.userIVDrawerLayout)
                                                )
                                        }
                                        UserPreferences().storeUserPreferences(customerDetail)
                                        setDataToNavigationUI(navigationView)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        override fun onFailure(
                            call: Call<BusinessUserProfileResponse>,
                            t: Throwable
                        ) {
                        }
                    }
                )

        } else {
            WagonServicesHelper().wagonServices
                .getUserProfile("" + UserPreferences().userID).enqueue(
                    object : Callback<UserProfileResponse> {
                        override fun onResponse(
                            call: Call<UserProfileResponse>,
                            response: Response<UserProfileResponse>
                        ) {
                            try {
                                val userResponseDataItems: UserProfileResponse? =
                                    response.body()
                                if (userResponseDataItems != null && userResponseDataItems.getStatus() == 1) {
                                    val responseDataItems: List<UserProfileResponse.Data> =
                                        userResponseDataItems.getData()
                                    val customerDetail = responseDataItems[0].getCustomerDetails()[0]
                                    if (customerDetail != null) {
                                        val userImage: String? = customerDetail.getCustomerImage()
                                        if (userImage != null && userImage.length > 0) {
                                            PicassoCache.getPicassoInstance(this@HomeActivity)
                                                .load(userImage)
                                                .error(R.drawable.dummy_user)
                                                .placeholder(R.drawable.dummy_user)
                                                .centerCrop().resize(100, 100)
                                                .into(
                                                    findViewById<CircleImageView>(R.id.userIVDrawerLayout)
                                                )
                                        }
                                        UserPreferences().storeUserPreferences(customerDetail)
                                        setDataToNavigationUI(navigationView)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                        }
                    }
                )
        }
    }

    // Listens to this user's node in the Firebase Realtime Database, ordered by status from 1 to
    // 10 inclusive. The listener stays attached and fires on every change. The stored count and
    // the on-screen badges are rewritten each time.
    private fun getOngoingShipments() {
        val db = FirebaseDatabase.getInstance()
        val ongoingShipmentList: MutableList<Shipment> = ArrayList()

        // startAt and endAt bound the status values; the status check below narrows the set again.
        val query: Query = db.getReference("shipments/customer/" + UserPreferences().userID)
            .orderByChild("status").startAt(1.0).endAt(10.0)
        // The list is created once per call and shared by every later callback of this listener.
        // The ID check below keeps a re-fired snapshot from counting the same shipment twice.
        query.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    // Once the activity is gone, only the stored count is reset and the views are
                    // left alone.
                    if (isDestroyed || isFinishing) {
                        UserPreferences().storeOngoingShipmentsCount("0")
                        return
                    }
                    if (!dataSnapshot.hasChildren()) {
                        UserPreferences().storeOngoingShipmentsCount("0")
                    }
                    // A child that cannot be read as a Shipment throws at the !!, and the catch
                    // stores a count of "0".
                    for (snapshot in dataSnapshot.children) {
                        // Add shipments not yet listed whose status counts as ongoing
                        val shipment = snapshot.getValue(Shipment::class.java)!!
                        val isContain = ongoingShipmentList.any { it.shipment_id == shipment.shipment_id }
                        if (!isContain &&
                            (shipment.status == ShipmentStatus.REQUESTED || shipment.status == ShipmentStatus.ACCEPTED || shipment.status == ShipmentStatus.ARRIVED ||
                                    shipment.status == ShipmentStatus.IN_TRANSIT || shipment.status == ShipmentStatus.REACHED || shipment.status == ShipmentStatus.OPEN_REQUEST)
                        ) {
                            ongoingShipmentList.add(shipment)
                        }
                    }
                    UserPreferences().storeOngoingShipmentsCount("" + ongoingShipmentList.size)
                    findViewById<WagonTextView>(R.id.onGoingTripsCountTV).text =
                        "${ongoingShipmentList.size}"
                    if (ongoingShipmentList.size > 0) {
                        findViewById<ConstraintLayout>(R.id.onGoingTripsCountLayout).visibility =
                            View.VISIBLE
                        // Ongoing shipments whose payment_status is not 2 count as pending.
                        // Example: three ongoing with one at status 2 shows "Payment is pending
                        // for 2 shipments".
                        val shipmentsSpecificList: List<Shipment> = ongoingShipmentList.filter { it.payment_status != 2 }
                        val pendingShipmentCount = shipmentsSpecificList.size
                        if (pendingShipmentCount > 0) {
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).text =
                                "Payment is pending for $pendingShipmentCount shipments"
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.VISIBLE
                        } else {
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.onGoingTripsCountLayout).visibility = View.GONE
                        findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    UserPreferences().storeOngoingShipmentsCount("0")
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }


  /**
   * Method call while wagon list and Short details get
   *
   * @param mResponse fare data list
   */
  private fun setWagonSelectionData(
    mPreferredModel: Int,
    mResponse: List<FareGeneralCalculationResponse.FareData>?,
    wagonList: java.util.ArrayList<WagonItem?>
  ) {
    // Fills the horizontal vehicle list from the fare data. A tap switches the selected model, and
    // the adapter's initial position is applied at once. wagonList must line up with the adapter's
    // positions, because it is indexed by selectedPosition. Any exception is swallowed and the
    // list stays as it was.
    try {
      if (mResponse != null && mResponse.isNotEmpty()) {
        wagonRV.layoutManager = LinearLayoutManager(this,
            RecyclerView.HORIZONTAL, false)
        // Selection events with a null item are ignored.
        wagonRV.adapter = SelectWagonAdapter(this, mResponse,
            object : SelectWagonAdapter.WagonSelectionCallback {
              override fun onWagonSelected(mWagon: WagonItem?) {
                if (mWagon != null) {
                  changeUserSelectedWagonModel(mWagon)
                }
              }
            }, mPreferredModel, wagonList)
        // apply the wagon the adapter selected initially
        val selectedWagon = wagonList[(wagonRV.adapter as SelectWagonAdapter).selectedPosition]
        changeUserSelectedWagonModel(selectedWagon!!)
      }
    } catch (e: Exception) {
    }
  }

  /**
   * Method used for changing selected wagon model, it puts user selected wagon model in user preferences and starts service to get new nearby wagons
   *
   * @param mWagon WagonItem
   */
  private fun changeUserSelectedWagonModel(mWagon: WagonItem) {
    // Storing the model comes first: NearbyWagonsReceiver compares a "Specific" result's model
    // with this stored value and ignores results for a different model when toggling buttons. A
    // null modelID throws here.
    UserPreferences().setSelectedWagonModel(mWagon.modelID!!)
    // Starts a scan for the chosen model through the same receiver.
    startService(Intent(this, NearbyWagonsService::class.java).apply {
      putExtra("nearby_wagons_receiver",
          mNearbyWagonsReceiver)
      putExtra("nearby_wagons_scan_type",
          "Specific")
    })
  }

  /**
   * Method used for canceling confirmation animated card with animations and moving map camera to current user location
   */
  private fun cancelConfirmation() {
    // Animates bottomOptionSelectionCard back to the constraints in select_option_local_delivery
    // over 1200 ms, then recenters on the user and drops any camera-idle listener.
    toggleLocationCard(false)
    isOptionConfirmed = false
    val constraintSet = ConstraintSet()
    // Only constraints are copied from the layout. applyTo changes the existing card's views, and
    // the delayed transition animates the change.
    constraintSet.clone(this,
        R.layout.select_option_local_delivery)
    val transition: Transition = ChangeBounds().apply {
      interpolator = AnticipateOvershootInterpolator(1.0f)
      duration = 1200L
    }
    // The transition has to start before applyTo, so the constraint change is captured and
    // animated.
    TransitionManager.beginDelayedTransition(bottomOptionSelectionCard, transition)
    constraintSet.applyTo(bottomOptionSelectionCard)
    // move map camera to the user's current location
    if (map != null) {
      onLocationFetched()
      map!!.setOnCameraIdleListener(null)
    }
  }

  /**
   * Method for showing bottom wagon selection card
   *
   * @param mResponse FareGeneralCalculationResponse parsed wagon list and short details
   */
  internal fun showBottomWagonSelectionCard(
    mPreferredModel: Int,
    mResponse: FareGeneralCalculationResponse?,
    wagonList: ArrayList<WagonItem?>
  ) {
    // The card is shown only for a successful answer with at least one fare. The list is filled
    // before the flag is set and the layout animated to activity_home_wagon's constraints over
    // 1000 ms.
    if (mResponse != null && mResponse.success && mResponse.fareData.isNotEmpty()) {
      setWagonSelectionData(mPreferredModel, mResponse.fareData, wagonList)
      isWagonSelectionShown = true
      val constraintSet = ConstraintSet()
      // homeLayout takes the positions defined in activity_home_wagon.
      constraintSet.clone(this,
          R.layout.activity_home_wagon)
      val transition = ChangeBounds().apply {
        interpolator = AnticipateOvershootInterpolator()
        duration = 1000
      }
      TransitionManager.beginDelayedTransition(homeLayout, transition)
      constraintSet.applyTo(homeLayout)

    }
  }

  /**
   * Method for hiding bottom wagon selection card
   */
  private fun hideBottomWagonSelectionCard() {
    // Starts from activity_home's constraints and moves two views relative to dummyBottomView
    // before animating the change.
    toggleLocationCard(false)
    val constraintSet = ConstraintSet()
    constraintSet.clone(this, R.layout.activity_home)
    // The card's top is hooked to dummyBottomView's bottom instead of its position in the layout
    // file.
    constraintSet.clear(R.id.bottomOptionSelectionWagon, ConstraintSet.TOP)
    constraintSet.connect(R.id.bottomOptionSelectionWagon, ConstraintSet.TOP,
        R.id.dummyBottomView, ConstraintSet.BOTTOM)
    // The location button is pinned to the bottom of dummyBottomView instead of by its top.
    constraintSet.clear(R.id.myLocationFAB, ConstraintSet.TOP)
    constraintSet.connect(R.id.myLocationFAB, ConstraintSet.BOTTOM,
        R.id.dummyBottomView, ConstraintSet.BOTTOM)
    val transition = ChangeBounds().apply {
      interpolator = AnticipateOvershootInterpolator()
      duration = 1000
    }
    TransitionManager.beginDelayedTransition(homeLayout, transition)
    constraintSet.applyTo(homeLayout)

  }

  // Builds the sliding drawer with the inflated drawer layout as its menu. It slides from the
  // right when mSelectedUserLanguage is "ar", otherwise from the left. Content cannot be clicked
  // while the menu is open, and saved state is restored from the bundle.
  private fun initDrawer(savedInstanceState: Bundle?) {
    navigationView = LayoutInflater.from(this).inflate(R.layout.drawyer_layout, null, false)
    slidingRootNav = SlidingRootNavBuilder(this).withMenuOpened(false)
        .withGravity(if (mSelectedUserLanguage == "ar") SlideGravity.RIGHT else SlideGravity.LEFT)
        .withContentClickableWhenMenuOpened(false)
        .withSavedState(savedInstanceState)
        .withMenuView(navigationView).inject()

    // Each touch-down on the root layout toggles the menu and consumes the event; other actions
    // are not consumed.
    slidingRootNav?.layout?.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(
        view: View?,
        event: MotionEvent
      ) = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          if (slidingRootNav != null && slidingRootNav!!.isMenuOpened) {
            slidingRootNav?.closeMenu(true)
          } else {
            slidingRootNav?.openMenu(true)
          }
          true
        }
        else -> false
      }
    })
    setNavigationAdapter()

      // When no location is selected, menuIV opens the drawer. Otherwise it backs out of the wagon
      // details and restores the navigation icon.
      menuIV.setOnClickListener {
      if (!isLocationSelected) {
        slidingRootNav?.openMenu(true)
      }else{
        // now we got clicking of back, clicked back on wagon details screen
        hideBottomWagonSelectionCard()
        isLocationSelected = false
        toggleLocationCard(true)
        menuIV.setImageResource(R.drawable.ic_navigation)
        toggleLocationCard(true)
      }
    }
    setDataToNavigationUI(navigationView)
  }

  // The drawer list may not be in the view tree yet, so the adapter is set only when it is found.
  // The activity is both context and callback target.
  private fun setNavigationAdapter() {
    if(navigationRV!= null){
      navigationRV.adapter= NavigationAdapter(this,this)
    }

  }

  // Logged in: name, avatar, company name for business users or phone number plus an
  // incomplete-profile hint for others, and the rating unless it is "" or "0.0". Guest: the guest
  // label and a sign-in hint. A null view does nothing.
  private fun setDataToNavigationUI(navigationView: View?) {
    if (navigationView != null) {
      if (UserPreferences().isUserLoggedIn) {
        navigationView.findViewById<WagonTextView>(R.id.userNameTVDrawer).text = UserPreferences().getName()
        val imageURL = UserPreferences().getUserPicture()
        if (imageURL != null && imageURL.isNotEmpty()) {
          PicassoCache.getPicassoInstance(this).load(imageURL).error(R.drawable.dummy_user)
              .placeholder(R.drawable.dummy_user).centerCrop().resize(100, 100).into(userIVDrawerLayout)
        }
        if (UserPreferences().isUserBusiness())
          navigationView.findViewById<WagonTextView>(R.id.userNumberTVDrawer).text = UserPreferences().getCompanyName()
        else {
          navigationView.findViewById<WagonTextView>(
              R.id.userNumberTVDrawer).text = UserPreferences().getRegisteredMobileNumber()
          //handled for profile in-complete visibilities
          if (!UserPreferences().isUserProfileComplete()) {
            userEmptyProfileTVDrawer.visibility = View.VISIBLE
            userIVEditIV.visibility = View.VISIBLE
          } else {
            userEmptyProfileTVDrawer.visibility = View.GONE
            userIVEditIV.visibility = View.GONE
          }
        }
        //setting user Rating
        if (UserPreferences().getUserRating() != "" && UserPreferences().getUserRating() != "0.0") {
          // Utilities.formatRating formats the stored rating text for display.
          userRatingTVDrawerLayout.visibility = View.VISIBLE
          userRatingTVDrawer.text = Utilities.formatRating(UserPreferences().getUserRating())
        } else {
          userRatingTVDrawerLayout.visibility = View.GONE
        }
      } else {
        navigationView.findViewById<WagonTextView>(R.id.userNameTVDrawer).setText(R.string.guest_user)
        navigationView.findViewById<WagonTextView>(R.id.userNumberTVDrawer).setText(R.string.tap_to_sign_in)
      }
    }
  }


  /*
* region Google maps
*/


  @WithPermissions(permissions = [Manifest.permission.ACCESS_FINE_LOCATION])
  private fun onLocationFetched() {
    Log.i("eee HOME","onLocationFetched")
    // The last known fix goes to LocationFetchedListener. The fused provider's lastLocation can be
    // null when no fix is cached.
    fusedLocationClient.lastLocation.addOnSuccessListener(LocationFetchedListener(this))

  }

  // Animates to the location at the default zoom over 1000 ms; a null location is skipped. The map
  // must already be ready, because it is dereferenced with !!.
  internal fun moveCameraToLocation(mLastLocation: Location?) {
    if (mLastLocation != null) {
      Log.i("eee HOME","moveCameraToLocation")

      val mCurrPos = LatLng(mLastLocation.latitude, mLastLocation.longitude)
      map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrPos, GlobalSettings.MAP_DEFAULT_ZOOM_LEVEL), 1000, null)
    }
  }

  // Keeps the map flat and north-up, turns off the built-in location button, clamps the zoom and
  // applies the raw style. It then fetches the location, so the first camera move happens once a
  // map exists.
  override fun onMapReady(googleMap: GoogleMap?) {
    if (googleMap != null){
      map=googleMap
      map!!.uiSettings.isMyLocationButtonEnabled =false
      map!!.uiSettings.isRotateGesturesEnabled =false
      map!!.uiSettings.isTiltGesturesEnabled =false
      map!!.setMinZoomPreference(GlobalSettings.MAP_MIN_ZOOM_LEVEL)
      map!!.setMaxZoomPreference(GlobalSettings.MAP_MAX_ZOOM_LEVEL)
      googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
      // getting user location
      onLocationFetched()
    }
  }
  /*
  * endregion
  */

  override fun onBackPressed() {
    // Back is routed through handleBackNavigation; the system default runs only when nothing is
    // left to unwind.
    handleBackNavigation(true)
  }

  // Unwinds one state per press, highest first: open drawer, wagon card, confirmed option, chosen
  // pickup, then the default back. Example: with only a pickup chosen, the first back clears the
  // form and the second leaves the screen.
  internal fun handleBackNavigation(mClearLocations: Boolean) {
    if (slidingRootNav!!.isMenuOpened) {
      slidingRootNav?.closeMenu(true)
    } else if (isWagonSelectionShown) {  // back from wagon selection
      isWagonSelectionShown = false
      hideBottomWagonSelectionCard()
      clearSelectedLocationsRoute()
    } else if (isOptionConfirmed) {
      clearLocations()
      clearBoxes()
      cancelConfirmation()
    } else if (mFromLocation != null) {
      clearLocations()
      clearBoxes()
    } else {
      super.onBackPressed()
    }
  }



    // Resets only the views and the level. The held locations are cleared by clearLocations, and
    // callers run both. The level goes back to 1 here.
    private fun clearBoxes() {
        findViewById<WagonTextView>(R.id.fromLocationET).text = ""
        findViewById<WagonTextView>(R.id.toLocationET1).text = ""
        findViewById<WagonTextView>(R.id.toLocationET2).text = ""
        findViewById<WagonTextView>(R.id.toLocationET3).text = ""
        findViewById<WagonTextView>(R.id.toLocationET4).text = ""
        findViewById<WagonTextView>(R.id.toLocationET5).text = ""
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
        // Matches clearLocations: after a reset, the next result fills drop 1.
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

    // map.clear removes every marker and polyline, vehicle markers included. clearWagonsOnMap then
    // empties the tracking map, so later scans add fresh markers instead of moving removed ones.
    private fun clearSelectedLocationsRoute() {
        map?.clear()
        clearWagonsOnMap()
    }

    // Branches by request code. A picked address goes through checkProceed. A successful login
    // rebuilds the drawer and may redraw. A chosen favourite redraws the route. A created shipment
    // fully unwinds the screen. A chosen date and time opens item details with the schedule.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SHOP_SELECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns the address as JSON in the "address" extra, parsed into the
                // pending value that checkProceed consumes.
                mLocationTemp = Gson().fromJson(
                    data.getStringExtra("address"),
                    AddressSelectionModal::class.java
                )
                checkProceed()
            }
        }
        else if (requestCode == RequestCode.REQUEST_LOGIN)
        {
            if (resultCode == RESULT_OK)
            {
                setNavigationAdapter()
                if (refreshFareFlag)
                {
                    refreshFareFlag = false
                    drawRequestRoute()
                }
            }
        }
        else if (requestCode == RequestCode.REQUEST_FAVORITES && resultCode == RESULT_OK && data != null)
        {
            // The favourite only triggers a redraw with the slots already held; it is not stored
            // in any slot here.
            val mFavorite: SavedAddressesResponse.Data? =
                data.getParcelableExtra("favourite")
            if (mFavorite != null)
                drawRequestRoute()
        }
        else if (requestCode == RequestCode.REQUEST_SHIPMENTCREATION && resultCode == RESULT_OK)
        {
            // The same unwinding as a back press, starting from the top state.
            handleBackNavigation(true)
        }
        else if (requestCode == RequestCode.REQUEST_DATETIME && resultCode == RESULT_OK)
        {
            // The wagon card and route are cleared first. The schedule date and time extras are
            // copied through unchanged.
            handleBackNavigation(false)
            val intent = Intent(this@HomeActivity, ItemDetailsPagedActivity::class.java)
            intent.putExtra("shipment_type", when (isPickupSelected)
            {
                true -> BundleValues.Shipment.Type.PICKUP
                false -> BundleValues.Shipment.Type.DELIVERY
            })
            intent.putExtra("shipment_model_id", UserPreferences().selectedWagonModel as Serializable)
            intent.putExtra("shipment_schedule_date", data?.getStringExtra("shipment_schedule_date"))
            intent.putExtra("shipment_schedule_time", data?.getStringExtra("shipment_schedule_time"))
            startActivityForResult(intent, RequestCode.REQUEST_SHIPMENTCREATION)
        }
    }

    // Needs the pickup and first drop; otherwise it only logs. It builds origin and destination
    // strings, one leg per pair separated by "||", and hands them with the preferred model to
    // DrawRequestRouteRunnable on the UI thread.
    private fun drawRequestRoute() {

        if (mFromLocation == null || mToLocation1 == null)
        {
            Log.i("eee ADDRESS IS NULL", "drawRequestRoute FAIL")
        }
        else
        {
            // Chooses the model from the latest nearby list and the stored choice. A null result
            // throws at the !!.
            val preferredModel = Utilities.assignAvailableModel(
                mNearbyModels, UserPreferences().selectedWagonModel)!!
            // Example with pickup (24.1,46.6), drop 1 (24.2,46.7) and drop 2 (24.3,46.8): origins
            // "24.1,46.6||24.2,46.7" and destinations "24.2,46.7||24.3,46.8", two legs in order.
            var origins = "${mFromLocation!!.mLocation()!!.latitude},${mFromLocation!!
                    .mLocation()!!.longitude}"
            var destinations = "${mToLocation1!!.mLocation()!!.latitude},${mToLocation1!!
                    .mLocation()!!.longitude}"

            // Each extra drop point adds a leg from the previous drop point to it
            if (isMultiShipmentEnabled)
            {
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

            // The runnable gets this activity, so its later steps can call back into public
            // methods such as checkFareAndShowWagonSelection.
            runOnUiThread(DrawRequestRouteRunnable(this, origins, destinations, preferredModel))
        }
    }


    // Stores one leg's results on the stop where that leg starts: type 0 is the pickup, types 1 to
    // 4 are drops 1 to 4. Nothing is done when there is no distance data or no rows.
    private fun loadDistanceRoutes(mDistanceResponse:DistanceAndPath?,  type:Int){

        val mDistance = mDistanceResponse?.getDistance()
        val mPathResponse = mDistanceResponse?.getDirection()
        // Only the first row's first element and the first route's overview polyline are read.
        if (mDistance != null) {
            if (mDistance?.getRows()?.isNotEmpty() == true) {
                val mRows = mDistance?.getRows()?.get(0)
                val mElements = mRows?.getElements()?.get(0)
                val mDistanceEncoded = mPathResponse?.getRoutes()?.get(0)?.getOverviewPolyline()?.getPoints()
                // No type 5 case exists, because no leg starts at drop 5.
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



     // Stores the model, rescans for it, loads each leg onto its start stop and draws the markers.
     // It then builds a comma-separated distance list, one value per leg in order, and requests
     // fares for every model. The callback receives the preferred model.
     fun checkFareAndShowWagonSelection(mPreferredModel: Int, mDistanceResponseFull: DistanceAndPathResponse?) {
         UserPreferences().setSelectedWagonModel(mPreferredModel)
         // Results of this scan are matched to the stored model in NearbyWagonsReceiver.
         fetchNearbyWagons("Specific")  // Fetch wagons for the selected model

         toggleLocationCard(false)
         // Index of the last stop; that stop gets the address window marker
         var locationJunction = 0
         // A leg is stored on the stop where it starts, so legs of an earlier answer are cleared first.
         listOf(mToLocation1, mToLocation2, mToLocation3, mToLocation4, mToLocation5).forEach { it?.mRoute = "" }
         // Leg i is the i-th entry of the response data. Leg 0 goes on the pickup.
         loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(0),0)
         // The first leg's distance goes in as its toString. Each later leg is added as a whole
         // number in the blocks below.
         var mDistance = mFromLocation!!.mDistance.toString() + ""
         var fromSourceLatLng = LatLng(mFromLocation!!.mLocation()!!.latitude,mFromLocation!!.mLocation()!!.longitude)
         var destLatLng = LatLng(mToLocation1!!.mLocation()!!.latitude, mToLocation1!!.mLocation()!!.longitude)

         // The pickup gets both an address bubble and the pickup icon at the same point.
         CustomDrawMarker.getInstance(this).draw(map,fromSourceLatLng,getWindowForLocation(mFromLocation?.getFinalAddress()),"")

         CustomDrawMarker.getInstance(this).draw(map,fromSourceLatLng,R.drawable.ic_from_point_marker,"")
         CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         // Each extra drop adds its leg, its distance and its marker, and moves destLatLng on.
         // After the last block, destLatLng is the final stop.
         if(mToLocation2!=null){
             locationJunction = 1
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(1),1)
             // The leg ending at drop n starts at drop n-1, so its distance is read from
             // mToLocation(n-1).
             mDistance = mDistance+","+mToLocation1!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation2!!.mLocation()!!.latitude, mToLocation2!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")

         }
         if(mToLocation3!=null){
             locationJunction = 2
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(2),2)
             mDistance = mDistance+","+mToLocation2!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation3!!.mLocation()!!.latitude, mToLocation3!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }
         if(mToLocation4!=null){
             locationJunction = 3
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(3),3)
             mDistance = mDistance+","+mToLocation3!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation4!!.mLocation()!!.latitude, mToLocation4!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }
         if(mToLocation5!=null){
             locationJunction = 4
             loadDistanceRoutes(mDistanceResponseFull?.getData()?.get(4),4)
             mDistance = mDistance+","+mToLocation4!!.mDistance!!.toInt()
             destLatLng = LatLng(mToLocation5!!.mLocation()!!.latitude, mToLocation5!!.mLocation()!!.longitude)
             CustomDrawMarker.getInstance(this).draw(map,destLatLng,R.drawable.ic_to_point_marker,"")
         }




         // Only the final stop gets an address bubble, with the address of the stop that
         // locationJunction names.
         when(locationJunction){
             0 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation1!!.getFinalAddress()),"")
             1 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation2!!.getFinalAddress()),"")
             2 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation3!!.getFinalAddress()),"")
             3 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation4!!.getFinalAddress()),"")
             4 -> CustomDrawMarker.getInstance(this).draw(map,destLatLng,getWindowForLocation(mToLocation5!!.getFinalAddress()),"")
         }

         Log.d("ShowWagonSelection", "...distance not null..")

         // The request carries only the business flag and the distance list. Example: pickup plus
         // two drops sends two comma-separated values.
         val mCalculationRequest = FareGeneralCalculationRequest()
         mCalculationRequest.isBusiness = UserPreferences().isUserBusiness()

         mCalculationRequest.distance = mDistance

         val api = WagonServicesHelper().wagonServices
         val call = api.calculateFareForAllModels(mCalculationRequest)

         // The callback holds this activity and the preferred model to continue the flow once
         // fares arrive.
         var checkFareAndShowWagonSelectionCallback = CheckFareAndShowWagonSelectionCallback(this,mPreferredModel)
         call.enqueue(checkFareAndShowWagonSelectionCallback)
     }



    // Non-cancelable single-button alert with the invalid-locations title and text.
    fun showMsgForInvalidLocations() {
        val customDialog = CustomDialog()
        customDialog.showAlertPopupSingleButton(getString(R.string.invalid_locations), getString(R.string.invalid_locations_content), getString(android.R.string.ok), false, null, this)
    }


    // Decodes the route, optionally appends the vehicle position as the last point, and draws it
    // as a 10 px geodesic line in the primary color. Every point also goes into the shared
    // builder, so the bounds can later cover the drawn route.
    fun drawRequestRouteFromPolyline(mEncodeRoute: String?, mVehicleLatLng: LatLng?) {

        val mList = decodePolyline(mEncodeRoute)

        if (mVehicleLatLng != null && mList != null) {
            // The vehicle point goes last, so the line runs from the route's end to the vehicle.
            mList.add(mVehicleLatLng)
        }
        try {

            val polylineOptions = PolylineOptions().width(10f).color(ContextCompat.getColor(this, R.color.colorPrimary))
                .geodesic(true)

            for (z in mList!!) {
                polylineOptions.add(z)
                builder.include(z)
            }
            map!!.addPolyline(polylineOptions)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // Without the wagon card, the camera goes to the last location. With the card and known
    // bounds, it fits them with map padding, jumping or animating over 1000 ms. With the card but
    // no bounds, it does nothing.
    private fun moveCameraToBound(mAnimate: Boolean = false, isNoWagon: Boolean = false) {
        if (!isWagonSelectionShown) {
            Log.i("eee SHOWN", "YES")
            moveCameraToLocation(mLastLocation)
        } else if (mRouteBounds != null) {
            if (!mAnimate) {
                Log.i("eee SHOWN1", "YES")
                val cu = CameraUpdateFactory.newLatLngBounds(
                    mRouteBounds!!, GlobalSettings.MAP_PADDING
                )
                map?.moveCamera(cu);
            } else {
                Log.i("eee SHOWN2", "YES")
                val cu = CameraUpdateFactory.newLatLngBounds(
                    mRouteBounds!!, GlobalSettings.MAP_PADDING
                )
                map?.animateCamera(cu, 1000, null);
            }
        }
    }

    // Decodes the standard Google encoded-polyline format. Each character minus 63 carries 5 data
    // bits plus a continuation bit (0x20). Values are zigzag-encoded deltas from the previous
    // point in 1e-5 degrees. Empty or blank input gives an empty list.
    private fun decodePolyline(encodedPoints: String?): ArrayList<LatLng> {
        if (encodedPoints == null || encodedPoints.trim().isEmpty()) {
            return ArrayList()
        }

        val encodedPointsLength = encodedPoints.length
        val encodedPointsChars = encodedPoints.toCharArray()
        val decodedPoints = ArrayList<LatLng>()
        var index = 0

        var pointLatitude = 0

        var pointLongitude = 0

        // Each pass reads one latitude delta, then one longitude delta, and adds one point.
        while (index < encodedPointsLength) {
            var pointSingleLatitudeOffset = 0
            var pointSingleLatitude = 0
            var singleLetter: Char

            do {
                // Example: '@' is 64, minus 63 gives 1, with no continuation bit. 1 is odd, so the
                // delta is (1 shr 1).inv() = -1, that is -0.00001 degrees. 'A' gives 2, which is
                // even, so the delta is +1.
                singleLetter = (encodedPointsChars[index++].code - 63).toChar()
                pointSingleLatitude = pointSingleLatitude or (singleLetter.code and 0x1F shl pointSingleLatitudeOffset)
                pointSingleLatitudeOffset += 5
            } while (singleLetter >= 0x20.toChar() && index < encodedPointsLength)

            // Input that ends right after a latitude has no longitude to pair with it, so the
            // points decoded so far are returned.
            if (index >= encodedPointsLength) {
                return decodedPoints
            }

            // The low bit is the sign: odd values are negative and become the bitwise inverse of
            // the value shifted right once.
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

            // Input that ends while the continuation bit is still set is a cut-off longitude, so
            // that point is dropped.
            if (index >= encodedPointsLength && singleLetter >= 0x20.toChar()) {
                return decodedPoints
            }

            pointLongitude += if ((pointSingleLatitude and 1) == 1) {
                (pointSingleLatitude shr 1).inv()
            } else {
                pointSingleLatitude shr 1
            }
            // The running totals are whole 1e-5 degree units. For example, 2470000 becomes 24.7.
            decodedPoints.add(LatLng(pointLatitude / 100000.0, pointLongitude / 100000.0))
        }

        return decodedPoints
    }

    // Renders the info-window layout with the given address into a bitmap drawable for a map
    // marker. It returns null on any failure.
    fun getWindowForLocation(mAddress: String?): BitmapDrawable? {
        return try {
            val inflater: LayoutInflater =
                layoutInflater
            val customView: View = inflater.inflate(
                R.layout.layout_custom_info_window, null, false
            )
            val tv = customView.findViewById<WagonTextView>(R.id.info_window_location_tv)
            tv.text = mAddress
            // UNSPECIFIED measure specs with size 0 let the view take its natural size, and layout
            // then fixes it at exactly that size.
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
            // The drawing cache turns the laid-out view into a bitmap without attaching it to a
            // window.
            customView.isDrawingCacheEnabled = true
            customView.buildDrawingCache()
            BitmapDrawable(
                resources, customView.getDrawingCache()
            )
        } catch (e: Exception) {
            null
        }
    }

    // Forced-schedule and no-vehicle state: the schedule icon is hidden and the confirm button,
    // labelled as schedule, leads to the date and time picker. The camera then fits the route with
    // animation.
    private fun disableWagonSelection() {
        findViewById<ImageView>(R.id.scheduleIV).visibility = View.GONE
        findViewById<WagonButton>(R.id.confirmWagonCL).visibility = View.VISIBLE
        findViewById<WagonButton>(R.id.confirmWagonCL).text = getString(R.string.schedule)
        findViewById<ConstraintLayout>(R.id.confirmWagonCLLayout).visibility = View.VISIBLE
        moveCameraToBound(true, true)
    }

    // With the default true, it asks the server whether scheduling is forced, and the answer then
    // calls this method with false or disables selection. With false, it shows both the schedule
    // icon and the confirm button with its normal label.
    private fun enableWagonSelection(isCheckFlag: Boolean = true) {
       if (isCheckFlag){
           checkForceScheduleFlag()
       }else{
           findViewById<ImageView>(R.id.scheduleIV).visibility = View.VISIBLE
           findViewById<WagonButton>(R.id.confirmWagonCL).visibility = View.VISIBLE
           findViewById<WagonButton>(R.id.confirmWagonCL).text = getString(R.string.confirm_wagon)
           findViewById<ConstraintLayout>(R.id.confirmWagonCLLayout).visibility = View.VISIBLE
       }
    }

    // Brings the vehicle markers in line with the nearby list: known IDs move, new IDs get a
    // top-down icon for their model, and IDs missing from the list are removed. A null or empty
    // list removes every marker. The list is then stored, and the camera fits the pickup's first
    // leg plus the nearest vehicle.
    private fun animatePopulateWagonsOnMap(
        mNearbyModelsList: List<NearbyModelsResponse.Data>?,
        mWagonModelID: Int
    ) {

        if (mNearbyModelsList?.isNotEmpty() == true) {
            for (vehicle in mNearbyModelsList) {
                var mVehicleLatLng: LatLng? = null
                // Index 0 of location is the latitude and index 1 the longitude.
                if (vehicle?.location != null && vehicle.location!!.isNotEmpty()) {
                    val mCurrentLat =
                        if (vehicle.location!![0] != null) vehicle.location!![0] else null
                    val mCurrentLng =
                        if (mCurrentLat != null && vehicle.location!![1] != null) vehicle.location!![1] else null
                    if (mCurrentLat != null && mCurrentLng != null) {
                        mVehicleLatLng = LatLng(mCurrentLat!!, mCurrentLng!!)
                    }
                    // Existing markers are moved instead of recreated.
                    if (mActiveWagonsMap.containsKey(vehicle.vehicleId)) {
                        mActiveWagonsMap[vehicle.vehicleId]!!.position = mVehicleLatLng
                    } else {
                        val marker =
                            MarkerOptions().position(mVehicleLatLng!!)
                        // A model_id of 0 falls back to the model reported for the whole result.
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
            // Removal is collected first and applied after the loop, so the map is not changed
            // while it is being iterated.
            if (mActiveWagonsMap.isNotEmpty()) {
                // Markers whose vehicle is no longer in the nearby list
                val goneVehicles = ArrayList<Int>()
                for ((key, _) in mActiveWagonsMap) {
                    var isGone = true
                    for (mData in mNearbyModelsList) {
                        if (mData!!.vehicleId == key) {
                            isGone = false
                        }
                    }
                    if (isGone) {
                        goneVehicles.add(key)
                    }
                }
                for (i in goneVehicles) {
                    mActiveWagonsMap[i]!!.remove()
                    mActiveWagonsMap.remove(i)
                }
            }
        } else if (mActiveWagonsMap.size != 0) {
            clearWagonsOnMap()
        }

        // Stored for drawRequestRoute, which chooses the preferred model from it.
        mNearbyModels = mNearbyModelsList
        drawRequestRouteFromPolylineOnlyCamera(
            mFromLocation?.mRoute, getNearestModel(mNearbyModelsList)
        )
    }

    // Fits the camera to the decoded route plus the vehicle point over 500 ms. An empty route
    // falls back to the last user location. Any failure is printed, and the progress dialog is
    // closed either way.
    private fun drawRequestRouteFromPolylineOnlyCamera(
        mEncodeRoute: String?,
        mVehicleLatLng: LatLng?
    ) {
        val builder = LatLngBounds.Builder()
        try {
            val mPointsNew = decodePolyline(mEncodeRoute)
            // A bounds builder needs at least one point, so the user's position stands in when no
            // route is decoded.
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
            map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, GlobalSettings.MAP_PADDING), 500, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        destroyDialog()
    }

    // Returns the position of the vehicle with the smallest distance; on a tie, the first one is
    // kept. Example: distances 4.2, 1.5 and 3.0 give the second vehicle. Vehicles with a null
    // distance are passed over, and any exception returns null.
    private fun getNearestModel(mNearbyModelsList: List<NearbyModelsResponse.Data>?): LatLng? {
        return try {
            var mNearestModel: NearbyModelsResponse.Data? = null
            mNearbyModelsList?.forEach {
                if ((mNearestModel == null || (it?.distance?.compareTo(mNearestModel!!.distance!!)
                        ?: 0) < 0)
                ) {
                    mNearestModel = it
                }
            }
            if (mNearestModel != null) LatLng(
                mNearestModel!!.location!![0]!!, mNearestModel!!.location!![1]!!
            ) else null
        } catch (e: Exception) {
            null
        }
    }

    // Removes every marker from the map, then replaces the tracking map with an empty one.
    // Exceptions are ignored.
    private fun clearWagonsOnMap() {
        try {
            mActiveWagonsMap.forEach { (k, v) ->
                mActiveWagonsMap[k]!!.remove()
            }
            mActiveWagonsMap = HashMap()
        } catch (e: Exception) {
        }
    }

    // True exactly when both the date and the time are non-null; initRV keeps only such entries.
    private fun currentdate(scheduledDate: String?, scheduledTime: String?): Boolean {
        return scheduledDate != null && scheduledTime != null
    }

    @Suppress("SameParameterValue")
    private fun toggleLocationCard(show: Boolean) {

    }

    // Inner class, so it reads and writes the activity's fields directly. It runs on the handler
    // given in setBackgroundReceivers.
    @SuppressLint("SetTextI18n")
    inner class NearbyWagonsReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            // Only a success code with data is handled. Missing extras fall back to SMALL_CAR, a
            // count of 0 and scan type "All".
            if (resultCode == BundleKeys.NearbyWagons.RESULT_CODE_SUCCESS && resultData != null) {
                val mNearbyWagonsList =
                    resultData.getParcelableArrayList<Parcelable>("nearby_wagons_list")
                val mWagonModelID = resultData.getInt(
                    "nearby_wagons_model", WagonModels.SMALL_CAR
                )


                mTotalWagonsNearby =
                    resultData.getInt("nearby_wagons_count", 0)

                val mSelectedScanType =
                    resultData.getString("nearby_wagons_scan_type", "All")

                // After the activity is destroyed, results are dropped instead of touching the map
                // or views.
                if (!isDestroyed) {
                    animatePopulateWagonsOnMap(
                        mNearbyWagonsList as List<NearbyModelsResponse.Data>?, mWagonModelID
                    )

                    // Only a "Specific" scan is compared with the stored model; an "All" scan
                    // leaves this null.
                    val mLastWagonType =
                        if (mSelectedScanType == "Specific") {
                            UserPreferences().selectedWagonModel
                        } else null

                    // Markers update for every result, but the buttons change only for an "All"
                    // scan or for a "Specific" scan whose model still matches the stored choice.
                    // Results for a model the user has since switched away from therefore cannot
                    // flip the buttons.
                    if ((mSelectedScanType == "Specific" && mLastWagonType != null && mWagonModelID == mLastWagonType)
                        || mSelectedScanType == "All"
                    ) {
                        // No vehicles switches to schedule only. Any vehicles goes through the
                        // force-schedule check before the confirm button is enabled.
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

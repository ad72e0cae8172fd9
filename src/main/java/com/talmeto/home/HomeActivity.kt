package com.talmeto.home

import android.content.Intent
import android.location.Location
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.talmeto.R
import com.talmeto.addresses.SavedAddressActivity
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.offers.MyOffersActivity
import com.talmeto.offers.OfferBannerDialogFragment
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.wallet.WalletActivity
import com.yarolegovich.slidingrootnav.SlidingRootNav

class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks,
    OnMapReadyCallback {


    private lateinit var offerBannerDialogFragment: OfferBannerDialogFragment


    /**
     * The no-argument Handler posts to the looper of the thread that builds the activity, normally
     * the main thread.
     */
    private var handler = Handler()
    var closeButtonPadding: Int = 0


    private var isPickupSelected: Boolean = true


    private var mActiveWagonsMap: HashMap<Int, Marker> = HashMap()

    private var mNearbyModels: List<NearbyModelsResponse.Data>? = null

    private var mNearbyWagonsReceiver: NearbyWagonsReceiver? = null

    private var isOptionConfirmed = false

    private var refreshFareFlag = false

    private var mRouteBounds: LatLngBounds? = null
    private lateinit var builder: LatLngBounds.Builder

    companion object {




        /**
         * State in the companion object is shared by every HomeActivity instance. It outlives a
         * single activity and lasts while the process lives. mLocationTemp is lateinit and throws
         * if read before it is assigned.
         */
        private lateinit var mLocationTemp: AddressSelectionModal

        private var mLastLocation: Location? = null

        private var mFromLocation: AddressSelectionModal? = null

        private var mToLocation1: AddressSelectionModal? = null
        private var mToLocation2: AddressSelectionModal? = null
        private var mToLocation3: AddressSelectionModal? = null
        private var mToLocation4: AddressSelectionModal? = null
        private var mToLocation5: AddressSelectionModal? = null

        private var multiShipmentLevel: Int = 1
        private var isShipmentDone = false
        private var isMultiShipmentEnabled = false




    }





    /**
     * Level is the highest-numbered drop point that is set, checked from 5 down, so a gap still
     * counts. For example, drops 1 and 3 set with 2 empty gives 3. Only a pickup gives 0. With
     * nothing chosen, the previous level is kept.
     */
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

    /**
     * The level is recomputed before the null checks, so it is updated even when an early return
     * follows.
     */
    private fun checkOriginDestination() {

        // Nothing is drawn or prompted when invalidLocation() reports a problem.
        if (invalidLocation()) return
        decideShipmentLevel()

        // Pickup is checked before the first drop. The user is sent to the pickup selector first
        // even if both are missing.
        if (mFromLocation == null) {
            Toast.makeText(this, "Please select pickup location", Toast.LENGTH_LONG).show()
            // performClick runs the listener set in addTextWatchersForFields, which opens the
            // selector for that field.
            findViewById<WagonTextView>(R.id.fromLocationET).performClick()
            return
        }

        if (mToLocation1 == null) {
            Toast.makeText(this, "Please select drop location", Toast.LENGTH_LONG).show()
            findViewById<WagonTextView>(R.id.toLocationET1).performClick()
            return
        }
        // Reached only when both pickup and the first drop are set.
        drawRequestRoute()

    }



    private fun addTextWatchersForFields() {


        findViewById<WagonTextView>(R.id.fromLocationET).setOnClickListener {
            // Index 0 is the pickup field and 1 to 5 are drop points, matching the numbering in
            // decideShipmentLevel.
            hideAdapterViewsAndShowOnly(0)

        }

        findViewById<WagonTextView>(R.id.toLocationET1).setOnClickListener {
            hideAdapterViewsAndShowOnly(1)

        }

        // Listeners for drop points 2 to 5 are attached only if isMultiShipmentEnabled is true
        // when this runs. Enabling it later has no effect until this method runs again.
        if (isMultiShipmentEnabled) {
            findViewById<ImageView>(R.id.primaryOvalIV).setOnClickListener {
                // The icon beside the first drop field removes drop point 1.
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

    /**
     * Shows drop field N and hides both its own add button and the add button for N+1. This means
     * a new stop can only be added from the newest field. Drop point 5 has no next button to hide.
     * Numbers outside 2..5 do nothing.
     */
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


    /**
     * Logging out needs confirmation in a single-button dialog. Nothing is cleared until the
     * positive button is pressed.
     */
    override fun logout() {
        CustomDialog().showAlertPopupSingleButton(
            getString(R.string.dialog_logout_title),
            getString(R.string.dialog_logout_content),
            getString(android.R.string.yes), false, object : MyDialogueSingleButton() {
                override fun onPositiveClick() {

                    // Tags are unsubscribed before UserPreferences is cleared.
                    disableTagsUnsubscribe()
                        UserPreferences().logout()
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

    private var slidingRootNav: SlidingRootNav? = null

    private var navigationView: View? = null
    /**
     * Menu actions close the drawer with animation, then start the next screen after this many
     * milliseconds.
     */
    private val navigationDelay = 180L
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var map: GoogleMap? = null
    private var mTotalWagonsNearby: Int = 0
    private var str_Fromwhere = ""
    private var isForceScheduled = false

    private var isLocationSelected = false


    private var isWagonSelectionShown = false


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
        // This posts through a new Handler rather than the handler field. Callbacks removed from
        // the handler field do not include this one.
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

}

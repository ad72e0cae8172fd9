package com.talmeto.home

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.FareGeneralCalculationResponse
import com.talmeto.services.NearbyWagonsService
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import com.yarolegovich.slidingrootnav.SlideGravity
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.drawyer_layout.*

class HomeActivity : WagonActivity(),
                     NavigationAdapter.NavigationCallbacks,
                     OnMapReadyCallback {

  private lateinit var fusedLocationClient: FusedLocationProviderClient

  private var isWagonSelectionShown = false

  private var isLocationSelected: Boolean = false

  private var isOptionConfirmed: Boolean = false

  private lateinit var mNearbyWagonsReceiver: NearbyWagonsReceiver

  private var navigationView: View? = null

  private var slidingRootNav: SlidingRootNav? = null

  companion object {
    /**
     * Held in the companion, so it is shared by every HomeActivity instance and outlives a single
     * activity.
     */
    private var mFromLocation: AddressSelectionModal? = null
  }

  /**
   * Method call while wagon list and Short details get
   *
   * @param mResponse fare data list
   */
  private fun setWagonSelectionData(
    mPreferredModel: Int,
    mResponse: List<FareGeneralCalculationResponse.FareData>?,
    wagonList: java.util.ArrayList<WagonItem>
  ) {
    try {
      // A null or empty fare list leaves the current adapter and selection as they were.
      if (mResponse != null && mResponse.isNotEmpty()) {
        wagonRV.layoutManager = LinearLayoutManager(this,
            RecyclerView.HORIZONTAL, false)
        wagonRV.adapter = SelectWagonAdapter(this, mResponse,
            object : SelectWagonAdapter.WagonSelectionCallback {
              override fun onWagonSelected(mWagon: WagonItem?) {
                if (mWagon != null) {
                  changeUserSelectedWagonModel(mWagon)
                }
              }
            }, mPreferredModel, wagonList)
        // apply the wagon the adapter selected initially
        val smallestWagon = wagonList[(wagonRV.adapter as SelectWagonAdapter).selectedPosition]
        changeUserSelectedWagonModel(smallestWagon)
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
    // The preference is saved before the service is started; a null modelID throws here.
    UserPreferences().setSelectedWagonModel(mWagon.modelID!!)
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
    toggleLocationCard(false)
    isOptionConfirmed = false
    val constraintSet = ConstraintSet()
    constraintSet.clone(this,
        R.layout.select_option_local_delivery)
    val transition: Transition = ChangeBounds().apply {
      // Tension 1.0 is scaled by the interpolator to 1.5, a milder overshoot than the default 2.0
      // (3.0) used by the other cards.
      interpolator = AnticipateOvershootInterpolator(1.0f)
      duration = 1200L
    }
    // Must come before applyTo so the constraint change is animated rather than applied at once.
    TransitionManager.beginDelayedTransition(bottomOptionSelectionCard as ConstraintLayout, transition)
    constraintSet.applyTo(bottomOptionSelectionCard as ConstraintLayout)
    // move map camera to the user's current location
    if (map != null) {
      // The location lookup is asynchronous, so the idle listener is cleared before the camera
      // animation actually starts.
      onLocationFetched()
      map!!.setOnCameraIdleListener(null)
    }
  }

  /**
   * Method for showing bottom wagon selection card
   *
   * @param mResponse FareGeneralCalculationResponse parsed wagon list and short details
   */
  internal fun showBottomWagonSelectionCard1(
    mPreferredModel: Int,
    mResponse: FareGeneralCalculationResponse?,
    wagonList: ArrayList<WagonItem>
  ) {
    // Only a successful response with at least one fare shows the card; otherwise the layout and
    // isWagonSelectionShown stay unchanged.
    if (mResponse != null && mResponse.success && mResponse.fareData.isNotEmpty()) {
      setWagonSelectionData(mPreferredModel, mResponse.fareData, wagonList)
      // Read by handleBackNavigation to decide whether back closes this card.
      isWagonSelectionShown = true
      val constraintSet = ConstraintSet()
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
    toggleLocationCard(false)
    val constraintSet = ConstraintSet()
    constraintSet.clone(this, R.layout.activity_home)
    // TOP is cleared before connecting, so the card is anchored below dummyBottomView and moves
    // off its visible position.
    constraintSet.clear(R.id.bottomOptionSelectionWagon, ConstraintSet.TOP)
    constraintSet.connect(R.id.bottomOptionSelectionWagon, ConstraintSet.TOP,
        R.id.dummyBottomView, ConstraintSet.BOTTOM)
    constraintSet.clear(R.id.myLocationFAB, ConstraintSet.TOP)
    // The FAB loses its TOP anchor and is pinned by its bottom to dummyBottomView instead.
    constraintSet.connect(R.id.myLocationFAB, ConstraintSet.BOTTOM,
        R.id.dummyBottomView, ConstraintSet.BOTTOM)
    val transition = ChangeBounds().apply {
      interpolator = AnticipateOvershootInterpolator()
      duration = 1000
    }
    TransitionManager.beginDelayedTransition(homeLayout, transition)
    constraintSet.applyTo(homeLayout)

  }

  private fun initDrawer(savedInstanceState: Bundle?) {
    navigationView = LayoutInflater.from(this).inflate(R.layout.drawyer_layout, null, false)
    slidingRootNav = SlidingRootNavBuilder(this).withMenuOpened(false)
        .withGravity(if (mSelectedUserLanguage == "ar") SlideGravity.RIGHT else SlideGravity.LEFT)
        .withContentClickableWhenMenuOpened(false)
        .withSavedState(savedInstanceState)
        .withMenuView(navigationView).inject()

    // Every ACTION_DOWN on the root layout toggles the drawer and consumes the event; other
    // actions pass through.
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

      // The same icon opens the drawer, or acts as back once a location is selected and restores
      // the navigation icon.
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

  private fun setNavigationAdapter() {
    if(navigationRV!= null){
      navigationRV.adapter= NavigationAdapter(this,this)
    }

  }

  private fun setDataToNavigationUI(navigationView: View?) {
    if (navigationView != null) {
      if (UserPreferences().isUserLoggedIn()) {
        navigationView.findViewById<WagonTextView>(R.id.userNameTVDrawer).text = UserPreferences().getName()
        val imageURL = UserPreferences().getUserPicture()
        // A null or empty URL skips loading, and the image view keeps its current content.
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
  private var map: GoogleMap? = null


  // The annotation asks for fine location before the body runs.
  @WithPermissions(permissions = [Manifest.permission.ACCESS_FINE_LOCATION])
  private fun onLocationFetched() {
    Log.i("eee HOME","onLocationFetched")
    fusedLocationClient.lastLocation.addOnSuccessListener(object :
        OnSuccessListener<Location> {
      // lastLocation is null when no recent fix exists; the camera then stays put.
      override fun onSuccess(location: Location?) {
        if (location != null)
          moveCameraToLocation(location)
      }
    })

  }

  internal fun moveCameraToLocation(mLastLocation: Location?) {
    if (mLastLocation != null) {
      Log.i("eee HOME","moveCameraToLocation")

      val mCurrPos = LatLng(mLastLocation.latitude, mLastLocation.longitude)
      // Zoom 13 over 1000 ms. map must already be set by onMapReady.
      map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrPos, 13f), 1000, null)
    }
  }

  override fun onMapReady(googleMap: GoogleMap?) {
    if (googleMap != null){
      map=googleMap
      map!!.uiSettings.isMyLocationButtonEnabled =false
      map!!.uiSettings.isRotateGesturesEnabled =false
      map!!.uiSettings.isTiltGesturesEnabled =false
      // Zoom is limited to the range 0 to 20.
      map!!.setMinZoomPreference(0.0F)
      map!!.setMaxZoomPreference(20.0F)
      googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
      // getting user location
      onLocationFetched()
    }
  }
  /*
  * endregion
  */

  override fun onBackPressed() {
    handleBackNavigation(true)
  }

  internal fun handleBackNavigation(mClearLocations: Boolean) {
    // Checks run in priority order: an open drawer closes first, then the wagon card, then the
    // confirmation card, then a chosen pickup; only when none applies does the activity finish.
    // Requires initDrawer to have run first.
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


}

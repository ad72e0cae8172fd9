/*
 * Shows one shipment live on a Google map and drives the screen from a Firebase Realtime Database
 * listener on that shipment's node. Each shipment snapshot sets the status texts. It also runs
 * one-shot steps, each guarded by a flag: filling in the addresses, drawing the pickup-to-drop
 * route from an encoded polyline, and attaching a second listener on the assigned vehicle's node.
 * Depending on the data, a snapshot can also open payment, rating, cancellation or scheduling
 * prompts. Vehicle snapshots move and rotate a marker and re-fit the camera around the route and
 * the vehicle. Payment and rescheduling go through Retrofit calls and child activities whose
 * results come back in onActivityResult, and onDestroy detaches both listeners and resets the
 * flags.
 */
package com.talmeto.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.ahmadrosid.lib.drawroutemap.DrawMarker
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
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.constants.Constants.GlobalSettings
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.constants.WagonModels
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.ShipmentVehicle
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.services.api.MoveShipmentToScheduleResponse
import com.talmeto.utils.BranchGenerator
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.WagonServicesHelper

import java.util.ArrayList

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import pl.bclogic.pulsator4droid.library.PulsatorLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnMapReadyCallback so the fragment built in setMapUI hands its GoogleMap to
 * onMapReady. Much of the drawing code reads map through map!!, so it relies on that callback
 * having run first.
 */
class ShipmentDetailTrackingActivity : WagonActivity(), OnMapReadyCallback {

    /**
     * Latest shipment snapshot, replaced on every Firebase update and set to null when the node
     * has no value. Vehicle updates read its shipment_polyline to fit the camera.
     */
    internal var mShipmentData: Shipment? = null
    /**
     * Last non-null snapshot. When the shipment node later reads as empty, this still holds the
     * shipment that the rating dialog needs.
     */
    internal var mShipmentDataTemporary: Shipment? = null
    var map: GoogleMap? = null
    /**
     * One-shot guard for the vehicle listener. It is set when the listener is attached and cleared
     * by removeShipmentBlipFromMap and onDestroy, so repeated status updates attach the listener
     * only once.
     */
    internal var isShipmentTrackingEnabled = false
    /**
     * Set as soon as drawRequestRoute starts, before its delayed drawing runs, so further calls to
     * drawRequestRouteIfNotDrawn return at once.
     */
    internal var isShipmentRouteDrawn = false
    var mLastLocation: Location? = null
    /**
     * Assigned in setBackgroundServices; reading this lateinit property earlier throws.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var mShipmentID: Long = 0
    /**
     * Starts from the intent extra and is replaced by the snapshot's shipment_otp in
     * fillLocationDetailsIfNotShown.
     */
    private var mShipmentOTP = 0
    /**
     * Model of the tracked vehicle, stored when tracking starts; the vehicle listener uses it to
     * choose the marker icon.
     */
    private var mCurrentModelID = 0
    /**
     * Customer whose shipment node is watched; its id is also sent with wallet payment and
     * rescheduling calls.
     */
    internal var mCustomerID = 0
    /**
     * One-shot guard for fillLocationDetailsIfNotShown; it keeps the address texts and click
     * listeners from being bound again on every update.
     */
    internal var mLocationShown = false
    /**
     * Both references are kept so onDestroy and disableShipmentTracking can remove the exact
     * listeners that were added.
     */
    private var mShipmentReference: DatabaseReference? = null
    private var mVehicleReference: DatabaseReference? = null
    /**
     * True when the intent names a customer other than the signed-in user. It suppresses the
     * rating, payment and open-request prompts and is passed on to the detail screen.
     */
    private var mIsGuestMode = false
    internal var mShipmentRatingDialog: ShipmentRatingDialog? = null
    private var mShipmentPaymentDialogFragment: ShipmentPaymentDialogFragment? = null
    /**
     * Set once the payment prompt has been started so later snapshots do not open another. While
     * it is set, a cancellation alert or a later payment_status of 2 dismisses the payment dialog.
     */
    private var isPaymentPendingDialogShown = false
    private var mShipmentETA = ""
    private var mShipmentEstimatedTime = 0
    var mCurrentShipmentMarker: Marker? = null
    /**
     * True while a rotation animation runs; rotateMarker ignores new rotation requests until the
     * current one finishes.
     */
    private var isMarkerRotating = false

    /**
     * Called by the map fragment once its map exists. It configures the map and draws the route if
     * a snapshot with route data is already held and no route has been drawn.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            this.map = googleMap

            // The built-in my-location button is hidden; recenterLocationIV, wired in setUI, moves
            // the camera to the device location through onLocationFetched.
            map!!.uiSettings.isMyLocationButtonEnabled = false
            map!!.uiSettings.isRotateGesturesEnabled = false
            map!!.uiSettings.isTiltGesturesEnabled = false


            // Zoom is clamped between the two GlobalSettings levels for both gestures and camera
            // updates.
            map!!.setMinZoomPreference(GlobalSettings.MAP_MIN_ZOOM_LEVEL)
            map!!.setMaxZoomPreference(GlobalSettings.MAP_MAX_ZOOM_LEVEL)
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this,
                            R.raw.map_style
                    )
            )


            // Handles the order where the shipment snapshot reached this activity before the map
            // did.
            if (!isShipmentRouteDrawn) {
                mShipmentData?.let {
                    drawRequestRouteIfNotDrawn(mShipmentData)
                }
            }

        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_detail_tracking)


        // supportFinishAfterTransition plays any shared-element return transition before closing.
        findViewById<ImageView>(R.id.backIV).setOnClickListener {
            supportFinishAfterTransition()
        }


        // Order matters: setUI wires the recenter button to onLocationFetched, which reads the
        // lateinit fusedLocationClient, so the client has to be created first.
        setBackgroundServices()
        setMapUI()
        setUI()

    }

    /**
     * Adds a new SupportMapFragment to mapContainer; getMapAsync later delivers the map to
     * onMapReady.
     */
    private fun setMapUI() {
        val fragmentManager = this.supportFragmentManager
        val mapFragment: SupportMapFragment = SupportMapFragment.newInstance()
        fragmentManager.beginTransaction().replace(
                R.id.mapContainer,
                mapFragment
        ).commit()
        mapFragment?.getMapAsync(this)
    }

    private fun setBackgroundServices() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * Reads the launch extras, starts watching the shipment and wires the recenter button.
     */
    private fun setUI() {


        // intent.extras!! throws if the activity is started without extras; keys that are missing
        // fall back to 0 or an empty string.
        mShipmentID = this.intent.extras!!.getLong("shipment_id", 0)
        mShipmentOTP = this.intent.extras!!.getInt("shipment_otp", 0)
        mShipmentETA = this.intent.extras!!.getString("eta", "")
        mShipmentEstimatedTime = this.intent.extras!!.getInt("estimated_time", 0)
        // Example: with shipment_customer_id 42 and a signed-in user id of 7, mCustomerID becomes
        // 42 and guest mode is on. Without the key, the signed-in user's id is used and guest mode
        // is off.
        this.mCustomerID = if (this.intent.extras!!.containsKey("shipment_customer_id")) {
            mCustomerID = this.intent.extras!!.getInt("shipment_customer_id")
            mIsGuestMode = (mCustomerID != UserPreferences().userID)
            mCustomerID
        } else {
            mIsGuestMode = false
            UserPreferences().userID
        }

        findViewById<WagonTextView>(R.id.textViewBookingId).text = "" + mShipmentID
        findViewById<WagonTextView>(R.id.textViewBookingStatusDescription).text =
                getString(R.string.waiting_for_shipment_status)

        findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).text =
                getString(R.string.checking)

        // This dialog is dismissed by destroyDialog when the first shipment snapshot or a
        // cancellation arrives, and again after each route or camera fit.
        showProgressDialog("")


        // Must run after mCustomerID is set, because the customer id is part of the Firebase path.
        startTrackingShipmentStatus(mShipmentID)


        // After half a second the layout animates into its second constraint set.
        Handler().postDelayed({
            showTopBottomViews()
        }, 500)

        findViewById<ImageView>(R.id.recenterLocationIV).setOnClickListener {
            onLocationFetched()
        }

    }

    /**
     * Moves homeLayout from its current constraints to those in
     * activity_shipment_detail_tracking_after over one second. AnticipateOvershootInterpolator
     * pulls the views back slightly, then carries them past their targets before they settle.
     */
    private fun showTopBottomViews() {
        val updatedConstraintSet = ConstraintSet()

        updatedConstraintSet.clone(this, R.layout.activity_shipment_detail_tracking_after)

        val transition = ChangeBounds()
        transition.interpolator = AnticipateOvershootInterpolator()
        transition.duration = 1000

        // beginDelayedTransition has to be called before applyTo so the constraint change is
        // captured and animated instead of applied at once.
        TransitionManager.beginDelayedTransition(findViewById(R.id.homeLayout), transition)
        updatedConstraintSet.applyTo(findViewById(R.id.homeLayout))
    }


    /**
     * Firebase listeners stay attached until removed; without these removals their callbacks would
     * keep updating views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mShipmentReference != null) {
            mShipmentReference!!.removeEventListener(mShipmentValueEventListener)
        }

        if (mVehicleReference != null) {
            mVehicleReference!!.removeEventListener(mVehicleEventListener)
        }


        // Resets every one-shot guard so none of them carries state past this activity instance.
        mLocationShown = false
        isShipmentRouteDrawn = false
        isShipmentTrackingEnabled = false
        map!!.clear()
    }

    /**
     * Firebase delivers the node's current value once when the listener is attached and again on
     * every change; all of it goes to mShipmentValueEventListener.
     */
    private fun startTrackingShipmentStatus(mShipmentId: Long) {

        val firebaseDatabase = FirebaseDatabase.getInstance()
        mShipmentReference = firebaseDatabase.getReference("shipments/customer//" + mCustomerID + "/" + mShipmentId)
        mShipmentReference?.addValueEventListener(mShipmentValueEventListener)


    }


    /**
     * Called on every shipment update. It shows the call bar when a driver number exists and hides
     * it when the number is empty.
     */
    internal fun callDriverButtonAction(mShipmentData: Shipment?) {
        //start call with driver
        try {
            // A null driver_number makes the !! throw here; the empty catch absorbs it and the bar
            // keeps its current visibility.
            if (mShipmentData!!.driver_number?.length!! > 0) {
                if (findViewById<ConstraintLayout>(R.id.topCLPickerCallLayout).visibility == View.GONE) {
                    findViewById<ConstraintLayout>(R.id.topCLPickerCallLayout).visibility = View.VISIBLE
                    // The click listener is bound only when the bar changes from GONE to VISIBLE,
                    // so it keeps the shipment passed in on that update.
                    findViewById<ConstraintLayout>(R.id.topCLPickerCallLayout).setOnClickListener {
                        if (mShipmentData.driver_number != null && mShipmentData.driver_number?.length!!>0) {
                            // ACTION_DIAL only opens the dialer with the number filled in.
                            // Example: driver_number_code 965 and driver_number 12345678 give
                            // tel:+96512345678.
                            val intent = Intent(
                                Intent.ACTION_DIAL, Uri.fromParts(
                                    "tel", "+" + mShipmentData.driver_number_code
                                            + mShipmentData.driver_number, null
                                )
                            )
                            startActivity(intent)
                        }
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.topCLPickerCallLayout).visibility = View.GONE
            }
        } catch (e:Exception) {

        }
    }

    internal fun showCancellationAlert(mTitle: String?, mBody: String?) {
        try {
            // Pressing OK closes the whole screen.
            CustomDialog().showAlertPopupSingleButton(mTitle,
                    mBody, getString(android.R.string.ok), false,
                    object : MyDialogueSingleButton {
                        override fun onPositiveClick() {
                            this@ShipmentDetailTrackingActivity.finish()
                        }

                    }, this)

            // Closes an open payment dialog so it does not stay over a cancelled shipment.
            if (isPaymentPendingDialogShown && mShipmentPaymentDialogFragment != null)
                mShipmentPaymentDialogFragment!!.dismiss()
        } catch (e:Exception) {

        }
    }

    internal fun showCancellationAlert() {
    }

    /**
     * Stops vehicle position updates; the marker itself is removed by removeShipmentBlipFromMap.
     */
    private fun disableShipmentTracking() {
        mVehicleReference?.removeEventListener(mVehicleEventListener)
    }

    /**
     * Shows the rating dialog for the signed-in customer. For a guest, or with no shipment, the
     * screen closes after one second instead.
     */
    internal fun showRatingDialog(mShipmentData: Shipment?) {
        if (mShipmentData != null && !mIsGuestMode) {
            mShipmentRatingDialog = ShipmentRatingDialog.getInstance(
                    mShipmentData,
                    RatingListener(
                            this@ShipmentDetailTrackingActivity,
                            mShipmentData
                    )
            )
            mShipmentRatingDialog?.show(supportFragmentManager, "ShipmentRatingDialog")
        } else {
            Handler().postDelayed({
                finish()
            }, 1000)
        }
    }

    /**
     * Offers to reschedule when no driver took the request; nothing is shown in guest mode or
     * without a shipment.
     */
    internal fun showOpenRequestPromptDialog(mShipmentData: Shipment?) {
        if (mShipmentData != null && !mIsGuestMode) {
            try {
                // The fourth label, schedule, belongs to onNegativeClick, which opens the date and
                // time picker. The OK button only closes the dialog.
                CustomDialog().showAlertPopupDoubleButton(getString(R.string.driver_unavailable),
                        getString(R.string.open_request_prompt_content),
                        getString(android.R.string.ok),
                        getString(R.string.schedule), false, object : MyDialogueDoubleButton {
                    override fun onNegativeClick() {
                        showScheduleShipmentDialog(mShipmentData)
                    }

                    override fun onPositiveClick() {

                    }

                }, this@ShipmentDetailTrackingActivity)
            } catch (e:Exception) {

            }
        }
    }

    private fun showScheduleShipmentDialog(mShipmentData: Shipment?) {

        if (mShipmentData != null) {
            val intent = Intent(this, DateTimeSelectionActivity::class.java)
            intent.putExtra("shipment_id", mShipmentData.shipment_id)
            // The picked date and time come back in onActivityResult under REQUEST_DATETIME.
            startActivityForResult(intent, RequestCode.REQUEST_DATETIME)
        }
    }

    /**
     * Shows a message with an empty title and a single OK button that closes this screen; it is
     * used after a successful reschedule.
     */
    fun ShowAlertPopup(
        mBody: String
    ) {
        val mTitle: String? = ""
        val listener = object : MyDialogueSingleButton {
            override fun onPositiveClick() {
                // Only the OK button closes the screen, after a 10 ms delay.
                Handler().postDelayed({ finish() }, 10)
            }
        }

        CustomDialog().showAlertPopupSingleButton(mTitle, mBody,
            getString(android.R.string.ok), false, listener, this@ShipmentDetailTrackingActivity)
    }

    private fun showFindingDriverAnimation(mShipmentData: Shipment?) {
        Handler().postDelayed({
            if ((mShipmentData?.status ?: 0) == 1) {
                findViewById<ConstraintLayout>(R.id.pulsatorLayout).visibility = View.VISIBLE
                findViewById<PulsatorLayout>(R.id.pulsator).start()
            } else if ((mShipmentData?.status ?: 0) != 1) {
                if (findViewById<ConstraintLayout>(R.id.pulsatorLayout).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.pulsatorLayout).visibility = View.GONE
                    findViewById<PulsatorLayout>(R.id.pulsator).stop()
                }
            }
        }, 1000)
    }

    /**
     * Opens the payment prompt once while the shipment is unpaid, and dismisses it once payment is
     * recorded.
     */
    internal fun showPaymentPendingDialogIfNotPaidAndShown(mShipmentData: Shipment?) {

        if (mShipmentData != null && !mIsGuestMode) {
            // The range is inclusive. Example: status 4 with payment_status 1 and payable_flag
            // true opens the prompt; status 7 never does.
            if (!isPaymentPendingDialogShown && mShipmentData.status >= 2 && mShipmentData.status <= 6) {

                if (mShipmentData.payment_status != 2 && mShipmentData.payable_flag ) {

                    // The flag is set before the fare is fetched, so a fast second update opens no second dialog.
                    isPaymentPendingDialogShown = true
                    // Runs PaymentPendingFareRunnable, built from this activity and the shipment,
                    // on the main thread.
                    runOnUiThread(PaymentPendingFareRunnable(this, mShipmentData))
                }
            } else if (isPaymentPendingDialogShown) {
                if (mShipmentData.payment_status == 2) {
                    if (mShipmentPaymentDialogFragment != null) {
                        mShipmentPaymentDialogFragment!!.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Builds and shows the payment dialog and routes each of its choices. The flag is set here
     * too, so no second prompt opens whichever path led here.
     */
    internal fun showPaymentBox(mShipmentData: Shipment) {
        isPaymentPendingDialogShown = true
        mShipmentPaymentDialogFragment = ShipmentPaymentDialogFragment.getInstance(
                mShipmentData,
                object : ShipmentPaymentDialogFragment.ShipmentPaymentDialogListener {
                    override fun cancelShipment() {
                        // Goes through the confirmation dialog in cancelShipment and does not
                        // cancel at once.
                        this@ShipmentDetailTrackingActivity.cancelShipment(mShipmentData)
                    }

                    override fun closeWithoutPayment() {
                        this@ShipmentDetailTrackingActivity.finish()
                    }

                    override fun proceedWithPayment(mPaymentMethod: String) {
                        // The match is exact and case-sensitive; any other method name goes to the
                        // payment gateway screen.
                        if (mPaymentMethod == "Wallet") {
                            this@ShipmentDetailTrackingActivity.iniPaymentWithWallet(mShipmentData)
                        } else {
                            Log.d("proceedWithPayment","....shipment detail tracking")
                            // The gateway's result returns in onActivityResult under
                            // REQUEST_PAYMENT as a payment_result extra.
                            startActivityForResult(Intent(this@ShipmentDetailTrackingActivity, PaymentGatewayActivity::class.java).also {
                                it.putExtra("payment_shipment", mShipmentData.shipment_id)
                                it.putExtra("payment_shipment_total", mShipmentData.total)

                            }, RequestCode.REQUEST_PAYMENT)
                        }
                    }
                })
        mShipmentPaymentDialogFragment?.show(supportFragmentManager, "ShipmentPaymentDialog")
    }

    /**
     * Asks the server to pay for the shipment from the customer's wallet and reports the outcome
     * in a toast. The progress dialog is dismissed in both callbacks.
     */
    private fun iniPaymentWithWallet(mShipmentData: Shipment) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.initShipmentPaymentUsingWallet(
                "" + mShipmentData.shipment_id,
                mCustomerID.toString()
        ).enqueue(object : Callback<InitPaymentResponse?> {
            override fun onFailure(
                    call: Call<InitPaymentResponse?>,
                    t: Throwable
            ) {
                // A network failure only hides the progress dialog; no message is shown.
                destroyDialog()
            }

            override fun onResponse(
                    call: Call<InitPaymentResponse?>,
                    response: Response<InitPaymentResponse?>?
            ) {
                destroyDialog()
                if (response != null) {
                    // A status of 1 counts as success; otherwise the server's message is shown.
                    if (response.body()?.status == 1) {
                        Toast.makeText(
                                this@ShipmentDetailTrackingActivity,
                                R.string.payment_successful,
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                                this@ShipmentDetailTrackingActivity,
                                response.body()?.message.toString(),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        })
    }

    /**
     * Asks for confirmation first; the cancel request is sent only when the user presses yes.
     */
    private fun cancelShipment(mShipmentData: Shipment) {
        val listener = object : MyDialogueDoubleButton {

            override fun onPositiveClick() {
                showProgressDialog("")

                val wagonServices = WagonServicesHelper().wagonServices
                // Shipment, customer and driver ids are sent as strings.
                wagonServices.cancelShipment("" + mShipmentData.shipment_id
                        , "" + mShipmentData.customer_id, "" + mShipmentData.driver_id).enqueue(object : Callback<CancelShipmentResponse> {

                    // A network failure only hides the progress dialog.
                    override fun onFailure(call: Call<CancelShipmentResponse>?, t: Throwable?) {
                        destroyDialog()

                    }

                    override fun onResponse(call: Call<CancelShipmentResponse>?, response: Response<CancelShipmentResponse>?) {
                        destroyDialog()
                        if (response != null) {
                            val cancelResponse = response.body()
                            val status = cancelResponse?.status
                            // On status 1 the screen closes. Any other status, including a missing
                            // body, shows the failed toast and the screen stays open.
                            if (status == 1) {
                                Toast.makeText(this@ShipmentDetailTrackingActivity, R.string.shipment_cancelled, Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                Toast.makeText(this@ShipmentDetailTrackingActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
            }

            override fun onNegativeClick() {

            }

        }
        CustomDialog().showAlertPopupDoubleButton(getString(R.string.cancel_shipment),
                getString(R.string.cancel_shipment_body), getString(R.string.yes), getString(R.string.no),
                false, listener,
                this@ShipmentDetailTrackingActivity)
    }

    /**
     * Fills in the addresses, total and OTP and binds the share and pickup-code buttons. The flag
     * stops these from running again on later updates.
     */
    internal fun fillLocationDetailsIfNotShown(mShipmentData: Shipment?) {
        if (!mLocationShown && mShipmentData != null) {
            // Addresses are parsed as HTML with mode 0, which is HtmlCompat's legacy mode; a null
            // address clears the text.
            findViewById<WagonTextView>(R.id.fromLocationET).text =
                    if (mShipmentData.pickup_address != null) HtmlCompat.fromHtml(
                            mShipmentData.pickup_address as String, 0
                    ) else null
            findViewById<WagonTextView>(R.id.toLocationET).text =
                    if (mShipmentData.drop_address != null) HtmlCompat.fromHtml(
                            mShipmentData.drop_address as String, 0
                    ) else null

            // The total is appended to the fixed prefix exactly as stored in the snapshot.
            findViewById<WagonTextView>(R.id.textViewBookingTotalAmount).text =
                    "TOTAL : KD " + mShipmentData.total

            findViewById<WagonTextView>(R.id.textViewBookingPickupCode).setOnClickListener {
                // A pickup_code of 0 opens no QR dialog.
                if (mShipmentData.pickup_code != 0) {
                    ShipmentPickupQRDialogFragment.getInstance(mShipmentData)
                            .show(supportFragmentManager, "ShipmentDetailDialog")

                }
            }

            mShipmentOTP = mShipmentData.shipment_otp
            findViewById<WagonTextView>(R.id.textViewBookingOTP).text =
                    "" + mShipmentOTP

            mLocationShown = true

            findViewById<ImageView>(R.id.shareTripLocationIV).setOnClickListener {
                mShipmentData?.let { shipment ->
                    BranchGenerator.generateShareUrlForTracking(
                            shipment,
                            this@ShipmentDetailTrackingActivity
                    )
                }
            }
        }

        // Unlike the bindings above, this one is outside the guard and is bound again on every
        // call, so the details button always opens the newest snapshot passed in.
        findViewById<Button>(R.id.shipment_tracking_card_details_button).setOnClickListener {
            mShipmentData?.let { shipment ->
                showShipmentDetailSheet(shipment)
            }

        }

    }

    /**
     * Opens the shipment detail screen with a shared-element transition on the booking header.
     */
    private fun showShipmentDetailSheet(mShipmentData: Shipment) {
        val intent = Intent(
                this@ShipmentDetailTrackingActivity,
                ShipmentDetailActivity::class.java
        )
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("data", mShipmentData as Parcelable)
        intent.putExtra("shipment_tracking_guest_mode", mIsGuestMode)

        // The transition name must equal the transitionName of a view in the started activity for
        // the header to animate between the screens.
        val p1 = Pair.create<View, String>(
                findViewById(R.id.layoutBookingDetailsHeader), getString(
                R.string.wagon_shipment_header_transition
        )
        )
        val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this@ShipmentDetailTrackingActivity, p1)
        startActivity(intent, options.toBundle())
    }

    /**
     * Used when the shipment is cancelled or becomes an open request. Clearing the flag lets
     * beginShipmentTrackingIfNotEnabled attach again later. Nulling the marker makes the next
     * vehicle update create a new one.
     */
    internal fun removeShipmentBlipFromMap() {
        try {
            isShipmentTrackingEnabled = false
            if (mCurrentShipmentMarker != null) {
                mCurrentShipmentMarker!!.remove()
                mCurrentShipmentMarker = null
            }
        } catch (ex: Exception) {
        }
        // Runs even if removing the marker threw, so the vehicle listener is always detached.
        disableShipmentTracking()
    }

    /**
     * Called on every update and from onMapReady; it does nothing once a route has started
     * drawing.
     */
    internal fun drawRequestRouteIfNotDrawn(mShipmentData: Shipment?) {
        if (!isShipmentRouteDrawn && mShipmentData != null) {

            try {
                val mOriginLatLng: LatLng? = if (mShipmentData.pickup_latitude != null && mShipmentData.pickup_longitude != null) {
                    LatLng(
                            mShipmentData.pickup_latitude!!.toDouble(),
                            mShipmentData.pickup_longitude!!.toDouble()
                    )
                } else null

                val mDestinationLatLng: LatLng? = if (mShipmentData.drop_latitude != null && mShipmentData.drop_longitude != null) {
                    LatLng(
                            mShipmentData.drop_latitude!!.toDouble(),
                            mShipmentData.drop_longitude!!.toDouble()
                    )
                } else null

                // Drawing needs both endpoints and the polyline. Otherwise the flag stays false
                // and the next snapshot tries again.
                if (mOriginLatLng != null && mDestinationLatLng != null && mShipmentData.shipment_polyline != null) {
                    drawRequestRoute(mOriginLatLng, mDestinationLatLng, mShipmentData.shipment_polyline!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Attaches the vehicle position listener once per tracking session. Both ids must be non-zero;
     * if either is 0, nothing is attached and the flag stays false, so the next update tries
     * again.
     */
    internal fun beginShipmentTrackingIfNotEnabled(vehicle_id: Int, model_id: Int) {
        if (!isShipmentTrackingEnabled) {
            if (vehicle_id != 0 && model_id != 0) {
                isShipmentTrackingEnabled = true

                val firebaseDatabase = FirebaseDatabase.getInstance()
                mCurrentModelID = model_id
                // The vehicle is looked up under its model id, then its vehicle id.
                mVehicleReference = firebaseDatabase.getReference("available_wagon/on_shipment/" + model_id + "/" + vehicle_id)
                mVehicleReference?.addValueEventListener(mVehicleEventListener)
            }
        }
    }

    /**
     * Receives positions for the vehicle attached in beginShipmentTrackingIfNotEnabled. The first
     * position places a marker; later ones rotate it toward the new point and slide it there.
     */
    var mVehicleEventListener: ValueEventListener = object : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val mapMarkerPoint = dataSnapshot.getValue(ShipmentVehicle::class.java)
            if (mapMarkerPoint != null) {
                val lat = mapMarkerPoint.lat
                val lng = mapMarkerPoint.long

                var mPoint = LatLng(lat, lng)

                // The first position places the marker directly, with no animation or rotation.
                if (mCurrentShipmentMarker == null) {
                    val marker = MarkerOptions()
                    marker.position(mPoint)

                    // Model ids other than the three listed also get the full-truck icon.
                    when (mCurrentModelID) {
                        WagonModels.SMALL_CAR -> {
                            marker.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_small_car_blip
                                )
                            )
                        }
                        WagonModels.HALF_TRUCK -> {
                            marker.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_half_truck_blip
                                )
                            )
                        }
                        WagonModels.TRUCK -> {
                            marker.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_full_truck_blip
                                )
                            )
                        }
                        else -> {
                            marker.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_full_truck_blip
                                )
                            )
                        }
                    }
                    mCurrentShipmentMarker = map!!.addMarker(marker)
                } else {
                    // The bearing runs from the marker's current position to the new point. If an
                    // earlier move is still animating, that is the partway position.
                    rotateMarker(mCurrentShipmentMarker!!, bearingBetweenLocations(mCurrentShipmentMarker!!.position, mPoint))
                    animateMarker(mPoint, mCurrentShipmentMarker!!)
                }


                // The camera is refit on every position, so the route and the vehicle stay in view
                // together.
                drawRequestRouteFromPolylineOnlyCamera(
                        this@ShipmentDetailTrackingActivity.mShipmentData?.shipment_polyline,
                        mPoint
                )
            }
        }
    }


    /**
     * Marks the route as drawn at once, then after one second draws the pickup and drop markers
     * and the route line.
     */
    private fun drawRequestRoute(
        origin: LatLng,
        destination: LatLng,
        mEncodeRoute: String
    ) {
        isShipmentRouteDrawn = true
        Handler().postDelayed(Runnable {

            // The map is checked when the delayed runnable runs; if it is still null, nothing is
            // drawn and the flag stays set.
            if (map != null) {
                LatLngBounds.Builder().include(origin).include(destination).build()
                // The DrawMarker library places the pickup and drop icons at the two endpoints
                // with an empty title.
                DrawMarker.getInstance(this).draw(
                    map, origin,
                    R.drawable.ic_from_point_marker, ""
                )
                DrawMarker.getInstance(this).draw(
                    map, destination,
                    R.drawable.ic_to_point_marker, ""
                )

                drawRequestRouteFromPolyline(mEncodeRoute)
            }

        }, 1000)

    }

    /**
     * Draws the decoded route as a 10-pixel geodesic line in the primary color, then snaps the
     * camera to fit every point.
     */
    private fun drawRequestRouteFromPolyline(mEncodeRoute: String) {
        val builder = LatLngBounds.Builder()
        val mPoints = decodePolyline(mEncodeRoute)
        try {
            val lineOptions = PolylineOptions().width(10f).color(
                    ContextCompat.getColor(
                            this@ShipmentDetailTrackingActivity,
                            R.color.colorPrimary

                    )
            ).geodesic(true)
            // A blank polyline decodes to null and the !! throws. An empty point list lets build()
            // throw IllegalStateException because no points were included. The catch absorbs both.
            for (point in mPoints!!) {
                lineOptions.add(point)
                builder.include(point)
            }
            map!!.addPolyline(lineOptions)
            val bounds = builder.build()
            // moveCamera jumps without animation, which suits the first framing of the route.
            map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, GlobalSettings.MAP_PADDING))

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs whether or not drawing succeeded, so the progress dialog from setUI is dismissed
        // either way.
        destroyDialog()
    }

    /**
     * Like drawRequestRouteFromPolyline but draws nothing. It adds the vehicle's position to the
     * route points and animates the camera over one second to fit them all.
     */
    private fun drawRequestRouteFromPolylineOnlyCamera(mEncodeRoute: String?, mVehicleLatLng: LatLng) {
        val builder = LatLngBounds.Builder()
        try {
            val mPoints = decodePolyline(mEncodeRoute)
            // With a blank polyline, mPoints is null and this add is skipped. The !! on the next
            // line then throws and the camera stays where it is.
            mPoints?.add(mVehicleLatLng)
            for (point in mPoints!!) {
                builder.include(point)
            }
            val bounds = builder.build()
            map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, GlobalSettings.MAP_PADDING), 1000, null)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        destroyDialog()
    }



    /**
     * Decodes an encoded polyline: each latitude and longitude is a signed delta from the previous
     * point, stored in 5-bit chunks with 63 added to each character. Blank input returns null.
     * Null input throws at the !!, and both callers catch that.
     */
    private fun decodePolyline(encodedPoints: String?): ArrayList<LatLng>? {
        if (encodedPoints != null && encodedPoints.trim().isEmpty()) {
            return null
        }
        val encodedPath = encodedPoints!!.toCharArray()
        val path = ArrayList<LatLng>()
        var index = 0
        var latitude = 0
        var longitude = 0
        var current: Char
        while (index < encodedPath.size) {
            // Latitude delta; a point cut off by the end of the string stops decoding
            var result = 0
            var shift = 0
            do {
                // Subtracting 63 recovers the chunk value. Bit 0x20 marks that another chunk
                // follows, and the low 5 bits are data.
                current = encodedPath[index++] - 63
                // Each new chunk is placed 5 bits above the previous one, so the lowest chunk
                // comes first in the string.
                result = result or ((current.toInt() and 0x1F) shl shift)
                shift += 5
            } while (current >= ' ' && index < encodedPath.size)
            if (index >= encodedPath.size) {
                return path
            }
            // An odd result is a negative delta. Example: 'A' gives 2, so +1; '@' gives 1, and (1
            // shr 1).inv() is -1, so -1. Decoding "A@" therefore yields one point at (0.00001,
            // -0.00001).
            latitude += if ((result and 1) == 1) (result shr 1).inv() else result shr 1

            // Longitude delta
            result = 0
            shift = 0
            do {
                current = encodedPath[index++] - 63
                result = result or ((current.toInt() and 0x1F) shl shift)
                shift += 5
            } while (current >= ' ' && index < encodedPath.size)
            if (index >= encodedPath.size && current >= ' ') {
                return path
            }
            longitude += if ((result and 1) == 1) (result shr 1).inv() else result shr 1
            // The running totals are in units of 1e-5 degrees, so dividing by 1E5 gives degrees.
            path.add(LatLng(latitude / 1E5, longitude / 1E5))
        }
        return path
    }


    /**
     * The quickpermissions annotation handles the fine-location permission before the body runs.
     */
    @WithPermissions(permissions = [Manifest.permission.ACCESS_FINE_LOCATION])
    private fun onLocationFetched() {
        // lastLocation can be null when the device has no recent fix; the camera then does not
        // move.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (map != null && location != null) {
                mLastLocation = location
                moveCameraToLocation(mLastLocation)
                map!!.isMyLocationEnabled = false
            }
        }
    }

    /**
     * Animates the camera over one second to the given point at the default zoom; a null location
     * is ignored.
     */
    internal fun moveCameraToLocation(mLastLocation: Location?) {
        if (mLastLocation != null) {
            val currentLatLng = LatLng(mLastLocation.latitude, mLastLocation.longitude)
            map!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(currentLatLng, GlobalSettings.MAP_DEFAULT_ZOOM_LEVEL), 1000, null
            )
        }
    }

    /**
     * Handles the results of the payment gateway and the date and time picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Success needs all of these: RESULT_OK, a payment_result extra, and a result exactly
        // equal to CAPTURED, case-sensitive. Every other path shows the payment-failed toast.
        if (requestCode == RequestCode.REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val queryResponse =
                        data.getParcelableExtra<PaymentQueryResponse>("payment_result")
                    if (queryResponse != null) {
                        if (queryResponse.result.equals("CAPTURED", ignoreCase = false)) {
                            Toast.makeText(
                                this,
                                R.string.payment_successful,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                R.string.payment_failed,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.payment_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.payment_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.payment_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (requestCode == RequestCode.REQUEST_DATETIME && resultCode == Activity.RESULT_OK) {
            showProgressDialog("")
            // The shipment id comes from the picker's result rather than from this screen's field,
            // with 0 if it is missing.
            WagonServicesHelper().wagonServices.moveShipmentToSchedule(mCustomerID.toString(),
                    data?.getLongExtra("shipment_id", 0L).toString(),
                    data?.getStringExtra("shipment_schedule_date").toString(),
                    data?.getStringExtra("shipment_schedule_time").toString()).enqueue(object : Callback<MoveShipmentToScheduleResponse>{
                override fun onResponse(call: Call<MoveShipmentToScheduleResponse>, response: Response<MoveShipmentToScheduleResponse>?) {

                    this@ShipmentDetailTrackingActivity.destroyDialog()

                    // On status 1 the popup's OK button closes this screen; other statuses show a
                    // toast and keep it open.
                    if (response?.body() != null && response.body()?.status == 1) {
                        this@ShipmentDetailTrackingActivity.ShowAlertPopup(getString(R.string.rescheduked_successfully))

                    } else {
                        Toast.makeText(
                                this@ShipmentDetailTrackingActivity,
                                R.string.failed,
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<MoveShipmentToScheduleResponse>, t: Throwable) {
                    this@ShipmentDetailTrackingActivity.destroyDialog()
                }
            })
        }
    }

    /**
     * Computes the initial compass bearing from the first point to the second, in degrees within 0
     * to 360, for the marker rotation. Example: from (0, 0) to (0, 1), y = sin(dLon) and x = 0, so
     * atan2 gives 90, which is east.
     */
    private fun bearingBetweenLocations(
            latLng1: LatLng,
            latLng2: LatLng
    ): Float {
        val PI = 3.14159
        val lat1 = latLng1.latitude * PI / 180
        val long1 = latLng1.longitude * PI / 180
        val lat2 = latLng2.latitude * PI / 180
        val long2 = latLng2.longitude * PI / 180
        val dLon = long2 - long1
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - (sin(lat1)
                * cos(lat2) * cos(dLon))
        var brng = atan2(y, x)
        brng = Math.toDegrees(brng)
        // atan2 returns -180 to 180. Adding 360 and taking the remainder maps a westward -90 to
        // 270.
        brng = (brng + 360) % 360
        return brng.toFloat()
    }


    /**
     * Rotates the marker linearly from its current rotation to toRotation over one second, one
     * frame about every 16 ms.
     */
    private fun rotateMarker(
            marker: Marker,
            toRotation: Float
    ) {

        // A request that arrives mid-rotation is dropped rather than queued, so the marker keeps
        // turning toward the earlier target.
        if (!isMarkerRotating) {
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val startRotation = marker.rotation
            // Centering the anchor makes the icon spin about its middle instead of its bottom
            // edge.
            marker.setAnchor(0.5f, 0.5f)
            val duration: Long = 1000

            val interpolator = LinearInterpolator()

            handler.post(object : Runnable {
                override fun run() {
                    isMarkerRotating = true

                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(minOf(1f, elapsed.toFloat() / duration))

                    // Linear blend. Example: from 0 toward 90, at 500 ms t is 0.5 and the rotation
                    // is 45.
                    val rot = t * toRotation + (1 - t) * startRotation

                    marker.rotation = if (-rot > 180) rot / 2 else rot
                    if (t < 1.0) {
                        handler.postDelayed(this, 16)
                    } else {
                        isMarkerRotating = false
                    }
                }
            })
        }
    }

    /**
     * Slides the marker in a straight line from its current position to toPosition over five
     * seconds. Nothing happens while the map, and so its projection, is null.
     */
    fun animateMarker(
            toPosition: LatLng,
            m: Marker
    ) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = map?.projection
        proj?.let { projection ->
            val startPoint = projection.toScreenLocation(m.position)
            // The start point comes from a round trip through screen coordinates, so it is the
            // marker's position as the current projection places it on screen.
            val startLatLng = projection.fromScreenLocation(startPoint)
            val interpolator = LinearInterpolator()
            val duration: Long = 5000
            handler.post(object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    // LinearInterpolator returns its input, so t is the fraction of the 5000 ms
                    // elapsed, at most 1. For example, at 1250 ms t = 0.25 and the blip sits a
                    // quarter of the way to toPosition.
                    val t = interpolator.getInterpolation(minOf(1f, elapsed.toFloat() / duration))
                    val lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude
                    val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                    m.position = LatLng(lat, lng)
                    // Frames are posted about every 16 ms until t reaches 1, about 312 frames over
                    // the 5 seconds.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    }
                }
            })
        }
    }

    /**
     * Drives the screen from the shipment node. Each snapshot updates the status texts per status,
     * then runs the guarded one-shot steps. A snapshot with no value, after anything was shown, is
     * treated as a finished delivery.
     */
    private val mShipmentValueEventListener = object : ValueEventListener {


        override fun onDataChange(p0: DataSnapshot) {
            // Dismisses the progress dialog opened in setUI; this runs on every snapshot.
            destroyDialog()

            try {
                mShipmentData = p0.getValue(Shipment::class.java)

                if (mShipmentData != null) {
                    // Only non-null snapshots are copied here, so this keeps the last real
                    // shipment after the node empties.
                    mShipmentDataTemporary = mShipmentData

                    when (mShipmentData!!.status) {
                        ShipmentStatus.REQUESTED -> {
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.looking_for_drivers_around)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.pending)
                        }

                        // From acceptance onward each of these statuses attaches the vehicle
                        // listener; the guard keeps it to one attachment.
                        ShipmentStatus.ACCEPTED -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_accepted_on_the_way)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.accepted)
                        }

                        ShipmentStatus.ARRIVED -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_arrived_for_pickup)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.driver_arrived)
                        }

                        ShipmentStatus.IN_TRANSIT -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_picked_package_on_the_way)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.in_transit)
                        }

                        ShipmentStatus.REACHED -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_reached_destination)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.reached)
                        }

                        ShipmentStatus.COMPLETE -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.shipment_delivered_successfully)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.completed)
                        }

                        // Both cancellation statuses remove the vehicle marker, stop tracking and
                        // show an alert whose OK button closes the screen.
                        ShipmentStatus.CUSTOMER_CANCELLED -> {
                            removeShipmentBlipFromMap()
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.you_have_cancelled_this_shipment)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.cancelled)
                            showCancellationAlert(getString(R.string.cancelled)
                                    , getString(R.string.you_have_cancelled_this_shipment))
                        }

                        ShipmentStatus.DRIVER_CANCELLED -> {
                            removeShipmentBlipFromMap()
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_cancelled_this_shipment)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.cancelled)
                            showCancellationAlert()
                            showCancellationAlert(getString(R.string.cancelled)
                                    , getString(R.string.driver_has_cancelled_this_shipment))
                        }

                        ShipmentStatus.OPEN_REQUEST -> {
                            removeShipmentBlipFromMap()

                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.no_drivers_accepted_your_request)

                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.driver_unavailable)

                            // The reschedule prompt appears only when payable_flag is true.
                            if (mShipmentData!!.payable_flag) {
                                showOpenRequestPromptDialog(mShipmentData)
                            }
                        }
                        else -> {
                        }
                    }


                    // These run after the switch for every non-null snapshot; each checks its own
                    // flag or data, so repeated calls on later updates are cheap or do nothing.
                    showPaymentPendingDialogIfNotPaidAndShown(mShipmentData)
                    fillLocationDetailsIfNotShown(mShipmentData)
                    drawRequestRouteIfNotDrawn(mShipmentData)
                    callDriverButtonAction(mShipmentData)


                } else {
                    // The flags tell apart a node that emptied after tracking from one that never
                    // had data. For the latter nothing happens beyond the earlier dismissal of the
                    // progress dialog.
                    if (isShipmentRouteDrawn || isShipmentTrackingEnabled || mLocationShown) {

                        val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                        driverStatusDescription.text = getString(R.string.shipment_delivered_successfully)
                        val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                        driverStatusTitle.text = getString(R.string.completed)
                        Toast.makeText(this@ShipmentDetailTrackingActivity, R.string.shipment_delivered_successfully, Toast.LENGTH_SHORT).show()
                        // Rates the last known shipment; without one, the screen closes after one
                        // second.
                        if (mShipmentDataTemporary != null) {
                            showRatingDialog(mShipmentDataTemporary!!)
                        } else {
                            val handler = Handler()
                            handler.postDelayed({ finish() }, 1000)
                        }

                    }
                }
            } catch (ex: Exception) {
            }

        }

        // A cancelled listener only dismisses the progress dialog; the screen stays with its
        // placeholder texts.
        override fun onCancelled(p0: DatabaseError) {
            destroyDialog()

        }
    }
}

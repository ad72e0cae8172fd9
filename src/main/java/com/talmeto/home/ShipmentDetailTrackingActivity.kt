package com.talmeto.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import android.widget.Toast
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.talmeto.R
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.ShipmentFareResponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShipmentDetailTrackingActivity : Activity() {

    private var mShipmentData: Shipment? = null
    private var mShipmentDataTemporary: Shipment? = null

    var mLastLocation: Location? = null
    private var mShipmentTrackingBlip: Marker? = null
    var map: GoogleMap? = null
    private var mLocationShown = false

    private var isShipmentRouteDrawn = false
    private var isShipmentTrackingEnabled = false
    private var isPaymentPendingDialogShown = false

    /**
     * Animate blip moving from one to another location
     *
     * @param m
     * @param toPosition
     */
    fun animateMarker(m: Marker, toPosition: LatLng) {
        // The start point is projected to screen pixels and back, so the blip starts from its
        // on-screen position rather than its stored coordinates. If map is null, the exception is
        // caught and no animation runs.
        try {
            // Handler() binds to the calling thread's looper, so this must be called on the main
            // thread for the blip updates to run there.
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val proj = map!!.projection
            val startPoint = proj.toScreenLocation(m.position)
            val startLatLng = proj.fromScreenLocation(startPoint)
            val duration: Long = 2000
            val interpolator = LinearInterpolator()

            handler.post(object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    // LinearInterpolator returns its input, so t is the fraction of the 2000 ms
                    // elapsed. For example, at 500 ms t = 0.25 and the blip sits a quarter of the
                    // way to toPosition.
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                    val lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude
                    val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                    m.position = LatLng(lat, lng)
                    // Frames are posted about every 16 ms until t reaches 1, about 125 frames over
                    // the 2 seconds.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    }
                }
            })
        } catch (ex: Exception) {
        }

    }

    /**
     * Does nothing when either the map or the location is null.
     */
    protected fun moveCameraToLocation(location: Location?) {
        if (map != null) {
            if (location != null) {
                val googleMap = map
                val latLng = LatLng(
                        location.latitude, location.longitude)
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }
        }
    }

    fun destroyDialog() {}

    protected fun showProgressDialog(msg: String) {}

    private fun beginShipmentTrackingIfNotEnabled(vehicleId: Int, model_id: Int?) {}


    private fun removeShipmentBlipFromMap() {
        try {
            // The tracking flag is cleared even when no blip exists, so a later call to
            // beginShipmentTrackingIfNotEnabled sees tracking as off.
            isShipmentTrackingEnabled = false
            if (mShipmentTrackingBlip != null) {
                mShipmentTrackingBlip!!.remove()
                // The blip is nulled after removal so repeated calls do not remove it twice.
                mShipmentTrackingBlip = null
            }
        } catch (ex: Exception) {
        }

    }


    private fun drawRequestRouteIfNotDrawn(shipment: Shipment?) {}


    private fun callDriverButtonAction(shipment: Shipment?) {}

    /**
     * The caller must already hold location permission, because the lint check is suppressed here.
     */
    @SuppressLint("MissingPermission")
    fun onLocationFetched() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // lastLocation can deliver null when no recent fix exists. In that case neither the camera
        // nor mLastLocation changes.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (map != null && location != null) {
                mLastLocation = location
                moveCameraToLocation(mLastLocation)
                val googleMap = map
                // The my-location layer is turned off after the camera moves to the device
                // position.
                googleMap!!.isMyLocationEnabled = false
            }
        }
    }

    private fun showCancellationAlert() {}

    private fun showCancellationAlert(title: String, description: String) {
        ShowAlertPopup(title, description)
    }

    private fun ShowAlertPopup(title: String, description: String) {
        val listener = object : MyDialogueSingleButton {
            override fun onPositiveClick() {
                // Only the OK button closes the screen, after a 10 ms delay. The dialog is
                // cancelable, so dismissing it with back leaves the activity open.
                Handler().postDelayed({ finish() }, 10)
            }
        }
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(description)
                .setCancelable(true)
                .setPositiveButton(R.string.ok) { _, _ -> listener.onPositiveClick() }
                .show()
    }

    fun fillLocationDetailsIfNotShown(shipment: Shipment?) {}

    private fun showPaymentPendingDialogIfNotPaidAndShown(mShipmentData: Shipment?) {
        // This runs on every database update, so the flag makes the dialog appear at most once per
        // activity instance.
        if (mShipmentData == null || !mShipmentData.payable_flag || isPaymentPendingDialogShown) {
            return
        }
        // The flag is set before the dialog shows, so a fast second update cannot open a second
        // dialog.
        isPaymentPendingDialogShown = true

        val listener = object : MyDialogueDoubleButton {
            override fun onPositiveClick() {
                showProgressDialog("")

                // Fetch the current fare before showing the payment box
                val wagonServices = WagonServicesHelper().wagonServices
                // The id is passed as a string.
                wagonServices.getShipmentFare("" + mShipmentData.shipment_id)
                        .enqueue(object : Callback<ShipmentFareResponse> {

                            override fun onFailure(call: Call<ShipmentFareResponse>?, t: Throwable?) {
                                destroyDialog()

                            }

                            override fun onResponse(call: Call<ShipmentFareResponse>?, response: Response<ShipmentFareResponse>?) {
                                destroyDialog()
                                if (response?.body() != null) {
                                    if (response.body()!!.data != null) {
                                        // Only the first fare entry is used. An empty list means
                                        // no payment box is shown.
                                        if (!response.body()!!.data!!.isEmpty()) {
                                            mShipmentData.total = response.body()!!.data?.get(0)!!.totalFare!!
                                            showPaymentBox(mShipmentData)

                                        }
                                    }
                                }

                            }
                        })
            }

            override fun onNegativeClick() {

            }
        }
        AlertDialog.Builder(this)
                .setTitle(R.string.pending)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener.onPositiveClick() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onNegativeClick() }
                .show()
    }

    private fun showRatingDialog(shipment: Shipment) {

    }

    private fun showOpenRequestPromptDialog(shipment: Shipment?) {}

    fun showPaymentBox(shipment: Shipment) {}

    private fun cancelShipment(mShipmentData: Shipment) {
        val listener = object : MyDialogueDoubleButton {

            override fun onPositiveClick() {
                showProgressDialog("")

                val wagonServices = WagonServicesHelper().wagonServices
                wagonServices.cancelShipment("" + mShipmentData.shipment_id
                        , "" + mShipmentData.customer_id, "" + mShipmentData.driver_id).enqueue(object : Callback<CancelShipmentResponse> {

                    override fun onFailure(call: Call<CancelShipmentResponse>?, t: Throwable?) {
                        destroyDialog()

                    }

                    override fun onResponse(call: Call<CancelShipmentResponse>?, response: Response<CancelShipmentResponse>?) {
                        destroyDialog()
                        // A null body gives a null status, which is reported as a failure. The
                        // screen closes only when status is 1.
                        if (response != null) {
                            val cancelResponse = response.body()
                            val status = cancelResponse?.status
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
        AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener.onPositiveClick() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onNegativeClick() }
                .show()
    }


    /**
     * Receives the shipment record on every change. Exceptions inside the handler are swallowed,
     * so a bad record leaves the screen as it was.
     */
    private val mShipmentValueEventListener = object : ValueEventListener {


        override fun onDataChange(p0: DataSnapshot) {
            destroyDialog()

            try {
                // mShipmentData is overwritten on each update and becomes null when the record is
                // gone.
                mShipmentData = p0.getValue(Shipment::class.java)

                if (mShipmentData != null) {
                    // This keeps the last non-null shipment, so the rating dialog still has data
                    // after the record disappears.
                    mShipmentDataTemporary = mShipmentData

                    // Status 1 is pending. Statuses 2 to 6 start tracking the vehicle. Statuses 7,
                    // 8 and 10 remove the blip. Any other value leaves the status texts unchanged.
                    when (mShipmentData!!.status) {
                        1 -> {
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.looking_for_drivers_around)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.pending)
                        }

                        2 -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_accepted_on_the_way)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.accepted)
                        }

                        3 -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_arrived_for_pickup)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.driver_arrived)
                        }

                        4 -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_picked_package_on_the_way)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.in_transit)
                        }

                        5 -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_reached_destination)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.reached)
                        }

                        6 -> {
                            beginShipmentTrackingIfNotEnabled(mShipmentData!!.vehicle_id
                                    , mShipmentData!!.model_id)
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.shipment_delivered_successfully)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.completed)
                        }

                        7 -> {
                            removeShipmentBlipFromMap()
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.you_have_cancelled_this_shipment)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.cancelled)
                            showCancellationAlert(getString(R.string.cancelled)
                                    , getString(R.string.you_have_cancelled_this_shipment))
                        }

                        8 -> {
                            removeShipmentBlipFromMap()
                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.driver_has_cancelled_this_shipment)
                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.cancelled)
                            showCancellationAlert()
                            showCancellationAlert(getString(R.string.cancelled)
                                    , getString(R.string.driver_has_cancelled_this_shipment))
                        }

                        10 -> {
                            removeShipmentBlipFromMap()

                            val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                            driverStatusDescription.text = getString(R.string.no_drivers_accepted_your_request)

                            val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                            driverStatusTitle.text = getString(R.string.driver_unavailable)

                            // The open-request prompt is offered only when payable_flag is set.
                            if (mShipmentData!!.payable_flag) {
                                showOpenRequestPromptDialog(mShipmentData)
                            }
                        }
                        else -> {
                        }
                    }


                    // These steps run for every status, including cancelled ones. Each is expected
                    // to guard itself against repeating.
                    showPaymentPendingDialogIfNotPaidAndShown(mShipmentData)
                    fillLocationDetailsIfNotShown(mShipmentData)
                    drawRequestRouteIfNotDrawn(mShipmentData)
                    callDriverButtonAction(mShipmentData)


                } else {
                    // A missing record counts as delivered only if this screen had already shown
                    // the route, the tracking or the locations. A missing record on first load
                    // changes nothing.
                    if (isShipmentRouteDrawn || isShipmentTrackingEnabled || mLocationShown) {

                        val driverStatusDescription = findViewById<WagonTextView>(R.id.textViewBookingStatusDescription)
                        driverStatusDescription.text = getString(R.string.shipment_delivered_successfully)
                        val driverStatusTitle = findViewById<WagonTextView>(R.id.textViewBookingStatusTitle)
                        driverStatusTitle.text = getString(R.string.completed)
                        Toast.makeText(this@ShipmentDetailTrackingActivity, R.string.shipment_delivered_successfully, Toast.LENGTH_SHORT).show()
                        if (mShipmentDataTemporary != null) {
                            // With the last shipment available, the rating dialog is shown.
                            // Otherwise the screen closes after 1 second.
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

        // A cancelled listener only dismisses the progress dialog and leaves the status texts
        // unchanged.
        override fun onCancelled(p0: DatabaseError) {
            destroyDialog()

        }
    }
}

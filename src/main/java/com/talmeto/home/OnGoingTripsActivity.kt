/*
 * Shows the signed-in customer's ongoing shipments from a live Firebase query and lets the
 * customer open tracking, pay, or cancel each one. getOngoingShipments registers a value listener
 * whose callbacks rebuild the list and hand it to initRV, whose adapter callbacks lead either to
 * the tracking screen or into the payment flow. Payment starts with a fare lookup, shows
 * ShipmentPaymentDialogFragment through showPaymentBox, and continues either through a wallet call
 * or through PaymentGatewayActivity, whose result comes back in onActivityResult. The dialog, its
 * shown flag and the selected shipment are fields shared by these steps, so showPaymentBox must
 * run before the wallet and gateway paths touch the dialog.
 */
package com.talmeto.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.ShipmentFareResponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnGoingTripsActivity : WagonActivity() {
    /**
     * Filled by the Firebase listener and passed to initRV; the wallet and gateway paths remove a
     * paid entry from it and then call notifyDataSetChanged on the current adapter.
     */
    private var mOngoingShipmentList = arrayListOf<Shipment>()
    /**
     * Assigned in showPaymentBox and dereferenced with !! by showPaymentAgain,
     * iniPaymentWithWallet and onActivityResult, so those depend on showPaymentBox having run
     * first.
     */
    private var mShipmentPaymentDialogFragment : ShipmentPaymentDialogFragment? = null
    /**
     * Set by showPaymentBox and cleared by each of the dialog's listener callbacks; while it is
     * true, showPaymentPendingDialogIfNotPaidAndShown does not start a new fare lookup.
     */
    private var isPaymentPendingDialogShown = false
    /**
     * Set only on the gateway path, so that onActivityResult knows which shipment to remove after
     * a CAPTURED result.
     */
    private var mSelectedShipmentData : Shipment? = null
    /**
     * Read from UserPreferences in getOngoingShipments and reused for the Firebase path and for
     * the wallet payment call.
     */
    private var mCustomerID : Int = 0
    // The live query and its listener, kept so that onDestroy can remove the listener.
    private var mOngoingReference : Query? = null
    private var mOngoingListener : ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolbar and initRV look up appBar, titleTV and tripsRV
        // by id.
        setContentView(R.layout.activity_on_going_trips)

        initToolbar()
        getOngoingShipments()
    }

    /**
     * The listener is removed so later Firebase changes do not reach the destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mOngoingListener?.let { mOngoingReference?.removeEventListener(it) }
    }

    private fun getOngoingShipments(){
        // The progress dialog stays up until the first onDataChange or onCancelled calls
        // destroyDialog.
        showProgressDialog("")
        val mFirebaseDatabase = FirebaseDatabase.getInstance()
        mOngoingShipmentList = arrayListOf()
        mCustomerID = UserPreferences().userID
        // Orders the customer's shipments by their status child and keeps only those whose status
        // lies between 1 and 10 inclusive; the loop in onDataChange narrows this further to six
        // named statuses.
        val mReference = mFirebaseDatabase.getReference("shipments/customer/${mCustomerID}")
            .orderByChild("status").startAt(1.toDouble())
            .endAt(10.toDouble())

        // A value listener fires once with the current data and again on every later change under
        // this query, until onDestroy removes it. Each call rebuilds the whole list and the adapter.
        mOngoingReference = mReference
        mOngoingListener = mReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Runs on every update, not just the first, so later changes also close any
                // progress dialog that is showing at that moment.
                destroyDialog()
                try {
                    // Clearing first makes each update replace the list instead of appending to
                    // it; if the activity is finishing or destroyed the list stays empty and is
                    // still passed to initRV.
                    mOngoingShipmentList.clear()
                    if (!isDestroyed && !isFinishing) {
                        for (snapShot in dataSnapshot.children) {
                            val mShipmentItem = snapShot.getValue(Shipment::class.java)!!
                            // Only the first child with a given shipment_id is added, so children
                            // with ids 7, 7 and 9 give two rows.
                            if (mOngoingShipmentList.filter { it.shipment_id == mShipmentItem.shipment_id }.isEmpty()) {
                                val mStatus = mShipmentItem.status
                                // The query's numeric range is wider than this check, so a
                                // shipment whose status is within 1 to 10 but is none of these six
                                // is left out of the list.
                                if (mStatus == ShipmentStatus.REQUESTED
                                    || mStatus == ShipmentStatus.ACCEPTED
                                    || mStatus == ShipmentStatus.ARRIVED
                                    || mStatus == ShipmentStatus.IN_TRANSIT
                                    || mStatus == ShipmentStatus.REACHED
                                    || mStatus == ShipmentStatus.OPEN_REQUEST
                                ){
                                    mOngoingShipmentList.add(mShipmentItem)
                                }
                            }
                        }
                    }
                    // Called on every update, so each change installs a new layout manager and
                    // adapter, and an empty result closes the screen.
                    initRV(mOngoingShipmentList)
                } catch (e: Exception) {
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                destroyDialog()
            }
        })
    }

    private fun cancelShipment(mShipmentData : Shipment){
        // The server call happens only after the user confirms in this dialog; the negative button
        // does nothing.
        showAlertPopupDoubleButton(
            getString(R.string.cancel_shipment),
            getString(R.string.cancel_shipment_body),
            getString(android.R.string.yes),
            getString(android.R.string.no),
            true,
            object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    //Cancel shipment
                    showProgressDialog("")
                    // All three ids are sent as strings built with templates; a network failure
                    // only closes the progress dialog.
                    WagonServicesHelper().wagonServices.cancelShipment("${mShipmentData.shipment_id}",
                        "${mShipmentData.customer_id}",
                        "${mShipmentData.driver_id}").enqueue(object : Callback<CancelShipmentResponse>{
                        override fun onFailure(
                            call: Call<CancelShipmentResponse>,
                            t: Throwable
                        ) {
                            destroyDialog()
                        }

                        override fun onResponse(
                            call: Call<CancelShipmentResponse>,
                            response: Response<CancelShipmentResponse>
                        ) {
                            destroyDialog()
                            if (response != null){
                                // A missing body makes the status null and falls into the failure
                                // toast, the same as any status other than 1.
                                when(response.body()?.status) {
                                    1 -> {
                                        Toast.makeText(this@OnGoingTripsActivity,R.string.shipment_cancelled,Toast.LENGTH_SHORT).show()
                                        // Finishing the screen leads to onDestroy, which removes
                                        // the Firebase listener.
                                        finish()
                                    }
                                    else -> Toast.makeText(this@OnGoingTripsActivity,R.string.failed,Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    })
                }

                override fun onNegativeClick() {
                }
            }
        )
    }


    private  fun showPaymentPendingDialogIfNotPaidAndShown(mShipmentData : Shipment?){
        // Returns without doing anything for a null shipment; for an unpaid one with no dialog
        // flagged as shown it fetches the fare and then opens the payment dialog.
        if (mShipmentData != null) {
            // 2 means the shipment is already paid
            if (mShipmentData.payment_status == 2)
                return
            if (!isPaymentPendingDialogShown) {
                if (mShipmentData.payment_status != 2) {
                    // The fare request is started from a Runnable passed to runOnUiThread;
                    // Retrofit's enqueue delivers its callbacks on the Android main thread, so
                    // showPaymentBox is reached there.
                    runOnUiThread(object :Runnable{
                        override fun run() {
                            showProgressDialog("")
                            // shipment_id is converted with toInt for this call, while the cancel
                            // and wallet calls send it as a string.
                            WagonServicesHelper().wagonServices.getFareOfShipment(mShipmentData.shipment_id.toInt()).enqueue(object : Callback<ShipmentFareResponse> {
                                override fun onFailure(
                                    call: Call<ShipmentFareResponse>,
                                    t: Throwable
                                ) {
                                    destroyDialog()
                                }

                                override fun onResponse(
                                    call: Call<ShipmentFareResponse>,
                                    response: Response<ShipmentFareResponse>
                                ) {
                                    destroyDialog()
                                    val mResponse = response.body()
                                    // A null body, null data or an empty fare list ends here with
                                    // no dialog and no message.
                                    if (mResponse != null) {
                                        if (mResponse.data != null) {
                                            if (mResponse.data!!.isNotEmpty()) {
                                                // Only the first fare entry is used; its totalFare
                                                // overwrites the shipment's total, which the gateway
                                                // path later sends as payment_shipment_total.
                                                val mShipmentFare = mResponse.data!![0]
                                                mShipmentData.total = mShipmentFare.totalFare!!
                                                showPaymentBox(mShipmentData)
                                            }
                                        }
                                    }
                                }

                            })
                        }
                    })
                }
            }else{
                if (isPaymentPendingDialogShown && mShipmentData.payment_status == 2){
                    mShipmentPaymentDialogFragment?.dismiss()
                }
            }
        }
    }

    fun showPaymentBox( mShipmentData : Shipment) {
        // Set before the dialog is built, so that a second tap that arrives while the dialog is
        // open does not start another fare lookup.
        isPaymentPendingDialogShown = true
        mShipmentPaymentDialogFragment =
            ShipmentPaymentDialogFragment.getInstance(
                mShipmentData,
                object : ShipmentPaymentDialogFragment.ShipmentPaymentDialogListener {
                    override fun closeWithoutPayment() {
                        isPaymentPendingDialogShown = false
                        mShipmentPaymentDialogFragment!!.dismiss()
                    }

                    override fun proceedWithPayment(mPaymentMethod: String) {
                        isPaymentPendingDialogShown = false
                        // Only the exact string "Wallet" selects the wallet path; every other
                        // payment method value goes to the gateway.
                        if (mPaymentMethod == "Wallet")
                            iniPaymentWithWallet(mShipmentData)
                        else {
                            // Kept for onActivityResult, which reads only payment_result from the
                            // returned intent and does not get the shipment id back from it.
                            mSelectedShipmentData = mShipmentData
                            Log.d("proceedWithPayment","....shipment detail tracking")
                            val mPaymentGatewayIntent =
                                Intent(this@OnGoingTripsActivity, PaymentGatewayActivity::class.java)
                            mPaymentGatewayIntent.putExtra(
                                "payment_shipment",
                                mShipmentData.shipment_id
                            )
                            mPaymentGatewayIntent.putExtra(
                                "payment_shipment_total",
                                mShipmentData.total
                            )
                            // The outcome arrives in onActivityResult under
                            // RequestCode.REQUEST_PAYMENT.
                            startActivityForResult(
                                mPaymentGatewayIntent,
                                RequestCode.REQUEST_PAYMENT
                            )
                        }
                    }

                    override fun cancelShipment() {
                        // The call with an argument resolves to the activity's
                        // cancelShipment(Shipment), not to this zero-argument override, so it
                        // opens the confirmation dialog.
                        cancelShipment(mShipmentData)
                        isPaymentPendingDialogShown = false
                    }

                })
            // showPaymentAgain runs only when getInstance returned a dialog.
            mShipmentPaymentDialogFragment?.let {
                    showPaymentAgain()
                }
    }

    private fun showPaymentAgain(){
        // Shows the stored dialog under the tag "ShipmentPaymentDialog"; the wallet path calls
        // this again after a failure so the customer can choose another method.
        mShipmentPaymentDialogFragment!!.show(
            supportFragmentManager,
            "ShipmentPaymentDialog"
        )
    }

    private fun iniPaymentWithWallet(mShipmentData : Shipment){
        // The dialog is dismissed before the request and shown again through showPaymentAgain on a
        // network failure or a status other than 1.
        mShipmentPaymentDialogFragment!!.dismiss()
        showProgressDialog("")
        WagonServicesHelper().wagonServices.initShipmentPaymentUsingWallet("${mShipmentData.shipment_id}","${mCustomerID}").enqueue(object : Callback<InitPaymentResponse> {
            override fun onFailure(call: Call<InitPaymentResponse>, t: Throwable) {
                destroyDialog()
                showPaymentAgain()
            }

            override fun onResponse(
                call: Call<InitPaymentResponse>,
                response: Response<InitPaymentResponse>
            ) {

                if (response != null) {
                    // A missing body counts as status 0 and takes the failure branch, which keeps
                    // the dialog available by showing it again.
                    when (response.body()?.status ?: 0) {
                        1 -> {
                            //Payment done
                            mOngoingShipmentList.remove(mShipmentData)
                            findViewById<RecyclerView>(R.id.tripsRV).adapter?.notifyDataSetChanged()
                            Toast.makeText(this@OnGoingTripsActivity,R.string.payment_successful,Toast.LENGTH_SHORT)
                                .show()

                        }
                        else -> {
                            Toast.makeText(this@OnGoingTripsActivity,"${response.body()?.message}",Toast.LENGTH_SHORT)
                                .show()
                            showPaymentAgain()
                        }
                    }
                    // The progress dialog is closed after the toast in both branches.
                    destroyDialog()
                } else {
                    destroyDialog()
                    showPaymentAgain()
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the payment request code is handled. Success needs RESULT_OK, a payment_result
        // extra that reads as PaymentQueryResponse, and a result of exactly "CAPTURED"; every
        // other combination shows payment_failed.
        if (requestCode == RequestCode.REQUEST_PAYMENT) {
            if (resultCode ==  Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val mSelectedPaidShipment =
                        data.getParcelableExtra<PaymentQueryResponse>("payment_result")
                    if (mSelectedPaidShipment != null) {
                        if (mSelectedPaidShipment.result == "CAPTURED") {
                            if (mSelectedShipmentData != null)
                                // The shipment remembered in proceedWithPayment is removed so the
                                // paid row disappears without waiting for Firebase.
                                mOngoingShipmentList.remove(mSelectedShipmentData!!)
                            findViewById<RecyclerView>(R.id.tripsRV).adapter?.notifyDataSetChanged()
                            // The gateway is only reached from the dialog, so the dialog field was
                            // set by showPaymentBox before this point.
                            mShipmentPaymentDialogFragment!!.dismiss()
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
            }
            else{
                Toast.makeText(
                    this,
                    R.string.payment_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun initRV(mOngoingShipmentList : ArrayList<Shipment>){
        try {
            findViewById<RecyclerView>(R.id.tripsRV).layoutManager = LinearLayoutManager(this)
            // The adapter also receives the selected language from UserPreferences; a payment tap
            // goes through the fare lookup, and a row tap opens the tracking screen.
            findViewById<RecyclerView>(R.id.tripsRV).adapter = OnGoingTripsAdapter(mOngoingShipmentList, object : OnGoingTripsAdapter.OngoingShipmentSelectedListener {
                override fun onPaymentSelected(mShipment: Shipment) {
                    showPaymentPendingDialogIfNotPaidAndShown(mShipment)
                }

                override fun onShipmentSelected(mShipment: Shipment) {
                    // The tracking screen gets four extras: the shipment id, shipment_otp, eta and
                    // estimated_time.
                    val intent = Intent(this@OnGoingTripsActivity,ShipmentDetailTrackingActivity::class.java)
                    intent.putExtra("shipment_id",mShipment.shipment_id)
                    intent.putExtra("shipment_otp",mShipment.shipment_otp)
                    intent.putExtra("eta",mShipment.eta)
                    intent.putExtra("estimated_time",mShipment.estimated_time)
                    startActivity(intent)
                }

            },UserPreferences().selectedLanguage)

            findViewById<RecyclerView>(R.id.tripsRV).isNestedScrollingEnabled = false
            // An empty list closes the screen, including the first result when the customer has no
            // ongoing shipment, and after a later update leaves none.
            if (mOngoingShipmentList.isEmpty())
                finish()
        } catch (e: Exception) {
        }
    }

    private fun initToolbar(){
        // The title goes into titleTV and the action bar's own title is blanked, so the text
        // appears only once; the up button shows a close icon.
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.shipment_status)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The close button finishes the activity, and the item is still passed on to the
            // superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

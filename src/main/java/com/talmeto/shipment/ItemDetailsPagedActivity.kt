/*
 * Runs a paged shipment-details flow. Pages in rootViewPager, built by ItemDetailsPagerAdapter,
 * read and write this activity's shared state through the ItemDetailsPagerInteractorListener
 * methods: a five-entry ShipmentRequest list, fare data and image maps. Each page's validation
 * callback moves the flow on: page 0 to page 1, page 1 to page 2, and page 2 into order creation.
 * Order creation fills each request from HomeActivity's static route data and posts either a
 * single request or a multi-shipment request. On success, a scheduled shipment opens a payment
 * dialog (wallet or gateway); any other shipment moves to page 3. The shared state is saved in
 * onSaveInstanceState and restored in onCreate before the pages are built.
 */
package com.talmeto.shipment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.amazonaws.mobile.client.AWSMobileClient
import com.badoualy.stepperindicator.StepperIndicator
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.base.BasePagerFragment
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.ScheduledShipmentPaymentDialogFragment
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.requests.multiShipmentRequest
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.ShipmentRequestResponse
import com.talmeto.models.response.fareTotal
import com.talmeto.services.api.ItemFavouritesResponseData
import com.talmeto.utils.NonSwipeableViewPager
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import me.kaelaela.verticalviewpager.transforms.DefaultTransformer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItemDetailsPagedActivity : WagonActivity(), ItemDetailsPagerInteractorListener {

    /**
     * Created only for scheduled shipments in showShipmentDetail. While it is null,
     * showPaymentAgain and iniPaymentWithWallet skip it.
     */
    private var mScheduledShipmentPaymentDialogFragment: ScheduledShipmentPaymentDialogFragment? = null
    /**
     * Read from the "shipment_model_id" extra, defaulting to 4. It is copied into every sent
     * request's modelId and handed to pages through getSelectedModelID.
     */
    var mModelID: Int = 0

    /**
     * Set by the pages through setFareData. It survives re-creation as Gson JSON under
     * "fare_data".
     */
    private var mFareData: FareModelCalculationResponse.FareData? = null

    companion object {

        /**
         * Readable from other classes, but only this class can assign it; nothing shown here
         * changes it.
         */
        var RESULT_PICK_PACKAGE_FROM_FAVOURITES = 12
            private set
    }

    /**
     * Comes from the "is_from_favorites" extra and becomes is_favorite 1 or 0 on each sent
     * request. It is separate from mIsFromPackageFavourites, which tracks a saved-package import.
     */
    var isFromFavourites: Boolean = false

    /**
     * Copies one saved package onto all five requests, then rebuilds the pager so the new pages
     * show the imported values. If item_count or help_count is null, the !! throws. The empty
     * catch then stops the import partway: earlier requests keep their new values, the flag stays
     * false and the pager is not rebuilt.
     */
    override fun importFromSavedPackages(mItemFavouritesResponseData: ItemFavouritesResponseData) {
        try {
            for (mShipmentRequest in mShipmentRequest) {
                mShipmentRequest.shipmentPackageName = mItemFavouritesResponseData.name
                mShipmentRequest.shipmentPackageValue = mItemFavouritesResponseData.value?.toDouble()
                mShipmentRequest.shipmentPackageInstruction = mItemFavouritesResponseData.instructions
                mShipmentRequest.shipmentPackagePropertyId = mItemFavouritesResponseData.packageProperty
                mShipmentRequest.shipmentPackageTypeId = mItemFavouritesResponseData.packageTypeId?.toInt()
                mShipmentRequest.itemCount = mItemFavouritesResponseData.item_count!!
                mShipmentRequest.helpCount = mItemFavouritesResponseData.help_count!!
                mShipmentRequest.images = mItemFavouritesResponseData.images
            }
            // Set before the rebuild so the new pages see isPackageFromFavourites() return true.
            mIsFromPackageFavourites = true
            setItemPaginationAdapter()
        } catch (e: Exception) {

        }

    }


    var mIsFromPackageFavourites: Boolean = false


    override fun isPackageFromFavourites(): Boolean {
        return mIsFromPackageFavourites
    }


    /**
     * Shared with the pages by reference. setImageHashMap adds to it and never clears it.
     */
    private val mImageUrlList = HashSet<String>()

    override fun getImageFilePathsList(): HashSet<String> {
        return mImageUrlList
    }


    /**
     * Calls to setImageHashMap accumulate: putAll overwrites an existing key with the newer value,
     * and addAll ignores paths that are already present.
     */
    private val mImageHashMap = HashMap<String, String>()
    override fun setImageHashMap(mUrlHashMap: HashMap<String, String>, mImageFilePathList: HashSet<String>) {
        mImageHashMap.putAll(mUrlHashMap)
        mImageUrlList.addAll(mImageFilePathList)
    }

    override fun getImageHashMap(): HashMap<String, String> {
        return mImageHashMap
    }

    override fun setFareData(mFare: FareModelCalculationResponse.FareData?) {
        mFareData = mFare
    }

    override fun getSelectedModelID(): Int {
        return mModelID
    }

    override fun getFareData(): FareModelCalculationResponse.FareData? {
        return mFareData
    }


    override fun onShipmentInformationFailed(mMessage: String) {

    }

    override fun onShipmentHandleOptionsFailed() {

    }

    override fun onShipmentSummaryFailed() {

    }

    /**
     * Returns the live list, so pages edit the same ShipmentRequest objects that order creation
     * later sends.
     */
    override fun getShipmentRequestData(): List<ShipmentRequest> {
        return mShipmentRequest

    }

    /**
     * Page indices in this flow: 0 shipment information, 1 handle options, 2 summary, 3 the page
     * shown after a request or payment succeeds.
     */
    override fun onShipmentInformationValidated() {
        val rootViewPager: NonSwipeableViewPager = findViewById<NonSwipeableViewPager>(R.id.rootViewPager)
        rootViewPager.setCurrentItem(1, true)
    }

    override fun onShipmentHandleOptionsValidated() {
        val rootViewPager: NonSwipeableViewPager = findViewById(R.id.rootViewPager)
        rootViewPager.setCurrentItem(2, true)
    }

    override fun onShipmentSummaryValidated() {
        initOrderCreation(getShipmentRequestData())
    }

    /**
     * Replaces the list reference, so the save, order-creation and import steps all work on this
     * list from now on. It must hold at least HomeActivity.multiShipmentLevel entries, or
     * initOrderCreation will index past its end.
     */
    override fun setShipmentRequestData(mShipmentRequest: List<ShipmentRequest>) {
        this.mShipmentRequest = mShipmentRequest

    }

    /**
     * One slot per stop. As initOrderCreation uses them, index 0 takes the from-location and
     * indices 1 to 4 take the to-locations 1 to 4.
     */
    private var mShipmentRequest: List<ShipmentRequest> = listOf(
            ShipmentRequest(),
            ShipmentRequest(),
            ShipmentRequest(),
            ShipmentRequest(),
            ShipmentRequest())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created (on rotation): the pages that Android re-creates with this screen go on with
        // the order as far as they had filled it.
        if (savedInstanceState != null) {
            // The !! relies on onSaveInstanceState always writing this key. It is restored before
            // the scheduling and type loops below, so those loops re-apply the intent values to
            // the restored requests.
            mShipmentRequest = savedInstanceState.getParcelableArrayList<ShipmentRequest>("shipment_requests")!!
            // A null mFareData is saved by Gson as "null", and Gson reads that back as null.
            mFareData = Gson().fromJson(savedInstanceState.getString("fare_data"), FareModelCalculationResponse.FareData::class.java)
            // These casts match the HashMap and HashSet written in onSaveInstanceState.
            // setImageHashMap merges them into the fields, which are still empty at this point.
            @Suppress("UNCHECKED_CAST")
            setImageHashMap(savedInstanceState.getSerializable("image_urls") as HashMap<String, String>,
                    savedInstanceState.getSerializable("image_paths") as HashSet<String>)
            mIsFromPackageFavourites = savedInstanceState.getBoolean("from_package_favourites")
        }

        setContentView(R.layout.activity_paged_item_details)

        // Read after the restore, so the model ID always comes from the intent and is never taken
        // from saved state.
        mModelID = intent.getIntExtra("shipment_model_id", 4)

        initToolbar()
        isFromFavourites = intent!!.getBooleanExtra("is_from_favorites", false)


        // Scheduling is applied only when the date extra is non-empty. In that case the time extra
        // must also be present, because the !! on mScheduledTime throws otherwise.
        if (intent.hasExtra("shipment_schedule_date")) {
            mScheduledDate = intent.getStringExtra("shipment_schedule_date")
            mScheduledTime = intent.getStringExtra("shipment_schedule_time")

            if (mScheduledDate != null && mScheduledDate!!.length > 0) {
                for (mShipmentRequest in mShipmentRequest) {
                    mShipmentRequest.scheduled = 1
                    mShipmentRequest.scheduled_date = mScheduledDate!!
                    mShipmentRequest.scheduled_time = mScheduledTime!!

                }
            }
        }

        // Delivery maps to type 2, everything else is sent as a pickup (type 1)
        for (mShipmentRequest in mShipmentRequest) {
            // The extra is read on every pass, but it gives the same value each time, so all five
            // requests get the same type.
            val mShipmentType = intent.getIntExtra("shipment_type", 0)
            mShipmentRequest.type = when (mShipmentType) {
                BundleValues.Shipment.Type.PICKUP -> 1
                BundleValues.Shipment.Type.DELIVERY -> 2
                else -> 1
            }
        }


        // Runs on every onCreate, including re-creation after rotation.
        initAmazonAWS()

        val mActivity = this

        val rootLayout: ConstraintLayout = findViewById(R.id.rootConstraintLayout)
        startAnimation(mActivity, rootLayout)

        // The pager is not attached until the one-second delay in setPagerAdapter has passed.
        setPagerAdapter()

        firebaseAnalytics?.setCurrentScreen(mActivity, "On Package Details", null /* class override */)

    }

    private fun setPagerAdapter() {
        // The Handler posts to the looper of the thread that creates it, which here is the main
        // thread running onCreate. Nothing removes the posted callback if the activity is
        // destroyed before it runs.
        val handler = Handler()
        handler.postDelayed({ setItemPaginationAdapter() }, 1000)

    }

    /**
     * Every key written here must match a key read in onCreate. Images go in as Serializable
     * collections, and fare data goes in as JSON.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("shipment_requests", ArrayList(mShipmentRequest))
        outState.putString("fare_data", Gson().toJson(mFareData))
        outState.putSerializable("image_urls", mImageHashMap)
        outState.putSerializable("image_paths", mImageUrlList)
        outState.putBoolean("from_package_favourites", mIsFromPackageFavourites)
    }

    override fun onPause() {
        super.onPause()
        // The title view is hidden while the activity is paused and made visible again in
        // onResume.
        findViewById<WagonTextView>(R.id.titleTV).visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        findViewById<WagonTextView>(R.id.titleTV).visibility = View.VISIBLE
    }

    /**
     * Fills the first HomeActivity.multiShipmentLevel requests and posts them. Example: with level
     * 3, indices 0, 1 and 2 take route, duration and distance from mFromLocation, mToLocation1 and
     * mToLocation2. Only index 0 is master and payable. Each location used must be non-null, or
     * its !! throws. A level above 5 would index past the five-entry list.
     */
    private fun initOrderCreation(shipmentRequest: List<ShipmentRequest>) {

        for (i in 0 until HomeActivity.multiShipmentLevel) {
            shipmentRequest[i].device_info = "1-3.25"
            shipmentRequest[i].customerId = UserPreferences().userID
            // The pickup time and date are the moment of submission, set for both immediate and
            // scheduled requests.
            shipmentRequest[i].pickupTime = Utilities.currentTime
            shipmentRequest[i].dateOfPickup = Utilities.currentDate
            shipmentRequest[i].modelId = mModelID

            when (i) {
                0 -> {
                    shipmentRequest[i].shipmentPolyline = HomeActivity.mFromLocation!!.mRoute
                    shipmentRequest[i].master_flag = 1
                    shipmentRequest[i].payable_flag = true
                    shipmentRequest[i].estimatedTime = HomeActivity.mFromLocation!!.mDuration
                    shipmentRequest[i].totalDistance = HomeActivity.mFromLocation!!.mDistance
                }
                1 -> {
                    shipmentRequest[i].shipmentPolyline = HomeActivity.mToLocation1!!.mRoute
                    shipmentRequest[i].master_flag = 0
                    shipmentRequest[i].payable_flag = false
                    shipmentRequest[i].estimatedTime = HomeActivity.mToLocation1!!.mDuration
                    shipmentRequest[i].totalDistance = HomeActivity.mToLocation1!!.mDistance
                }
                2 -> {
                    shipmentRequest[i].shipmentPolyline = HomeActivity.mToLocation2!!.mRoute
                    shipmentRequest[i].master_flag = 0
                    shipmentRequest[i].payable_flag = false
                    shipmentRequest[i].estimatedTime = HomeActivity.mToLocation2!!.mDuration
                    shipmentRequest[i].totalDistance = HomeActivity.mToLocation2!!.mDistance
                }
                3 -> {
                    shipmentRequest[i].shipmentPolyline = HomeActivity.mToLocation3!!.mRoute
                    shipmentRequest[i].master_flag = 0
                    shipmentRequest[i].payable_flag = false
                    shipmentRequest[i].estimatedTime = HomeActivity.mToLocation3!!.mDuration
                    shipmentRequest[i].totalDistance = HomeActivity.mToLocation3!!.mDistance
                }
                4 -> {
                    shipmentRequest[i].shipmentPolyline = HomeActivity.mToLocation4!!.mRoute
                    shipmentRequest[i].master_flag = 0
                    shipmentRequest[i].payable_flag = false
                    shipmentRequest[i].estimatedTime = HomeActivity.mToLocation4!!.mDuration
                    shipmentRequest[i].totalDistance = HomeActivity.mToLocation4!!.mDistance
                }
            }

            // These four values are fixed for every request, whatever the page inputs or mFareData
            // hold.
            shipmentRequest[i].baseFare = 0
            shipmentRequest[i].cancelationFee = 0
            shipmentRequest[i].shipmentFareStatus = 1
            shipmentRequest[i].is_favorite = if (isFromFavourites) 1 else 0

        }
        // Both request callbacks call destroyDialog as their first step, so this dialog is always
        // closed, whether the call succeeds or fails.
        showProgressDialog("")

        // The loop set master_flag to 1 on index 0. A lone shipment is sent with 0 instead, and it
        // is posted as a JSON string rather than wrapped in multiShipmentRequest.
        if (HomeActivity.multiShipmentLevel == 1) {
            shipmentRequest[0].master_flag = 0
            val mShipmentRequestJSON = Gson().toJson(shipmentRequest[0]).toString()
            logLargeString(mShipmentRequestJSON)

            val bundle = Bundle()
            bundle.putString("item_name", mShipmentRequestJSON)
            // The analytics event carries the full request JSON under "item_name".
            firebaseAnalytics?.logEvent("checkout_progress", bundle)


            val call =
                    WagonServicesHelper().wagonServices.requestShipment(
                            mShipmentRequestJSON)
            call.enqueue(object : Callback<ShipmentRequestResponse> {
                override fun onFailure(call: Call<ShipmentRequestResponse>, t: Throwable) {
                    destroyDialog()
                }

                override fun onResponse(call: Call<ShipmentRequestResponse>,
                                        response: Response<ShipmentRequestResponse>?) {

                    destroyDialog()

                    if (response != null) {
                        Log.d("eeeDD2", "...." + Gson().toJson(response.body()))
                        // Only status 1 counts as success. A null body or any other status shows
                        // the "failed" toast. A null response does nothing beyond closing the
                        // dialog.
                        if (response.body() != null && response.body()!!.status == 1) {
                            Toast.makeText(this@ItemDetailsPagedActivity,
                                    getString(R.string.shipment_requested_successfully), Toast.LENGTH_SHORT)
                                    .show()

                            // This passes the whole list, including entries beyond
                            // multiShipmentLevel, so showShipmentDetail sums fares over all of
                            // them.
                            showShipmentDetail(response.body(), shipmentRequest)
                        } else {
                            Toast.makeText(this@ItemDetailsPagedActivity, getString(R.string.failed),
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

        } else {
            // IntRange is inclusive at both ends. Example: level 3 gives slice(0..2), which holds
            // three requests.
            val mShipmentRequestAll =
                    shipmentRequest.slice(IntRange(0, HomeActivity.multiShipmentLevel - 1))
            val mShipmentRequestFinal = multiShipmentRequest()
            mShipmentRequestFinal.shipment_details = mShipmentRequestAll

            val mShipmentRequestJSON = Gson().toJson(
                    mShipmentRequestFinal).toString()

            logLargeString(mShipmentRequestJSON)

            val bundle = Bundle()
            bundle.putString("item_name", mShipmentRequestJSON)
            firebaseAnalytics?.logEvent("checkout_progress", bundle)



            // Unlike the single path, this passes the object itself, and the Retrofit call turns
            // it into the request body.
            val call =
                    WagonServicesHelper().wagonServices.requestMultiShipment(
                            mShipmentRequestFinal)
            call.enqueue(object : Callback<ShipmentRequestResponse> {
                override fun onFailure(call: Call<ShipmentRequestResponse>, t: Throwable) {
                    destroyDialog()
                }

                override fun onResponse(call: Call<ShipmentRequestResponse>,
                                        response: Response<ShipmentRequestResponse>?) {

                    destroyDialog()

                    if (response != null) {
                        if (response.body() != null && response.body()!!.status == 1) {
                            Toast.makeText(this@ItemDetailsPagedActivity,
                                    getString(R.string.shipment_requested_successfully), Toast.LENGTH_SHORT)
                                    .show()

                            // Receives the full list rather than the slice, the same as the
                            // single-shipment path.
                            showShipmentDetail(response.body(), shipmentRequest)

                        } else {
                            Toast.makeText(this@ItemDetailsPagedActivity, getString(R.string.failed),
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

    }

    /**
     * Splits the text into chunks of at most 3000 characters. Example: a 7000-character string is
     * logged as 3000, then 3000, then 1000 characters across three recursive calls.
     */
    private fun logLargeString(str: String) {
        if (str.length > 3000) {
            Log.i("eee d", str.substring(0, 3000))
            logLargeString(str.substring(3000))
        } else {
            Log.i("eee d", str)
        }
    }

    /**
     * Stores the list, copies the shipment ID and OTP from the first entry of the response data
     * onto request 0, and puts the summed fare into request 0's total. A scheduled request 0 then
     * gets the payment dialog; any other request moves the pager to page 3.
     */
    private fun showShipmentDetail(mResponse: ShipmentRequestResponse?,
                                   mShipmentRequestAll: List<ShipmentRequest>) {

        mShipmentRequest = mShipmentRequestAll
        val mShipmentRequest = mShipmentRequestAll[0]

        this.mShipmentRequest[0].shipmentId = mResponse?.data?.get(0)?.shipmentId
        this.mShipmentRequest[0].shipmentOtp = mResponse?.data?.get(0)?.shipmentOtp

        mShipmentRequest.shipmentId = mResponse?.data?.get(0)?.shipmentId
        mShipmentRequest.shipmentOtp = mResponse?.data?.get(0)?.shipmentOtp

        // This sum is captured by the dialog listener and sent to the payment gateway as
        // "payment_shipment_total". Each entry's total is passed through fareTotal before it is
        // added.
        var mTotalShipmentFare: Double = 0.0
        for (shipment in mShipmentRequestAll) {
            mTotalShipmentFare += fareTotal(shipment.total)
        }
        mShipmentRequest.total = mTotalShipmentFare

        // The scheduled flag was set on every request in onCreate when the intent carried a
        // schedule date.
        if (mShipmentRequest.scheduled == 1) {
            mScheduledShipmentPaymentDialogFragment =
                    ScheduledShipmentPaymentDialogFragment.getInstance(mShipmentRequest,
                            object : ScheduledShipmentPaymentDialogFragment.ShipmentPaymentDialogListener {
                                override fun cancelShipment() {
                                    // If the response has no ID, toString() on the null value
                                    // gives the text "null", and that text is what gets passed on.
                                    cancelScheduledShipment(mResponse?.data?.get(0)?.shipmentId.toString() + "")

                                }

                                override fun closeWithoutPayment() {

                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun proceedWithPayment(mPaymentMethod: String) {

                                    // Only an exact "Wallet" match pays from the wallet. Any other
                                    // method string opens the payment gateway.
                                    if (mPaymentMethod == "Wallet") {
                                        // Assumes the response has data with a non-null shipment
                                        // ID at index 0; otherwise one of the !! throws.
                                        iniPaymentWithWallet(mResponse!!.data!![0].shipmentId!!)

                                    } else {
                                        Log.d("proceedWithPayment", "....item detail page")

                                        val mIntent = Intent(this@ItemDetailsPagedActivity,
                                                PaymentGatewayActivity::class.java)
                                        mIntent.putExtra("payment_shipment", mShipmentRequest.shipmentId)
                                        mIntent.putExtra("payment_shipment_total", mTotalShipmentFare)

                                        // The outcome comes back through onActivityResult under
                                        // REQUEST_PAYMENT.
                                        startActivityForResult(mIntent, RequestCode.REQUEST_PAYMENT)
                                    }
                                }
                            })
            if (mScheduledShipmentPaymentDialogFragment != null) {
                // Because the dialog cannot be cancelled, the user can only leave it through
                // cancel, close-without-payment or pay.
                mScheduledShipmentPaymentDialogFragment!!.isCancelable = false
            }

            // The same fragment instance is shown again by the wallet payment path whenever a
            // payment fails.
            showPaymentAgain()
        } else {
            val rootViewPager: NonSwipeableViewPager = findViewById(R.id.rootViewPager)
            rootViewPager.setCurrentItem(3, true)
        }

    }


    private fun showPaymentAgain() {
        if (mScheduledShipmentPaymentDialogFragment != null) {
            mScheduledShipmentPaymentDialogFragment!!.show(supportFragmentManager,
                    "mScheduledShipmentPaymentDialogFragment")
        }

    }

    /**
     * Asks for confirmation and an optional reason. A positive click goes to
     * CancelScheduledShipmentClickListener, which posts the cancellation;
     * CancelScheduledShipmentCallback finishes this activity on success.
     */
    private fun cancelScheduledShipment(mShipmentID: String) {

        var mCustomDialog: CustomDialog = CustomDialog()
        mCustomDialog.showAlertPopupInputDoubleButton(getString(R.string.cancel_schedule),
                getString(R.string.cancel_schedule_body), getString(R.string.ok), getString(R.string.cancel), false,
                CancelScheduledShipmentClickListener(this, mShipmentID), this,
                getString(R.string.cancel_reason_optional), InputType.TYPE_CLASS_TEXT)

    }


    /**
     * The payment dialog is dismissed while the request runs. It is shown again on a network
     * failure, a null response, or a status other than 1; a null status counts as 0.
     */
    private fun iniPaymentWithWallet(mShipmentID: Long) {

        if (mScheduledShipmentPaymentDialogFragment != null) {
            mScheduledShipmentPaymentDialogFragment!!.dismiss()
        }

        showProgressDialog("")
        val call =
                WagonServicesHelper().wagonServices.initShipmentPaymentUsingWallet(
                        ("" + mShipmentID),
                        ("" + UserPreferences().userID))
        call.enqueue(object : Callback<InitPaymentResponse> {
            override fun onFailure(call: Call<InitPaymentResponse>, t: Throwable) {
                destroyDialog()
                showPaymentAgain()
            }

            override fun onResponse(call: Call<InitPaymentResponse>,
                                    response: Response<InitPaymentResponse>?) {
                destroyDialog()

                if (response != null) {
                    val mPaymentResponse = response.body()
                    if ((mPaymentResponse?.status ?: 0) == 1) {
                        Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_successful,
                                Toast.LENGTH_SHORT).show()

                        try {
                            // Any exception from finding or moving the pager is swallowed, so the
                            // success toast stays the only visible result.
                            val rootViewPager: NonSwipeableViewPager = findViewById(R.id.rootViewPager)
                            rootViewPager.setCurrentItem(3, true)
                        } catch (e: Exception) {

                        }

                    } else {
                        Toast.makeText(this@ItemDetailsPagedActivity,
                                mPaymentResponse?.message.toString(), Toast.LENGTH_SHORT).show()
                        showPaymentAgain()
                    }
                } else {
                    showPaymentAgain()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // A payment counts as successful only when the result code is RESULT_OK, the
        // "payment_result" extra is present and parses, and its result equals "CAPTURED" in exact
        // case. Every other combination shows the payment-failed toast.
        if (requestCode == RequestCode.REQUEST_PAYMENT) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val mPaymentQueryResponse =
                            data.getParcelableExtra<PaymentQueryResponse>("payment_result")
                    if (mPaymentQueryResponse != null) {

                        if (mPaymentQueryResponse.result.equals("CAPTURED", false)) {
                            Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_successful,
                                    Toast.LENGTH_SHORT).show()

                            try {
                                if (mScheduledShipmentPaymentDialogFragment != null) {
                                    mScheduledShipmentPaymentDialogFragment!!.dismiss()
                                }
                                val rootViewPager: NonSwipeableViewPager = findViewById(R.id.rootViewPager)
                                rootViewPager.setCurrentItem(3, true)
                            } catch (e: Exception) {

                            }

                        } else {
                            Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_failed,
                                    Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_failed,
                                Toast.LENGTH_SHORT).show()
                    }

                } else {
                    Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_failed,
                            Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(this@ItemDetailsPagedActivity, R.string.payment_failed, Toast.LENGTH_SHORT).show()
            }

        } else {
            // Results for any other request code go to every fragment attached to
            // supportFragmentManager. An exception from any fragment is swallowed, which also
            // skips the fragments after it.
            try {
                val fm = supportFragmentManager
                for (mFragment in fm.fragments) {
                    mFragment.onActivityResult(requestCode, resultCode, data)
                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Builds a new adapter for the pager; this runs after the delay in onCreate and again after
     * each import. Every call adds one more ItemPagerPageListener, and each listener holds the
     * adapter it was created with. Page 0 gets its reveal animation directly here, while later
     * pages get theirs from the listener when they are selected.
     */
    private fun setItemPaginationAdapter() {
        try {

            // The old adapter is cleared first, so the new adapter and its fragments take its
            // place.
            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).adapter = null
            val pagerAdapter =
                    ItemDetailsPagerAdapter(this, supportFragmentManager)
            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).adapter = pagerAdapter
            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).setPageTransformer(false,
                    DefaultTransformer())

            // With a limit of 1, the pager keeps one page on each side of the current page alive.
            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).offscreenPageLimit = 1

            findViewById<StepperIndicator>(R.id.item_details_stepped_indicator).setViewPager(
                    findViewById(R.id.rootViewPager), false)

            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).addOnPageChangeListener(
                    ItemPagerPageListener(pagerAdapter))

            (pagerAdapter.mFragmentList[0] as BasePagerFragment).initRevealAnimation()
        } catch (e: Exception) {
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Both hold the raw extras, which may be null when the intent lacks them.
     */
    private var mScheduledDate: String? = ""
    private var mScheduledTime: String? = ""

    private fun initToolbar() {
        val mToolbar = findViewById<View>(R.id.appBar) as Toolbar
        setSupportActionBar(mToolbar)
        this.findViewById<WagonTextView>(R.id.titleTV).text =
                getString(R.string.add_shipment_details)
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_white)
        }

    }

    /**
     * The close button finishes the activity with RESULT_OK only when HomeActivity.isShipmentDone
     * is true. Otherwise the activity finishes without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (HomeActivity.isShipmentDone) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * AwsStartupLogger receives the startup completion callback.
     */
    private fun initAmazonAWS() {
        // Initialize the AWS Mobile Client
        AWSMobileClient.getInstance().initialize(this, AwsStartupLogger).execute()
    }

    /**
     * Back on pages 1 or 3 steps back one page. Back on page 2 finishes with RESULT_OK, and back
     * on page 0 uses the default behaviour. Example: from page 3, the first back goes to page 2
     * and the second back finishes the activity.
     */
    override fun onBackPressed() {
        Log.d("eee onBack", findViewById<NonSwipeableViewPager>(R.id.rootViewPager).currentItem.toString())


        if (findViewById<NonSwipeableViewPager>(R.id.rootViewPager) != null
                && findViewById<NonSwipeableViewPager>(R.id.rootViewPager).currentItem != 0
                && findViewById<NonSwipeableViewPager>(R.id.rootViewPager).currentItem != 2
        ) {
            findViewById<NonSwipeableViewPager>(R.id.rootViewPager).setCurrentItem(findViewById<NonSwipeableViewPager>(R.id.rootViewPager).currentItem - 1, true)
        } else {
            if (findViewById<NonSwipeableViewPager>(R.id.rootViewPager) != null
                    && findViewById<NonSwipeableViewPager>(R.id.rootViewPager).currentItem == 2
            ) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                super.onBackPressed()
            }
        }

    }
}

/*
 * Shows the full detail of one shipment and offers the actions allowed on it: cancel, reschedule,
 * reorder now or for a chosen slot, pay, and rate the driver. onCreate picks one of three launch
 * modes from the intent: a past-shipment parcel, a scheduled-shipment parcel, or a bare id with a
 * type. The parcel modes first draw a quick summary through the matching setUI overload; every
 * mode then calls initBookingDetail, whose response fills the screen through
 * setUI(ShipmentDetailsResponse). Date picking and card payment run in child activities started
 * for result, and onActivityResult sends their output to the reschedule, reorder or refresh calls.
 * The fields mPastShipmentData, mScheduldedShipmentData, mShipmentType and mShipmentID record
 * which mode is active, and later code reads them to decide whether rating, payment and expiry
 * apply.
 */
package com.talmeto.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.models.response.InitPaymentResponse
import com.talmeto.models.response.PastShipmentsResponse
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.models.response.ShipmentDetailsResponse
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.services.api.MoveShipmentToScheduleResponse
import com.talmeto.services.api.RescheduleResponse
import com.talmeto.services.api.UpcomingBookingsResponse
import com.talmeto.shipment.commonMultiShipment.CommonCode.Companion.isMasterShipment
import com.talmeto.shipment.commonMultiShipment.CommonCode.Companion.isMultiShipment
import com.talmeto.utils.DateTimeManagement
import com.talmeto.utils.ImageSliderActivity
import com.talmeto.utils.MyDialogueInputDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.PicassoCache.getPicassoInstance
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonItemSize
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.Utilities.formatCurrency
import com.talmeto.utils.utils.Utilities.generateRouteImageUrl
import com.talmeto.utils.utils.Utilities.getStatusNameFromCode
import com.talmeto.utils.utils.WagonServicesHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_booking_detail.*
import kotlinx.android.synthetic.main.dialog_confirm_reorder.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingDetailActivity:WagonActivity() {

    /**
     * Only the id launch assigns this; the parcel launches keep the initial 0.
     * setUI(ShipmentDetailsResponse) compares it with SCHEDULED to decide about cancel, reschedule
     * and the rating row.
     */
    private var mShipmentType: Int? = 0
    /**
     * Assigned in all three launch modes. onActivityResult uses it to refresh after a captured
     * gateway payment. It is null when the parcel has no id or the id extra is not numeric.
     */
    var mShipmentID: Long? = 0
    /**
     * Holds the payment dialog so the wallet path can dismiss it and failed cancel or pay calls
     * can show it again through showPaymentAgain. It stays null until showPaymentBox runs.
     */
    private var mScheduledShipmentPaymentDialogFragment: ScheduledShipmentPaymentDialogFragment?=null
    /**
     * Non-null only for the "booking_data" launch. Both action buttons of the reorder dialog act
     * only when it is set.
     */
    var mPastShipmentData:PastShipmentsResponse.Data?=null
    /**
     * Non-null only for the "scheduled_booking_data" launch. When it is set,
     * setUI(ShipmentDetailsResponse) checks expiry, shows the schedule date and payment rows, and
     * keeps the rating row hidden.
     */
    var mScheduldedShipmentData:UpcomingBookingsResponse.Data?=null
    var mShipmentRatingDialog: ShipmentRatingDialog?=null
    /**
     * Set by checkForceScheduleFlag just before the reorder dialog is built. When it is true, the
     * dialog hides the immediate reorder option.
     */
    var isForceScheduled=false
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_detail)
        if (intent.hasExtra("booking_data")){
            initActionBar(R.string.past_bookings)
            mPastShipmentData=intent.getParcelableExtra("booking_data")
            // The parcel is drawn before the fetch returns, so the map and id appear at once. This
            // call throws when the parcel or its polyline is null.
            setUI(mPastShipmentData)
            mShipmentID=mPastShipmentData?.shipmentId
            initBookingDetail(mPastShipmentData?.shipmentId)

        }else if (intent.hasExtra("scheduled_booking_data")){
            initActionBar(R.string.upcoming_shipments)
            mScheduldedShipmentData=intent.getParcelableExtra("scheduled_booking_data")
            setUI(mScheduldedShipmentData)
            mShipmentID=mScheduldedShipmentData?.shipmentId
            initBookingDetail(mScheduldedShipmentData?.shipmentId)
        }else if (intent.hasExtra("shipment_id") && intent.hasExtra("shipment_type")){
            // The id extra is read as a String and converted with toLongOrNull(). A non-numeric
            // value, such as the "" of a push without an id, gives null. If the extra was stored as
            // another type, Bundle.getString yields the default "0", and the detail for id 0 is requested.
            mShipmentID=intent.extras?.getString("shipment_id","0")?.toLongOrNull()
            mShipmentType=intent.extras?.getInt("shipment_type", 0)
            if (mShipmentType==null){
                throw NullPointerException()
            }
            // Both branches request the same detail and differ only in the title. The type stays
            // stored for the later checks in setUI(ShipmentDetailsResponse).
            if (mShipmentType==BundleValues.Shipment.Type.SCHEDULED){
                initActionBar(R.string.upcoming_shipments)
                initBookingDetail(mShipmentID)
            }else{
                initActionBar(R.string.past_bookings)
                initBookingDetail(mShipmentID)
            }
        }
        // The fetch callback arrives on a later main-thread turn, so the layout manager is in
        // place before setUI(ShipmentDetailsResponse) assigns the properties adapter.
        shipment_detail_item_property_rv.layoutManager = LinearLayoutManager(this)
        shipment_detail_item_property_rv.isNestedScrollingEnabled = false
    }

    /**
     * Gives a " (Total …)" suffix only when isMasterShipment accepts the flags, and an empty
     * string otherwise. The caller appends it to the per-shipment fare. For example, a master
     * shipment with total 7.5 gets "(Total " + formatCurrency(7.5) + ")" after its own fare.
     */
    private fun getTotalFare(master_flag: Int, payable_flag: Boolean,totalFare:Double):String{
        return if (isMasterShipment(master_flag, payable_flag)){
            "(Total "+formatCurrency(totalFare)+")"
        }else{
            ""
        }
    }

    /**
     * Draws the scheduled parcel: route map, id, cancel and reschedule controls, multi-shipment
     * label and status. A null data or polyline throws in the first statement. Past that point,
     * data is smart-cast to non-null, which is why the later lines read data.shipmentId without a
     * safe call. A null master_flag or payable_flag also throws.
     */
    private fun setUI(data: UpcomingBookingsResponse.Data?) {
        getPicassoInstance(this)
            .load(generateRouteImageUrl(data?.polyline?:throw NullPointerException(),
                this,
                "${data.pickupLatitude},${data.pickupLongitude}",
                "${data.dropLatitude},${data.dropLongitude}")).placeholder(R.drawable.dummy_maps)
            .into(mapIV)
        shipment_detail_id.text = "${data.shipmentId}"
        // Cancel and reschedule are offered only while the status is SCHEDULED. When payable_flag
        // is false, both are hidden and textViewResMsg shows instead. A null payable_flag throws
        // at the !!.
        if (data?.status!=null && data?.status==ShipmentStatus.SCHEDULED){
            textViewBookingCancel.visibility = View.VISIBLE
            rescheduleCL.visibility=View.VISIBLE
            if (!data.payable_flag!!) {
                rescheduleCL.visibility=View.GONE
                textViewResMsg.visibility=View.VISIBLE
                textViewBookingCancel.visibility = View.GONE
            }
        }

        // The label appears only for a multi-shipment that is still scheduled. The English label
        // is used when the language is "en", and the Arabic one for any other value.
        if (isMultiShipment(data?.master_flag?:throw NullPointerException(),data?.payable_flag?:throw NullPointerException())
            && data?.status!=null && data?.status==ShipmentStatus.SCHEDULED
            ){
            bookingType.text = if (UserPreferences().selectedLanguage == "en")data?.shipment_label else data?.shipment_label_ar
            bookingType.visibility = View.VISIBLE
        }else{
            bookingType.visibility = View.GONE
        }

        // The listeners are attached whatever the visibility, so they can fire only when the
        // branches above made the views visible.
        textViewBookingCancel.setOnClickListener {
            cancelScheduledShipment("${data.shipmentId}")
        }

        rescheduleCL.setOnClickListener {
            rescheduleShipment(data.shipmentId)
        }
        textViewBookingStatusTitle.text = getStatusNameFromCode(data.status,this)

    }

    /**
     * Uses REQUEST_DATETIME. Three pickers open the same activity, and only the request code tells
     * onActivityResult which server call to make with the chosen slot.
     */
    private fun rescheduleShipment(shipmentId: Long?) {
        val mIntent = Intent(this, DateTimeSelectionActivity::class.java)
        mIntent.putExtra("shipment_id", shipmentId)
        startActivityForResult(mIntent, RequestCode.REQUEST_DATETIME)
    }
    /**
     * Reads the IS_FORCE_SCHEDULED app setting and then always opens the reorder dialog with
     * false, so the dialog does not fetch the flag again. A network failure counts as not forced.
     */
    private fun checkForceScheduleFlag() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getAppSettings("IS_FORCE_SCHEDULED").enqueue(object : Callback<ResponseAppSettings> {
            override fun onFailure(call: Call<ResponseAppSettings>, t: Throwable) {
                destroyDialog()
                isForceScheduled=false
                reorderSameOrder(false)
            }

            override fun onResponse(
                call: Call<ResponseAppSettings>,
                response: Response<ResponseAppSettings>?
            ) {
                destroyDialog()
                val settings = response?.body()
                // The flag is true only when status is 1, data is non-empty and the first entry's
                // value is true. For example, status 0 gives false. Status 1 with null data, or a
                // null first entry, throws at the !!.
                isForceScheduled = settings != null && settings.status == 1 && settings.data!!.isNotEmpty() && settings.data!![0]!!.value==true
                reorderSameOrder(false)
            }

        })
    }

    /**
     * With true, the method only starts the flag fetch, whose callback calls back here with false
     * to build the dialog. The reorder button passes true, so every tap fetches the flag again.
     */
    private fun reorderSameOrder(forece_schedule_check:Boolean=false) {
        if (forece_schedule_check){
            checkForceScheduleFlag()
        }else{
            val view = layoutInflater.inflate(R.layout.dialog_confirm_reorder, null)
            val alertDialog = AlertDialog.Builder(this).create()
            // The window needs a transparent background and no title. Both are set before show(),
            // because window features must be requested before content is added.
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setCancelable(true)

            // When forced, only the schedule and close actions remain, so a reorder has to go
            // through the date picker.
            if (isForceScheduled){
                view.confirmCL.visibility = View.GONE
            }else{
                view.confirmCL.visibility = View.VISIBLE
            }
            // Both actions need the past parcel. In the other launch modes they only close the
            // dialog.
            view.confirmCL.setOnClickListener {
                if (mPastShipmentData != null) {
                    reorderNow(mPastShipmentData?.shipmentId?:throw NullPointerException())
                }
                alertDialog.dismiss()
            }

            view.scheduleCL.setOnClickListener {
                if (mPastShipmentData != null) {
                    showScheduleShipmentDialog(mPastShipmentData?.shipmentId?:throw NullPointerException())
                }
                alertDialog.dismiss()
            }

            view.payment_details_close.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.setView(view)
            alertDialog.show()
        }

    }

    /**
     * Posts a reorder with empty date and time strings, meaning no slot, while the
     * REQUEST_DATETIME2 path sends the picked slot. The success popup appears only for status 1
     * with non-empty data. Status 1 with empty data shows nothing, and a network failure only
     * hides the progress dialog.
     */
    private fun reorderNow(shipment_id: Long) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.reorderShipment("${UserPreferences().userID}", "$shipment_id", "","","1-3.25").enqueue(object : Callback<MoveShipmentToScheduleResponse> {
            override fun onFailure(
                call: Call<MoveShipmentToScheduleResponse>,
                t: Throwable
            ) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<MoveShipmentToScheduleResponse>,
                response: Response<MoveShipmentToScheduleResponse>?
            ) {
                destroyDialog()
                val mResponse = response?.body()
                if (mResponse != null && mResponse.status == 1) {
                    if (mResponse.data != null && mResponse.data!!.isNotEmpty()) {
                        ShowAlertPopup(getString(R.string.shipment_requested_successfully))
                    }
                } else {
                    Toast.makeText(this@BookingDetailActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Uses REQUEST_DATETIME2, which onActivityResult turns into a reorder for the picked slot
     * rather than a reschedule.
     */
    private fun showScheduleShipmentDialog(shipment_id: Long) {
        val mIntent = Intent(this, DateTimeSelectionActivity::class.java)
        mIntent.putExtra("shipment_id", shipment_id)
        startActivityForResult(mIntent, RequestCode.REQUEST_DATETIME2)
    }

    /**
     * Shows a non-cancelable popup whose OK button finishes this activity. With openNewActivity
     * true, it first starts HomeActivity through startActivityWithClearFlag; the reschedule paths
     * pass false and only finish.
     */
    fun ShowAlertPopup(mBody: String,openNewActivity:Boolean=true) {
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton("", mBody, getString(android.R.string.ok), false,
            object : MyDialogueSingleButton {
                override fun onPositiveClick() {
                    if (openNewActivity){
                        startActivityWithClearFlag(Intent(this@BookingDetailActivity, HomeActivity::class.java))
                    }
                    finish()
                }
            }, this)
    }

    /**
     * The reorder button is made visible only for a shipment that is not SCHEDULED and has
     * payable_flag true. A null data enters that branch and throws, as does a null payable_flag.
     * The click listener is attached in every case.
     */
    private fun setUI(data: PastShipmentsResponse.Data?) {
        if (data == null || data.status != ShipmentStatus.SCHEDULED) {
            if (data?.payable_flag ?: throw NullPointerException()) {
                reorderPastShipment.visibility = View.VISIBLE
            }
        }
        reorderPastShipment.setOnClickListener {
            reorderSameOrder(true)
        }
        getPicassoInstance(this)
            .load(generateRouteImageUrl(data?.polyline?:throw NullPointerException(),
                this,
                "${data?.pickupLatitude},${data?.pickupLongitude}",
                "${data?.dropLatitude},${data?.dropLongitude}")).placeholder(R.drawable.dummy_maps)
            .into(mapIV)
        shipment_detail_id.text = "${data?.shipmentId}"
    }
    /**
     * Fetches the full detail, with the id sent as text, so a null id is sent as "null". A failure
     * only hides the progress dialog and leaves any parcel content on screen. Called from onCreate
     * and after a successful cancel, wallet payment or captured gateway payment to refresh the
     * screen.
     */
    private fun initBookingDetail(mShipmentID: Long?) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getShipmentDetails("$mShipmentID")
            .enqueue(object : Callback<ShipmentDetailsResponse> {
                override fun onFailure(call: Call<ShipmentDetailsResponse>, t: Throwable) {
                    destroyDialog()
                }

                override fun onResponse(call: Call<ShipmentDetailsResponse>, response: Response<ShipmentDetailsResponse>?) {
                    destroyDialog()
                    // A non-2xx response has a null body, which the next setUI ignores because its
                    // data check fails.
                    if (response!=null){
                        setUI(response.body())
                    }
                }

            })

    }
    /**
     * Fills the screen from the first entry of data, shipmentDetails, itemDetails and
     * driverDetails; later entries are never read. With null or empty data nothing changes. Many
     * fields are forced with !! or ?: throw. A missing one throws partway through and leaves the
     * later views unfilled.
     */
    private fun setUI(shipment: ShipmentDetailsResponse?) {
        if (shipment?.data!=null && shipment.data!!.isNotEmpty()){
            shipment_detail_id.text = "${shipment.data!![0]?.shipmentDetails?.get(0)?.shipmentId?:""}"
            shipment_detail_fare.text = "${getString(R.string.kuwait_dinar)} ${formatCurrency(shipment.data!![0]?.shipmentDetails?.get(0)?.fare)}"+
                    getTotalFare(shipment.data!![0]?.shipmentDetails?.get(0)?.master_flag?:throw NullPointerException(),
                        shipment.data!![0]?.shipmentDetails?.get(0)?.payable_flag?:throw NullPointerException(),
                        shipment.data!![0]?.shipmentDetails?.get(0)?.total_shipment_fare?:throw NullPointerException())
            shipment_detail_item.text = "${shipment.data!![0]?.itemDetails?.get(0)?.name}"
            shipment_detail_value.text = "${getString(R.string.kuwait_dinar)} ${formatCurrency(shipment.data!![0]?.itemDetails?.get(0)?.value)}"

            // The instructions row is hidden when the text is null or empty.
            if (TextUtils.isEmpty(shipment.data!![0]?.itemDetails?.get(0)?.instruction)){
                shipment_detail_instructions_layout.visibility = View.GONE
            }else{
                shipment_detail_instructions.text = shipment.data!![0]?.itemDetails?.get(0)?.instruction
                shipment_detail_instructions_layout.visibility = View.VISIBLE
            }


            shipment_detail_name.text = shipment.data!![0]?.shipmentDetails?.get(0)?.receiverName
            shipment_detail_contact.text = shipment.data!![0]?.shipmentDetails?.get(0)?.receiverPhone

            shipment_detail_payment_type.text = shipment.data!![0]?.shipmentDetails?.get(0)?.paymentMethod

            val status = shipment.data!![0]?.shipmentDetails!![0]!!.status
            if (status == ShipmentStatus.CUSTOMER_CANCELLED || status == ShipmentStatus.DRIVER_CANCELLED || status == ShipmentStatus.SYSTEM_CANCELED) {
                textViewBookingStatusTitle.setTextColor(resources.getColor(R.color.colorCancelled))
            } else if (status == ShipmentStatus.SCHEDULED) {
                textViewBookingStatusTitle.setTextColor(resources.getColor(R.color.colorScheduled))
            } else {
                textViewBookingStatusTitle.setTextColor(resources.getColor(R.color.colorStatus))
            }
            var statusName = getStatusNameFromCode(status,this)
            // Splits the cancellation reason on "-" and adds at most two parts, each on its own
            // line. For example, "A-B-C" gives "status\nA\nB". split always returns at least one
            // element, so an empty reason still appends one empty line. A null reason throws at
            // the !!.
            val remarks = shipment.data!![0]?.shipmentDetails!![0]!!.cancellation_reason!!.split("-")
            if(remarks.isNotEmpty()){
                statusName="$statusName\n${remarks[0]}"
                if(remarks.size>1 && remarks[1].isNotEmpty() ){
                    statusName="$statusName\n${remarks[1]}"
                }
            }
            textViewBookingStatusTitle.text = statusName


            // Unlike the parcel version, this check ignores the status, so any multi-shipment
            // shows its label.
            if (isMultiShipment(shipment.data!![0]?.shipmentDetails!![0]!!.master_flag?:throw NullPointerException(),shipment.data!![0]?.shipmentDetails!![0]!!.payable_flag?:throw NullPointerException())
            ){
                bookingType.text = if (UserPreferences().selectedLanguage == "en")shipment.data!![0]?.shipmentDetails!![0]!!.shipment_label else shipment.data!![0]?.shipmentDetails!![0]!!.shipment_label_ar
                bookingType.visibility = View.VISIBLE
            }else{
                bookingType.visibility = View.GONE
            }



            // Only the first image is loaded, cropped to 100×100. A tap passes the whole list to
            // ImageSliderActivity.
            if (shipment.data!![0]?.itemImages!=null && shipment.data!![0]?.itemImages!!.isNotEmpty()){
                getPicassoInstance(this)
                    .load(shipment.data!![0]?.itemImages!![0])
                    .centerCrop()
                    .resize(100, 100)
                    .into(shipment_detail_thumbnail)
            }

            shipment_detail_thumbnail.setOnClickListener {
                if (shipment.data!![0]?.itemImages!=null && shipment.data!![0]?.itemImages!!.isNotEmpty()){
                    var mIntent= Intent(this, ImageSliderActivity::class.java)
                    mIntent.putExtra("array", shipment.data!![0]?.itemImages!!)
                    startActivity(mIntent)
                }
            }

            // A null driver list throws. An empty list hides the whole driver section.
            if (shipment.data!![0]!!.driverDetails!!.isNotEmpty()) {
                shipment_detail_driver_name.text =
                    shipment.data!![0]?.driverDetails!![0]?.name ?: ""
                shipment_detail_driver_name_call.setOnClickListener {
                    if (shipment.data!![0]?.driverDetails!![0]?.mobile != null) {
                        // The number is built as "+" followed by countryCode and mobile, and a
                        // null countryCode becomes the text "null". ACTION_DIAL opens the dialer
                        // with the number filled in but does not place the call.
                        val u = Uri.fromParts(
                            "tel",
                            "+" + shipment.data!![0]?.driverDetails!![0]?.countryCode + shipment.data!![0]?.driverDetails!![0]?.mobile,
                            null
                        )
                        val intent = Intent(Intent.ACTION_DIAL, u)
                        startActivity(intent)
                    }

                }
                // The rating row appears only when the driver's rating is 0, the screen was not
                // opened with a scheduled parcel and the stored type is not SCHEDULED.
                if (shipment.data!![0]?.driverDetails!![0]?.rating==0 && mScheduldedShipmentData==null){
                    if (mShipmentType!! != BundleValues.Shipment.Type.SCHEDULED){
                        shipment_detail_driver_rate_layout.visibility = View.VISIBLE
                        shipment_detail_driver_rate_layout.setOnClickListener {
                            showDriverRatingDialog(shipment,shipment.data!![0]?.driverDetails!![0]?:throw NullPointerException())
                        }
                    }else{
                        shipment_detail_driver_rate_layout.visibility = View.GONE
                    }
                }else{
                    shipment_detail_driver_rate_layout.visibility = View.GONE
                }
            } else {
                booking_detail_driver_layout.visibility = View.GONE
            }

            // The vehicle name and icon arrive in a lookup callback. The Arabic name is used only
            // when the language is "ar". On failure the fields stay as they are.
            WagonPropertiesHelper.getModelFromID(shipment.data!![0]?.shipmentDetails?.get(0)?.modelId?:throw NullPointerException(),
                object:WagonPropertiesHelper.WagonLookupListener{
                    override fun onSuccess(mWagonItemList: WagonItem?) {
                        if (UserPreferences().selectedLanguage == "ar"){
                            shipment_detail_vehicle_type.text = mWagonItemList?.wagonNameAr?:""
                        }else{
                            shipment_detail_vehicle_type.text = mWagonItemList?.wagonName?:""
                        }
                        getPicassoInstance(this@BookingDetailActivity)
                            .load(mWagonItemList?.wagonImageSelected)
                            .into(shipment_detail_vehicle_type_iv)
                    }
                    override fun onFailed() {

                    }
                })
            // The addresses are parsed as HTML in legacy mode, so markup in the server text is
            // rendered rather than shown as tags.
            shipment_detail_pickup_address.text =
                HtmlCompat.fromHtml(shipment.data!![0]?.shipmentDetails?.get(0)?.pickupAddress?:throw NullPointerException(), FROM_HTML_MODE_LEGACY)
            shipment_detail_delivery_address.text =
                HtmlCompat.fromHtml(shipment.data!![0]?.shipmentDetails?.get(0)?.dropAddress?:throw NullPointerException(), FROM_HTML_MODE_LEGACY)

            // Runs only for the scheduled-parcel launch. An expired slot replaces the status color
            // and text set above.
            if (mScheduldedShipmentData != null){
                if(isShipmentExpired(mScheduldedShipmentData?.scheduledDate, mScheduldedShipmentData?.scheduledTime)){
                    textViewBookingStatusTitle.setTextColor(resources.getColor(R.color.colorCancelled))
                    textViewBookingStatusTitle.text = getString(R.string.expired)
                }

                if (shipment.data!![0]?.shipmentDetails?.get(0)?.scheduleDate!=null && shipment.data!![0]?.shipmentDetails?.get(0)?.scheduleDate?.isNotEmpty() == true){
                    shipment_detail_schedule_date_layout.visibility = View.VISIBLE
                    shipment_detail_schedule_date.text = shipment.data!![0]?.shipmentDetails?.get(0)?.scheduleDate
                }
                // The payment row shows when paymentStatus is null or not 2 and payable_flag is
                // true. Otherwise it is hidden.
                if (shipment.data!![0]?.shipmentDetails?.get(0)?.paymentStatus==null || shipment.data!![0]?.shipmentDetails?.get(0)?.paymentStatus != 2){
                    if (shipment.data!![0]?.shipmentDetails?.get(0)?.payable_flag == true) {
                        paymentScheduleCL.visibility = View.VISIBLE
                        paymentScheduleCL.setOnClickListener(FareClickListener(this, shipment))
                    } else {
                        paymentScheduleCL.visibility = View.GONE
                    }
                }else{
                    paymentScheduleCL.visibility = View.GONE
                }
            }

            // Redraws the map and id from the fetched detail, replacing the parcel summary. A null
            // polyline throws.
            val mShipmentDetailsObject = shipment.data!![0]!!.shipmentDetails!![0]!!
            getPicassoInstance(this)
                .load(generateRouteImageUrl(mShipmentDetailsObject.polyline?:throw NullPointerException(),
                    this,
                    "${mShipmentDetailsObject.pickupLatitude},${mShipmentDetailsObject.pickupLongitude}",
                    "${mShipmentDetailsObject.dropLatitude},${mShipmentDetailsObject.dropLongitude}")).placeholder(R.drawable.dummy_maps)
                .into(mapIV)
            shipment_detail_id.text = "${mShipmentDetailsObject.shipmentId}"

            // For id launches of scheduled type, cancel and reschedule appear when the status is
            // SCHEDULED. The listeners replace any set earlier, and reschedule here uses
            // REQUEST_DATETIME3. The status text set here overwrites the text with cancellation
            // remarks built above.
            if (mShipmentType!=null && mShipmentType==BundleValues.Shipment.Type.SCHEDULED){
                if(mShipmentDetailsObject.status!=null && mShipmentDetailsObject.status==ShipmentStatus.SCHEDULED) {
                    textViewBookingCancel.visibility = View.VISIBLE
                    rescheduleCL.visibility=View.VISIBLE
                }
               textViewBookingCancel.setOnClickListener {
                   cancelScheduledShipment("${mShipmentDetailsObject.shipmentId}")
               }
                rescheduleCL.setOnClickListener {
                    rescheduleShipmentAgain(mShipmentDetailsObject.shipmentId)
                }

               textViewBookingStatusTitle.text = getStatusNameFromCode(mShipmentDetailsObject.status,this)

           }

            // The item size name comes from a lookup keyed by package type and vehicle model, with
            // the language choice made as for the vehicle name.
            WagonPropertiesHelper.getItemSizeFromID(shipment.data!![0]!!.itemDetails!![0]!!.packageTypeId?:throw NullPointerException(),
                mShipmentDetailsObject.modelId?:throw NullPointerException(),
                object : WagonPropertiesHelper.WagonItemSizeLookupListener {
                    override fun onSuccess(mWagonItemList: WagonItemSize?) {
                        if (UserPreferences().selectedLanguage=="ar"){
                            shipment_detail_item_size_tv.text = mWagonItemList?.itemNameAr
                        }else{
                            shipment_detail_item_size_tv.text = mWagonItemList?.itemName
                        }
                    }

                    override fun onFailed() {

                    }

                })
            // packageProperty holds comma-separated ids. The row is hidden when it is empty, so
            // the adapter never receives an empty string.
            if (TextUtils.isEmpty(shipment.data!![0]!!.itemDetails!![0]!!.packageProperty)) {
                shipment_detail_item_property_layout.visibility = View.GONE
            } else {
                shipment_detail_item_property_layout.visibility = View.VISIBLE
                shipment_detail_item_property_rv.adapter = ShipmentPropertiesAdapter(this,
                    shipment.data!![0]!!.itemDetails!![0]!!.packageProperty?: throw NullPointerException(),
                    mShipmentDetailsObject.modelId?: throw NullPointerException()
                )
            }
            // Model id 4 hides both the value and item-count rows; any other or null model shows
            // them.
            if (shipment.data!![0]!!.shipmentDetails!![0]!!.modelId != null  && shipment.data!![0]!!.shipmentDetails!![0]!!.modelId==4 ){
                item_details_value_count_layout.visibility = View.GONE
                shipment_detail_item_count_layout.visibility = View.GONE
            }else{
                item_details_value_count_layout.visibility = View.VISIBLE
                shipment_detail_item_count_layout.visibility = View.VISIBLE
            }

            shipment_detail_item_count.text = "${shipment.data!![0]!!.shipmentDetails!![0]!!.itemCount}"
            // Pick n pay
            try {
                if(shipment.data!![0]!!.shipmentDetails!![0]!!.pickPay!=null && shipment.data!![0]!!.shipmentDetails!![0]!!.pickPay==1){
                    pick_and_pay_layout.visibility = View.VISIBLE
                    pick_and_pay_tv.text = getString(R.string.kuwait_dinar)+" "+ formatCurrency((shipment.data!![0]!!.shipmentDetails!![0]!!.pickPayAmount?:throw NullPointerException())
                            + (shipment.data!![0]!!.shipmentDetails!![0]!!.pickPayCharge?:throw NullPointerException()))
                } else {
                    pick_and_pay_layout.visibility = View.GONE
                }

            } catch (e: Exception) {
            }

        }
    }
    /**
     * Uses REQUEST_DATETIME3, which onActivityResult sends to the reschedule call without the !!
     * checks of REQUEST_DATETIME.
     */
    private fun rescheduleShipmentAgain(shipmentId: Long?) {
        val mIntent = Intent(this, DateTimeSelectionActivity::class.java)
        mIntent.putExtra("shipment_id", shipmentId)
        startActivityForResult(mIntent, RequestCode.REQUEST_DATETIME3)
    }

    /**
     * Opens the payment box for the first shipment detail. A null shipment does nothing; a null
     * data list or first entry throws.
     */
    private inner class PaymentClickListener(private val activity: BookingDetailActivity?,private val shipment: ShipmentDetailsResponse?) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (shipment!=null) {
                activity?.showPaymentBox(shipment.data!![0]!!.shipmentDetails!![0]!!)
            }
        }
    }

    /**
     * Builds the payment dialog with its callbacks and shows it. Choosing "Wallet" pays through
     * the server, while any other method opens PaymentGatewayActivity with the id and fare and
     * waits for REQUEST_PAYMENT. Closing without payment does nothing.
     */
    fun showPaymentBox(shipmentData: ShipmentDetailsResponse.Data.ShipmentDetail) {

        mScheduledShipmentPaymentDialogFragment = ScheduledShipmentPaymentDialogFragment.getInstance(
            shipmentData,
            object : ScheduledShipmentPaymentDialogFragment.ShipmentPaymentDialogListener {
                override fun cancelShipment() {
                    cancelScheduledShipment("${shipmentData.shipmentId}")
                }

                override fun proceedWithPayment(mPaymentMethod: String) {
                    if (mPaymentMethod == "Wallet") {
                        iniPaymentWithWallet(shipmentData.shipmentId?:throw NullPointerException())
                    } else {
                        Log.d("proceedWithPayment","....booking detail")
                        val intent = Intent(this@BookingDetailActivity, PaymentGatewayActivity::class.java)
                        intent.putExtra("payment_shipment", shipmentData.shipmentId)
                        intent.putExtra("payment_shipment_total", shipmentData.fare)
                        startActivityForResult(intent, RequestCode.REQUEST_PAYMENT)
                    }
                }

                override fun closeWithoutPayment() {

                }
            })
        mScheduledShipmentPaymentDialogFragment?.isCancelable = true

        showPaymentAgain()
    }

    /**
     * Shows the stored payment dialog again so the user can retry. It does nothing while no dialog
     * has been created.
     */
    private fun showPaymentAgain() {
        mScheduledShipmentPaymentDialogFragment?.show(
            supportFragmentManager,
            "mScheduledShipmentPaymentDialogFragment"
        )
    }

    /**
     * Asks for confirmation with an optional reason field. The given listener receives the entered
     * text.
     */
    private fun cancelScheduledShipment(mShipmentID: String) {
        val dialog = CustomDialog()
        dialog.showAlertPopupInputDoubleButton(
            getString(R.string.cancel_schedule),
            getString(R.string.cancel_schedule_body),
            getString(R.string.ok), getString(R.string.cancel), false,
            CancelShipmentDialogListener(this, mShipmentID),
            this, getString(R.string.cancel_reason_optional), 1
        )
    }

    /**
     * On confirm, posts the cancel with the entered reason; a null reason is sent as "null". On
     * success it refreshes through initBookingDetail, whose id comes from toLong, which throws on
     * non-numeric text. On any failure, it shows the payment dialog again.
     */
    private inner class CancelShipmentListener(private val activity: BookingDetailActivity?, val mShipmentID: String?) :
        MyDialogueInputDoubleButton {

        /**
         * Declining does nothing further.
         */
        override fun onNegativeClick() {
            if (activity == null) return
        }

        override fun onPositiveClick(editText: String?) {
            if (activity == null) return
            activity.showProgressDialog("")
            WagonServicesHelper().wagonServices.cancelShipment(
                "${UserPreferences().userID}",
                "$mShipmentID",
                "$editText"
                ).enqueue(object : Callback<CancelShipmentResponse> {
                override fun onFailure(call: Call<CancelShipmentResponse>, t: Throwable) {
                    activity.destroyDialog()
                    activity.showPaymentAgain()
                }
                override fun onResponse(call: Call<CancelShipmentResponse>, response: Response<CancelShipmentResponse>?) {
                    activity.destroyDialog()
                    val mResponse = response?.body()
                    if (response != null && mResponse != null && mResponse.status == 1) {
                        Toast.makeText(activity, R.string.shipment_cancelled_successfully, Toast.LENGTH_SHORT).show()
                        activity.initBookingDetail(mShipmentID?.toLong()?: throw NullPointerException())
                    } else {
                        // The server message is shown as-is, and the text "null" appears when the
                        // body or its message is missing.
                        Toast.makeText(activity, mResponse?.message.toString(), Toast.LENGTH_SHORT).show()
                        activity.showPaymentAgain()
                    }
                }
            })
        }
    }


    /**
     * Dismisses the payment dialog first, so only the progress dialog is on screen while the call
     * runs. Status 1 refreshes the screen. Any other status, a missing body or a network failure
     * shows the payment dialog again.
     */
    private fun iniPaymentWithWallet(mShipmentID: Long) {
        mScheduledShipmentPaymentDialogFragment?.dismiss()
        showProgressDialog("")
        WagonServicesHelper().wagonServices.initShipmentPaymentUsingWallet("$mShipmentID", "${UserPreferences().userID}")
            .enqueue(object : Callback<InitPaymentResponse> {
                override fun onFailure(call: Call<InitPaymentResponse>, t: Throwable) {
                    destroyDialog()
                    showPaymentAgain()
                }

                override fun onResponse(call: Call<InitPaymentResponse>, response: Response<InitPaymentResponse>?) {
                    destroyDialog()
                    if (response!=null) {
                        if ((response.body()?.status ?: 0) == 1) {
                            Toast.makeText(this@BookingDetailActivity, R.string.payment_successful, Toast.LENGTH_SHORT).show()
                            this@BookingDetailActivity.initBookingDetail(mShipmentID)
                        } else {
                            Toast.makeText(this@BookingDetailActivity, response.body()?.message.toString(), Toast.LENGTH_SHORT).show()
                            showPaymentAgain()
                        }
                    }else{
                        showPaymentAgain()
                    }
                }
            })
    }

    /**
     * A null shipment shows nothing. Otherwise the dialog is stored in mShipmentRatingDialog and
     * shown.
     */
    private fun showDriverRatingDialog(shipment: ShipmentDetailsResponse?,mDriver: ShipmentDetailsResponse.Data.DriverDetail){
        if(shipment!=null){
            mShipmentRatingDialog =
                ShipmentRatingDialog.getInstance(
                    shipment,
                    DriverRatingListener(
                        this@BookingDetailActivity,
                        mDriver, shipment
                    )
                )
            mShipmentRatingDialog?.show(supportFragmentManager, "ShipmentRatingDialog")
        }
    }

    /**
     * The title goes into the layout's own TextView, and the toolbar title is cleared so it does
     * not appear twice.
     */
    private fun initActionBar(mTextResource:Int){
        setSupportActionBar(appBar)
        titleTV.text = getString(mTextResource)
        supportActionBar?.title =""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }
    /**
     * Treats a slot as expired once the current time reaches it. For example, "02:30 PM" is turned
     * into "14:30" and gives hour 14, minute 30. The date is read as three dash-separated numbers:
     * year, month and day. Month 3 is stored as 2 because Calendar months start at 0. Missing
     * input or any parse or index error returns false, so the slot counts as not expired.
     */
    private fun isShipmentExpired(scheduledDate: String?,scheduledTime:String?): Boolean {
        if (scheduledDate==null || scheduledDate=="" || scheduledTime==null || scheduledTime==""){
            return false
        }else{
            try {
                val inputPattern = "hh:mm aa"
                val outputPattern = "HH:mm"
                val inputFormat = SimpleDateFormat(inputPattern, Locale.US)
                val outputFormat = SimpleDateFormat(outputPattern, Locale.US)
                val date = inputFormat.parse(scheduledTime)
                val str = outputFormat.format(date)
                val time: List<String> = str.split(":")
                val dateStr: List<String> = scheduledDate.split("-")
                val serverDateCal = DateTimeManagement().serverCalender
                val mCurrentDateCal = DateTimeManagement().serverCalender
                serverDateCal.set(dateStr[0].toInt(), dateStr[1].toInt() - 1, dateStr[2].toInt())
                serverDateCal.set(Calendar.HOUR_OF_DAY, time[0].toInt())
                serverDateCal.set(Calendar.MINUTE, time[1].toInt())
                // A difference of zero or more means now is at or after the slot.
                return if (mCurrentDateCal.timeInMillis - serverDateCal.timeInMillis >= 0) {
                    true
                } else false

            }catch (e:Exception){
                return false
            }
        }
    }


    /**
     * Shows one row per comma-separated property id; for example, "3,7" gives two rows. Each row
     * is filled by an asynchronous lookup for the id and the model.
     */
    class ShipmentPropertiesAdapter(var activity: WagonActivity, var packageProperty: String, var mModelID: Int)
    : RecyclerView.Adapter<ShipmentPropertiesAdapter.ShipmentPropertiesViewHolder>() {
        var mPackageList: List<String> = packageProperty.split(",")

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShipmentPropertiesViewHolder {
            return ShipmentPropertiesViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_item_properties, parent, false))
        }

        override fun getItemCount(): Int {
            return mPackageList.size
        }
        override fun onBindViewHolder(holder: ShipmentPropertiesViewHolder, position: Int) {
            try {
                // A non-numeric id makes toInt throw. The error is caught, and that row stays
                // unfilled.
                WagonPropertiesHelper.getItemPackageProperty(mPackageList[position]
                    .toInt(),
                    mModelID,
                    ShipmentPropertyLookupListener(holder))
            }catch (e:Exception){

            }
        }
        class ShipmentPropertiesViewHolder(var mRootView: View) :RecyclerView.ViewHolder(mRootView)
    }

    /**
     * REQUEST_PAYMENT succeeds only with RESULT_OK, a "payment_result" parcel and result
     * "CAPTURED". Only then is the payment dialog closed and the detail fetched again. Every other
     * outcome, including backing out, shows the failure toast. The date-picker codes act only on
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RequestCode.REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val paymentQuery = data.getParcelableExtra<PaymentQueryResponse>("payment_result")

                    if (paymentQuery != null) {
                        if (paymentQuery.result == "CAPTURED") {
                            Toast.makeText(this, R.string.payment_successful, Toast.LENGTH_SHORT)
                                .show()
                            mScheduledShipmentPaymentDialogFragment?.dismiss()
                            initBookingDetail(mShipmentID)
                        } else {
                            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show()
            }
        } else if(requestCode== RequestCode.REQUEST_DATETIME && resultCode== RESULT_OK){
            showProgressDialog("")
            val shipmentId = data?.getLongExtra(
                "shipment_id",
                0)
            val scheduledDate = data?.getStringExtra(
                "shipment_schedule_date")
            val scheduledTime = data?.getStringExtra(
                "shipment_schedule_time")

            WagonServicesHelper().wagonServices.rescheduleShipment(
                "${UserPreferences().userID}",
                "$shipmentId",
                scheduledDate!!,
                scheduledTime!!).enqueue(object : Callback<RescheduleResponse> {
                override fun onFailure(call: Call<RescheduleResponse>, t: Throwable) {
                    destroyDialog()
                }
                override fun onResponse(call: Call<RescheduleResponse>, response: Response<RescheduleResponse>?) {
                    destroyDialog()
                    val mResponse = response?.body()
                    if (mResponse != null && mResponse.status == 1) {
                        ShowAlertPopup(getString(R.string.rescheduked_successfully),false)
                    } else {
                        Toast.makeText(this@BookingDetailActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }else if(requestCode== RequestCode.REQUEST_DATETIME2 && resultCode== RESULT_OK){
            showProgressDialog("")
            val shipmentId = data?.getLongExtra(
                "shipment_id",
                0)
            val scheduledDate = data?.getStringExtra(
                "shipment_schedule_date")
            val scheduledTime = data?.getStringExtra(
                "shipment_schedule_time")

            WagonServicesHelper().wagonServices.reorderShipment("${UserPreferences().userID}", "$shipmentId", "$scheduledDate", "$scheduledTime", "1-3.25").enqueue(object : Callback<MoveShipmentToScheduleResponse> {
                override fun onFailure(
                    call: Call<MoveShipmentToScheduleResponse>,
                    t: Throwable
                ) {
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<MoveShipmentToScheduleResponse>,
                    response: Response<MoveShipmentToScheduleResponse>?
                ) {
                    destroyDialog()
                    val mResponse = response?.body()
                    if (mResponse != null && mResponse.status == 1) {
                        ShowAlertPopup(getString(R.string.shipment_scheduled))
                    } else {
                        Toast.makeText(this@BookingDetailActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }else if(requestCode== RequestCode.REQUEST_DATETIME3 && resultCode== RESULT_OK){
            showProgressDialog("")
            val shipmentId = data?.getLongExtra(
                "shipment_id",
                0)
            val scheduledDate = data?.getStringExtra(
                "shipment_schedule_date")
            val scheduledTime = data?.getStringExtra(
                "shipment_schedule_time")

            WagonServicesHelper().wagonServices.rescheduleShipment(
                "${UserPreferences().userID}",
                "$shipmentId",
                "$scheduledDate",
                "$scheduledTime").enqueue(object : Callback<RescheduleResponse> {
                override fun onFailure(call: Call<RescheduleResponse>, t: Throwable) {
                    destroyDialog()
                }
                override fun onResponse(call: Call<RescheduleResponse>, response: Response<RescheduleResponse>?) {
                    destroyDialog()
                    val mResponse = response?.body()
                    if (mResponse != null && mResponse.status == 1) {
                        ShowAlertPopup(getString(R.string.rescheduked_successfully),false)
                    } else {
                        Toast.makeText(this@BookingDetailActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }





}

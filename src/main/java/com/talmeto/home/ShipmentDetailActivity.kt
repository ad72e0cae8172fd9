/*
 * Shows the details of one shipment passed in through the launching intent, fills each field of
 * the detail layout from it, and lets a signed-in customer cancel or share it. onCreate sets the
 * layout and toolbar, then initData reads the guest-mode flag and the shipment extra and hands the
 * shipment to setDataToUi, which also calls checkShipmentStatus and enableOrDisableCancelButton.
 * mShipment is kept for the share menu action, while mIsGuestMode decides whether the menu is
 * inflated and whether the cancel and edit controls are hidden. Cancelling needs a confirmation
 * dialog and then a network call, and only a success status closes the screen. Package properties
 * arrive as a comma-separated id string that the nested adapter renders, one lookup per row.
 */
package com.talmeto.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonClearButton
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.models.response.CancelShipmentResponse
import com.talmeto.models.response.Shipment
import com.talmeto.utils.BranchGenerator
import com.talmeto.utils.ImageSliderActivity
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonItemProperty
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Within this class, the screen is filled only once from the intent and is not refreshed while it
 * stays open.
 */
class ShipmentDetailActivity : WagonActivity() {

    private var mFavouriteID: Int = 0
    /**
     * False by default, so a missing extra gives the full signed-in view with the menu and the
     * cancel controls.
     */
    private var mIsGuestMode = false
    /**
     * Kept so the share action can reach the shipment after setup; it stays null when the intent
     * has no "data" extra, and then nothing is displayed and share does nothing.
     */
    private var mShipment: Shipment? = null

    /**
     * The layout must be set before initToolbar and initData, because both look up views by id in
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_detail)
        initToolbar()
        initData()
    }

    private fun initData() {
        if (intent.hasExtra("shipment_tracking_guest_mode"))
            // extras is non-null here because hasExtra has just returned true.
            mIsGuestMode = intent.extras!!.getBoolean("shipment_tracking_guest_mode")

        if (intent.hasExtra("data")) {
            // Without a "data" extra the layout keeps its default contents.
            mShipment = intent.getParcelableExtra("data")
            setDataToUi(mShipment)
        }
    }

    /**
     * The menu depends on mIsGuestMode as read in initData, so guest users get no share item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!mIsGuestMode)
            menuInflater.inflate(R.menu.shipment_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("SetTextI18n")
    private fun setDataToUi(shipment: Shipment?) {
        if (shipment != null) {
            findViewById<WagonTextView>(R.id.shipment_detail_id).apply {
                text = shipment.shipment_id.toString()
            }
            findViewById<WagonTextView>(R.id.shipment_detail_fare).apply {
                // The fare reads as the currency resource string, a space, then
                // Utilities.formatCurrency of total; the declared value below uses the same
                // pattern.
                text = """${getString(R.string.kuwait_dinar)} ${
                    Utilities.formatCurrency(shipment.total)
                }"""
            }
            findViewById<WagonTextView>(R.id.shipment_detail_item).apply {
                text = shipment.shipment_package_name.toString()
            }
            findViewById<WagonTextView>(R.id.shipment_detail_value).apply {
                text = """${getString(R.string.kuwait_dinar)} ${
                    Utilities.formatCurrency(
                        shipment.shipment_package_value
                    )
                }"""
            }
            findViewById<WagonTextView>(R.id.shipment_detail_instructions).apply {
                text = shipment.shipment_package_instruction
            }

            findViewById<WagonTextView>(R.id.shipment_detail_name).apply {
                text = shipment.receiver_name
            }
            findViewById<WagonTextView>(R.id.shipment_detail_contact).apply {
                text = shipment.receiver_phone
            }

            // Only the first image is used as the thumbnail, center-cropped to 100 by 100.
            shipment.images?.let {
                if (it.isNotEmpty()) {
                    PicassoCache.getPicassoInstance(this)
                        .load(it[0]).centerCrop().resize(100, 100)
                        .into(findViewById<ImageView>(R.id.shipment_detail_thumbnail))
                }
            }

            // The listener is always installed but does nothing when images is null or empty;
            // otherwise the whole list goes to the slider under the "array" key.
            findViewById<ImageView>(R.id.shipment_detail_thumbnail).setOnClickListener {
                shipment.images?.let {
                    if (it.isNotEmpty()) {
                        val intent = Intent(
                            this@ShipmentDetailActivity,
                            ImageSliderActivity::class.java
                        )
                        intent.putExtra("array", it as Serializable)
                        startActivity(intent)
                    }
                }
            }

            // The driver name is written only when non-empty, so otherwise the layout's own text
            // stays.
            shipment.driver_name?.let {
                if (it.isNotEmpty()) {
                    findViewById<WagonTextView>(R.id.shipment_detail_driver_name).apply {
                        text = shipment.driver_name
                    }
                }
            }

            // The dialed number is "+" followed by the code and the number, e.g. code 1 and number
            // 5550100 give "+15550100"; ACTION_DIAL only opens the dialer and does not place the
            // call.
            findViewById<LinearLayout>(R.id.shipment_detail_driver_name_call).setOnClickListener {
                shipment.driver_number?.let {
                    if (it.isNotEmpty()) {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.fromParts(
                                "tel",
                                "+" + shipment.driver_number_code + shipment.driver_number,
                                null
                            )
                        )
                        startActivity(intent)
                    }
                }
            }

            // The vehicle name and image come from a lookup by model_id; onFailed does nothing, so
            // the vehicle fields keep their layout defaults.
            WagonPropertiesHelper.getModelFromID(shipment.model_id, object :
                WagonPropertiesHelper.WagonLookupListener {
                override fun onSuccess(mWagonItemList: WagonItem?) {

                    // Only the exact value "ar" picks the Arabic name; any other language setting
                    // shows the default name.
                    if (UserPreferences().selectedLanguage == "ar") {
                        findViewById<WagonTextView>(R.id.shipment_detail_vehicle_type).apply {
                            text = mWagonItemList?.wagonNameAr ?: ""
                        }

                    } else {
                        findViewById<WagonTextView>(R.id.shipment_detail_vehicle_type).apply {
                            text = mWagonItemList?.wagonName ?: ""
                        }
                    }

                    PicassoCache.getPicassoInstance(this@ShipmentDetailActivity)
                        .load(mWagonItemList?.wagonImageSelected)
                        .into(findViewById<ImageView>(R.id.shipment_detail_vehicle_type_iv))
                }

                override fun onFailed() {

                }
            })

            // Addresses are parsed as HTML; a null address sets the text to null and so clears the
            // field.
            findViewById<WagonTextView>(R.id.shipment_detail_pickup_address).apply {
                text = shipment.pickup_address?.let { it1 ->
                    HtmlCompat.fromHtml(
                        it1,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
            }
            findViewById<WagonTextView>(R.id.shipment_detail_delivery_address).apply {
                text = shipment.drop_address?.let { it1 ->
                    HtmlCompat.fromHtml(
                        it1,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
            }

            // The payment method is shown only when payment_status is 2; any other value blanks
            // the field.
            if (shipment.payment_status == 2) {
                findViewById<WagonTextView>(R.id.shipment_detail_payment_type).apply {
                    text = shipment.payment_method
                }
            } else {
                findViewById<WagonTextView>(R.id.shipment_detail_payment_type).apply {
                    text = ""
                }
            }

            // These two run before the guest-mode block further down, which hides the cancel
            // button again; moving that block earlier would let enableOrDisableCancelButton show
            // the button to guests.
            checkShipmentStatus(shipment)
            enableOrDisableCancelButton(shipment)

            // For model_id 4 the item count and item value rows are hidden; for any other model
            // both are shown and the count is filled in.
            if (shipment.model_id == 4) {
                findViewById<ConstraintLayout>(R.id.shipment_detail_item_count_layout).apply {
                    visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.shipment_detail_item_value_layout).apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.shipment_detail_item_count_layout).apply {
                    visibility = View.VISIBLE
                }
                findViewById<WagonTextView>(R.id.shipment_detail_item_count).apply {
                    text = shipment.item_count.toString()
                }
                findViewById<LinearLayout>(R.id.shipment_detail_item_value_layout).apply {
                    visibility = View.VISIBLE
                }
            }

            if (mIsGuestMode) {
                findViewById<WagonClearButton>(R.id.shipment_detail_cancel_layout).apply {
                    visibility = View.GONE
                }
                findViewById<ImageView>(R.id.shipment_detail_item_count_edit_iv).apply {
                    visibility = View.GONE
                }
            } else {
                // The item-count edit icon appears only for the three earliest statuses and is
                // hidden for every other status.
                if (shipment.status == ShipmentStatus.REQUESTED || shipment.status == ShipmentStatus.ACCEPTED || shipment.status == ShipmentStatus.ARRIVED)
                    findViewById<ImageView>(R.id.shipment_detail_item_count_edit_iv).apply {
                        visibility = View.VISIBLE
                    }
                else
                    findViewById<ImageView>(R.id.shipment_detail_item_count_edit_iv).apply {
                        visibility = View.GONE
                    }
            }

            // If pick_pay_charge is null while pick_pay_amount is not, the forced unwrap throws
            // and the catch swallows it, leaving the row visible with its previous text.
            try {
                if (shipment.pick_pay == 1) {
                    findViewById<RelativeLayout>(R.id.pick_and_pay_layout).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<WagonTextView>(R.id.pick_and_pay_tv).apply {
                        // The shown amount is amount plus charge, e.g. 5.0 and 0.5 give the
                        // currency string followed by the formatted 5.5.
                        text =
                            getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(
                                shipment.pick_pay_amount?.let { it1 ->
                                    it1 + shipment.pick_pay_charge!!
                                })
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.pick_and_pay_layout).apply {
                        visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
            }

            // TextUtils.isEmpty is true for both null and "", so in the else branch the property
            // id string is non-null for the forced unwrap.
            if (TextUtils.isEmpty(shipment.shipment_package_property_id)) {
                findViewById<LinearLayout>(R.id.shipment_detail_item_property_layout).apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.shipment_detail_item_property_layout).apply {
                    visibility = View.VISIBLE
                }
                findViewById<RecyclerView>(R.id.shipment_detail_item_property_rv).apply {
                    adapter = ShipmentPropertiesAdapter(
                        this@ShipmentDetailActivity,
                        shipment.shipment_package_property_id!!,
                        shipment.model_id
                    )
                }
            }
        }
    }

    /**
     * The button shows only while status is at or below ARRIVED and payable_flag is set; the <=
     * compares status codes by number, so any code numbered at or below ARRIVED counts.
     */
    private fun enableOrDisableCancelButton(shipmentData: Shipment) {
        if (shipmentData.status <= ShipmentStatus.ARRIVED && shipmentData.payable_flag) {
            findViewById<WagonClearButton>(R.id.shipment_detail_cancel_layout).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<WagonClearButton>(R.id.shipment_detail_cancel_layout).apply {
                visibility = View.GONE
            }
        }

        // The click re-checks the same condition against the shipment captured at setup and shows
        // a toast instead of cancelling when it fails.
        findViewById<WagonClearButton>(R.id.shipment_detail_cancel_layout).setOnClickListener {
            if (shipmentData.status <= ShipmentStatus.ARRIVED && shipmentData.payable_flag)
                cancelShipment(shipmentData)
            else
                Toast.makeText(this, "Cancellation not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows a yes/no dialog; only "yes" shows a progress dialog and sends the shipment, customer
     * and driver ids to the cancel service as strings.
     */
    private fun cancelShipment(mShipmentData: Shipment) {
        val dialog = CustomDialog()
        dialog.showAlertPopupDoubleButton(
            getString(R.string.cancel_shipment),
            getString(R.string.cancel_shipment_body),
            getString(android.R.string.yes),
            getString(android.R.string.no), false, object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    showProgressDialog("")
                    WagonServicesHelper().wagonServices
                        .cancelShipment(
                            "${mShipmentData.shipment_id}",
                            "${mShipmentData.customer_id}",
                            "${mShipmentData.driver_id}"
                        )
                        .enqueue(object : Callback<CancelShipmentResponse> {
                            override fun onResponse(
                                call: Call<CancelShipmentResponse>,
                                response: Response<CancelShipmentResponse>
                            ) {
                                // The progress dialog is removed before the result is checked, so
                                // it disappears on every response.
                                destroyDialog()
                                if (response != null) {
                                    val status = response.body()?.status
                                    // Anything other than 1, including a missing body where status
                                    // is null, counts as failure; only 1 shows the success toast
                                    // and closes the screen.
                                    if (status != 1) {
                                        Toast.makeText(this@ShipmentDetailActivity,
                                            R.string.failed, Toast.LENGTH_SHORT).show()

                                    } else {
                                        Toast.makeText(this@ShipmentDetailActivity,
                                            R.string.shipment_cancelled, Toast.LENGTH_SHORT).show()
                                        finish()
                                    }
                                }
                            }

                            // A network failure only removes the progress dialog and shows no
                            // message, so the screen stays as it was.
                            override fun onFailure(call: Call<CancelShipmentResponse>, t: Throwable) {
                                    destroyDialog()
                            }
                        })
                }

                override fun onNegativeClick() {

                }

            }, this
        )
    }


    /**
     * Only sets the title text; a status not listed below leaves the title unchanged, and both
     * cancelled kinds map to the same string.
     */
    private fun checkShipmentStatus(shipment: Shipment?) {
        if (shipment != null) {
            when (shipment.status) {
                ShipmentStatus.REQUESTED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.requested)
                    }
                }
                ShipmentStatus.ACCEPTED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.accepted)
                    }
                }
                ShipmentStatus.ARRIVED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.driver_arrived)
                    }
                }
                ShipmentStatus.IN_TRANSIT -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.in_transit)
                    }
                }
                ShipmentStatus.REACHED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.reached)
                    }
                }
                ShipmentStatus.COMPLETE -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.completed)
                    }
                }
                ShipmentStatus.CUSTOMER_CANCELLED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.cancelled)
                    }
                }
                ShipmentStatus.DRIVER_CANCELLED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.cancelled)
                    }
                }
                ShipmentStatus.SCHEDULED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.scheduled)
                    }
                }
                ShipmentStatus.OPEN_REQUEST -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.driver_unavailable)
                    }
                }
                ShipmentStatus.SCHEDULED_CONFIRMED -> {
                    findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).apply {
                        text = getString(R.string.confirmed)
                    }
                }
            }
        }
    }

    /**
     * The action bar title is blanked and the custom titleTV shows the heading instead; the up
     * button uses a close icon.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).apply {
            text = getString(R.string.tracking_details)
        }
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    /**
     * Home calls onBackPressed; share builds a tracking link through BranchGenerator only when a
     * shipment was loaded; both cases still return the super result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.shipment_detail_share -> {
                mShipment?.let { BranchGenerator.generateShareUrlForTracking(it, this) }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns the comma-separated property id string into one row per id and resolves each id
     * against the shipment's model when the row is bound.
     */
    class ShipmentPropertiesAdapter(
        var activity: WagonActivity,
        var packageProperty: String,
        var mModelID: Int
    ) :
        RecyclerView.Adapter<ShipmentPropertiesAdapter.ShipmentPropertiesViewHolder>() {

        var mPackageList: List<String>

        init {
            // Each comma-separated segment becomes one entry, e.g. "3,7" gives ["3", "7"] and
            // "3,,7" gives an empty middle entry.
            mPackageList = packageProperty.split(",").map { it }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ShipmentPropertiesViewHolder {
            val lRootView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_list_item_properties, parent, false)
            return ShipmentPropertiesViewHolder(lRootView)
        }

        override fun getItemCount(): Int {
            return mPackageList.size
        }

        /**
         * parseInt throws for an empty or non-numeric entry such as " 7"; the catch swallows it
         * and that row keeps its inflated default text.
         */
        override fun onBindViewHolder(holder: ShipmentPropertiesViewHolder, position: Int) {
            try {
                WagonPropertiesHelper.getItemPackageProperty(
                    Integer.parseInt(
                        mPackageList[position]
                    ), mModelID, object : WagonPropertiesHelper.WagonItemPropertiesLookupListener {
                        override fun onSuccess(mWagonItemList: WagonItemProperty?) {

                            // The language is read again on each bind, so only the exact value
                            // "ar" selects the Arabic property name.
                            val isArabic = UserPreferences().selectedLanguage == "ar"

                            if (isArabic) {
                                holder.mRootView.findViewById<WagonTextView>(R.id.item_property)
                                    .apply {
                                        text = mWagonItemList?.itemPropertyNameAr
                                    }
                            } else {
                                holder.mRootView.findViewById<WagonTextView>(R.id.item_property)
                                    .apply {
                                        text = mWagonItemList?.itemPropertyName
                                    }
                            }
                        }

                        override fun onFailed() {

                        }
                    })
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * Holds only the root view, and onBindViewHolder looks up the text view in it on each
         * bind.
         */
        class ShipmentPropertiesViewHolder(var mRootView: View) :
            RecyclerView.ViewHolder(mRootView) {
        }
    }
}

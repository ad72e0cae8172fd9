/*
 * Collects the item details of a shipment (size, options, name, value, count, instructions,
 * photos), fetches the fare for the selected model, and writes the results into every leg of a
 * multi-leg shipment request. All shared state lives behind mItemDetailsPagerInteractorListener:
 * the list of per-leg ShipmentRequest objects, the current fare data, and a map from local image
 * path to uploaded URL. When the view is created the fragment requests the fare and, for business
 * users, a next-day delivery offer; mFareDataBackup keeps the server's fare so the next-day toggle
 * and favourite imports can restore it. saveShipmentDetails fills the fare fields of each leg,
 * then initImageUploadTask uploads only new photos, and initOrderCreation copies the form text,
 * image URLs and leg addresses before telling the host the page is done. Legs are indexed 0 until
 * multiShipmentLevel, and leg i runs from stop i to stop i+1 of the shared HomeActivity locations.
 */
package com.talmeto.shipment.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.base.BasePagerFragment
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonButton
import com.talmeto.home.HomeActivity.Companion.mFromLocation
import com.talmeto.home.HomeActivity.Companion.mToLocation1
import com.talmeto.home.HomeActivity.Companion.mToLocation2
import com.talmeto.home.HomeActivity.Companion.mToLocation3
import com.talmeto.home.HomeActivity.Companion.mToLocation4
import com.talmeto.home.HomeActivity.Companion.mToLocation5
import com.talmeto.home.HomeActivity.Companion.multiShipmentLevel
import com.talmeto.home.ItemFavouritesActivity
import com.talmeto.home.ValueImagesAdapter
import com.talmeto.models.Custom.*
import com.talmeto.models.requests.*
import com.talmeto.models.requests.FareModelCalculationRequest
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.models.response.NextDayDeliveryResponse
import com.talmeto.models.response.fareTotal
import com.talmeto.models.response.splitIndexes
import com.talmeto.services.api.ItemFavouritesResponseData
import com.talmeto.services.async.AmazonUploadTask
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.shipment.ItemDetailsPagerInteractorListener
import com.talmeto.shipment.ItemOptionsAdapter
import com.talmeto.shipment.ItemSizeAdapter
import com.talmeto.shipment.commonMultiShipment.CommonCode
import com.talmeto.utils.ImageFetcher
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonItemSize
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives photo callbacks from two sides: ImageFetcher reports a newly picked image through
 * onImageAdded, and ValueImagesAdapter reports a removed one through onRemoved. This keeps the
 * adapter's list and the host's path-to-URL map matching what the user sees.
 */
class ItemsInformationFragment : BasePagerFragment(), ImageFetcher.OnImageAddedCallback,
    ValueImagesAdapter.ImageRemoveListener {

    /**
     * Only the host's path-to-URL map is touched here. A null or empty map, or a path with no
     * entry, leaves everything unchanged. initImageUploadTask later rebuilds the map from the
     * adapter's current list, so an entry left behind would still be dropped at upload time.
     */
    override fun onRemoved(mFilePath: String) {
        if (mItemDetailsPagerInteractorListener.getImageHashMap() != null && !mItemDetailsPagerInteractorListener.getImageHashMap()
                .isEmpty()
        ) {
            if (mItemDetailsPagerInteractorListener.getImageHashMap().containsKey(mFilePath)) {
                mItemDetailsPagerInteractorListener.getImageHashMap().remove(mFilePath)
            }
        }
    }

    /**
     * Copied into each leg's help count by saveShipmentDetails, but only while isExtraHelpSelected
     * is true; otherwise each leg gets a help count of 0.
     */
    private var mCurrentHelpCount = 0
    /**
     * Dialog holding the cash invoice details; saveShipmentDetails dismisses it once the invoice
     * fields have been written into the legs.
     */
    var invoiceFragment: CashPayDetailsDialogFragment? = null
    /**
     * Toggled by the isCashContainer click, with the check icon kept in step. It is cleared when a
     * favourite is imported. While true, saveShipmentDetails marks every leg as a cash shipment
     * and stores the invoice number, amount and date.
     */
    var isCashCheck: Boolean = false
    private var isExtraHelpSelected = false
    /**
     * Set only through the isNextDayContainer click. It is reset by hideNextDayDeliveryBox and by
     * a favourite import, and its value is copied unchanged into every leg.
     */
    private var isNextDayCheck: Boolean = false //for next day delivery
    private var isPickPaySelected = false
    private var mPickValue = 0.0
    /**
     * Last next-day response whose status was 1. It stays null until such a reply arrives, and
     * while it is null, clicks on the next-day box do nothing.
     */
    private var nextDayDeliveryResponse: NextDayDeliveryResponse? = null
    /**
     * The fare exactly as calculateFare received it. Next-day pricing is applied to a copy, so
     * this object remains the point to return to when the option is turned off or a favourite is
     * imported.
     */
    private var mFareDataBackup: FareModelCalculationResponse.FareData? = null

    /**
     * Image Related Members
     */
    lateinit var valueImagesAdapter: ValueImagesAdapter
    /**
     * Shows the camera or gallery picker and handles the results forwarded from onActivityResult,
     * reporting each chosen path back through onImageAdded.
     */
    private val imageFetcher = ImageFetcher()

    /**
     * Item related members
     */
    private lateinit var itemSizeAdapter: ItemSizeAdapter
    private lateinit var itemOptionsAdapter: ItemOptionsAdapter

    /**
     * A null or empty path is ignored and requestCode is not used. The path goes into the
     * adapter's currentImageList, which is the list initImageUploadTask reads when deciding what
     * to upload.
     */
    override fun onImageAdded(path: String, requestCode: Int) {
        if (!TextUtils.isEmpty(path)) {
            valueImagesAdapter.currentImageList.add(path)
            valueImagesAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the root layout and then animates it. Any exception is swallowed; for example,
     * requireView throws IllegalStateException when no view exists yet, so a call made before
     * onCreateView does nothing.
     */
    override fun initRevealAnimation() {
        try {
            Log.d("ItemsInformation", "initRevealAnimation")
            if (requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout).visibility =
                    View.VISIBLE
                startAnimation(
                    activity,
                    requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout)
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The pager calls this when the page becomes visible. The animation is replayed only when the
     * page is shown and the root layout exists; the nullable view? lookup avoids requireView
     * throwing before the view has been created.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && view?.findViewById<ConstraintLayout>(R.id.rootConstraintLayout) != null)
            startAnimation(
                activity,
                requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout)
            )

    }

    /**
     * Both layouts must contain every id looked up in this class, because most lookups below are
     * used without a null check.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Model 4 uses the tow truck layout
        return if (mItemDetailsPagerInteractorListener.getSelectedModelID() == 4)
            inflater.inflate(R.layout.fragment_items_information_tow_truck, container, false)
        else
            inflater.inflate(R.layout.fragment_items_information, container, false)
    }

    /**
     * Single-button alert with an empty title and the platform OK label, used to show text coming
     * from the server, such as the next-day refusal message.
     */
    internal fun showMsgAlert(msg: String) {
        showAlertPopupSingleButton(
            "",
            msg,
            getString(android.R.string.ok),
            false,
            null
        )
    }

    /**
     * Order matters here. initRV must run before initUI, because initUI writes into
     * itemSizeAdapter and itemOptionsAdapter, which are lateinit. initUI in turn creates
     * valueImagesAdapter, which the camera click handler reads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startAnimation(
            activity,
            requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout)
        )
        val itemCountET: WagonEditText = requireView().findViewById<WagonEditText>(R.id.itemCountET)
        // The count field is hidden, yet initOrderCreation still reads it; an empty field fails to
        // parse and the exception is caught there.
        itemCountET.visibility = View.GONE

        requireView().findViewById<WagonButton>(R.id.confirmCL)
            .setOnClickListener(ConfirmClickListener(this))
        initRV()

        // Passing false means the first fare request shows no progress dialog; the host's fare
        // data and mFareDataBackup are filled when the reply arrives.
        calculateFare(mItemDetailsPagerInteractorListener.getSelectedModelID(), false)
        requireView().findViewById<ConstraintLayout>(R.id.cameraIV)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Caps the photos at 10: with 10 already in the list, the toast appears
                    // instead of the picker.
                    if (valueImagesAdapter != null && valueImagesAdapter.currentImageList != null && valueImagesAdapter.currentImageList.size < 10) {
                        getValueImage()
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.maximum_10_images,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        requireView().findViewById<WagonTextView>(R.id.importFromFavoritesTV)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The selected model id travels with the intent under "model_item_favourites";
                    // the chosen item comes back to onActivityResult under the
                    // RESULT_PICK_PACKAGE_FROM_FAVOURITES request code.
                    val intent = Intent(activity, ItemFavouritesActivity::class.java)
                    intent.putExtra(
                        "model_item_favourites",
                        mItemDetailsPagerInteractorListener.getSelectedModelID()
                    )
                    startActivityForResult(
                        intent,
                        ItemDetailsPagedActivity.RESULT_PICK_PACKAGE_FROM_FAVOURITES
                    )
                }
            })

        // The form is seeded from the first leg's request, so the host's list must hold at least
        // one entry; initUI throws if that entry is null.
        initUI(mItemDetailsPagerInteractorListener.getShipmentRequestData()[0])

        // These two handlers change only the look: the chosen tab becomes fully opaque and gets
        // its background, while the other drops to half alpha and loses its background. No field
        // records which tab is chosen.
        requireView().findViewById<View>(R.id.rectPickup).setOnClickListener {
            requireView().findViewById<WagonTextView>(R.id.buyTV).alpha = .5f
            requireView().findViewById<WagonTextView>(R.id.productTV).alpha = 1.0f
            requireView().findViewById<View>(R.id.rectPickup).setBackgroundResource(R.drawable.ic_rectangle_product)
            requireView().findViewById<View>(R.id.rectBuy).background = null
        }
        requireView().findViewById<View>(R.id.rectBuy).setOnClickListener {
            requireView().findViewById<WagonTextView>(R.id.productTV).alpha = .5f
            requireView().findViewById<WagonTextView>(R.id.buyTV).alpha = 1.0f
            requireView().findViewById<View>(R.id.rectBuy).setBackgroundResource(R.drawable.ic_rectangle_buy)
            requireView().findViewById<View>(R.id.rectPickup).background = null
        }

        // The cash option is shown only to business users. The ?.apply skips the change when the
        // layout has no isCashContainer.
        if (UserPreferences().isUserBusiness()){
            requireView().findViewById<ConstraintLayout>(R.id.isCashContainer)?.apply {
                visibility = View.VISIBLE
            }
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.isCashContainer)?.apply {
                visibility = View.GONE
            }
        }

        // Only business users are offered next day delivery; for other users the box keeps
        // whatever visibility the layout gives it.
        if (UserPreferences().isUserBusiness()){
            checkNextDayDelivery()
        }

        requireView().findViewById<ConstraintLayout>(R.id.isCashContainer)?.apply {
            setOnClickListener() {
               // Flips isCashCheck and swaps the check icon to match, so the flag and the icon
               // always change together.
               isCashCheck = if (isCashCheck){
                   requireView().findViewById<ImageView>(R.id.imgCheck).setImageResource(R.drawable.ic_uncheck)
                    false
                }else{
                    requireView().findViewById<ImageView>(R.id.imgCheck).setImageResource(R.drawable.ic_check)
                    true
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.isNextDayContainer)?.apply {
            setOnClickListener() {
                // Clicks are ignored until checkNextDayDelivery has stored a response that carries
                // data.
                if (nextDayDeliveryResponse?.data != null) {
                    // The offer needs at least minOrders legs. For example, with minOrders 2, a
                    // shipment with multiShipmentLevel 3 can be toggled, while one with level 1
                    // shows the server message instead.
                    if (nextDayDeliveryResponse?.data?.minOrders!! <= multiShipmentLevel) {
                        // Unchecking hands mFareDataBackup back to the host, so the server's fare
                        // replaces the next-day override.
                        isNextDayCheck = if (isNextDayCheck) {
                            requireView().findViewById<ImageView>(R.id.imgCheckNextDay)
                                .setImageResource(R.drawable.ic_uncheck)
                            mItemDetailsPagerInteractorListener.setFareData(mFareDataBackup)
                            false
                        } else {
                            requireView().findViewById<ImageView>(R.id.imgCheckNextDay)
                                .setImageResource(R.drawable.ic_check)
                            // The copy starts from mFareDataBackup rather than the current fare
                            // data, so toggling next-day on and off repeatedly never stacks one
                            // override on another. Its fare_data is copied too, so the backup keeps
                            // its own price.
                            val mCopyModifiedFareData = mFareDataBackup?.copy(fareData = mFareDataBackup?.fareData?.copy())
                            var fareString = ""
                            // Writes one fareAmount entry for each entry splitIndexes returns, so
                            // the leg count is kept. For example, if the fare splits into "12.5"
                            // and "8" and fareAmount is 5, fareString becomes "5,5," here.
                            splitIndexes(mCopyModifiedFareData?.fare)?.forEach {
                                fareString += "${nextDayDeliveryResponse?.data?.fareAmount}" + ","
                                mCopyModifiedFareData?.fareData?.apply {
                                    price = nextDayDeliveryResponse?.data?.fareAmount
                                }
                            }
                            // dropLast(1) removes the trailing comma, turning "5,5," into "5,5";
                            // an empty string stays empty.
                            mCopyModifiedFareData?.fare =
                                fareString.dropLast(1)
                            // saveShipmentDetails reads the fare back from the host, so from this
                            // point every leg is priced at the next-day amount.
                            mItemDetailsPagerInteractorListener.setFareData(mCopyModifiedFareData)
                            true
                        }
                    } else {
                        // Shown when the shipment has fewer legs than minOrders; the check box
                        // stays as it was.
                        nextDayDeliveryResponse?.message?.let { showMsgAlert(it) }
                    }
                }

            }
        }

    }

    /**
     * Called only from a status-1 reply in checkNextDayDelivery.
     */
    private fun showNextDayDeliveryBox() {
        requireView().findViewById<ConstraintLayout>(R.id.isNextDayContainer)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Clearing isNextDayCheck here stops an earlier check from being sent after the offer has been
     * withdrawn. The check icon itself is left unchanged.
     */
    private fun hideNextDayDeliveryBox() {
        requireView().findViewById<ConstraintLayout>(R.id.isNextDayContainer)?.apply {
            visibility = View.GONE
        }
        isNextDayCheck = false
    }

    /**
     * Asks the server for a next-day offer for this user and leg count. A status of 1 stores the
     * response and shows the box; any other status, a null body or a network failure hides it. The
     * callbacks call requireView, so they expect the view to still exist when the reply arrives.
     */
    private fun checkNextDayDelivery() {
        WagonServicesHelper().wagonServices
            .getNextDayDeliveryFare(UserPreferences().userID, multiShipmentLevel)
            .enqueue(object : Callback<NextDayDeliveryResponse> {
                override fun onResponse(
                    call: Call<NextDayDeliveryResponse>?,
                    response: Response<NextDayDeliveryResponse>?
                ) {
                    response?.apply {
                        body()?.apply {
                            // Only status 1 counts as an offer; every other value falls through to
                            // hideNextDayDeliveryBox.
                            if (status == 1) {

                                nextDayDeliveryResponse = this
                                showNextDayDeliveryBox()
                            } else
                                hideNextDayDeliveryBox()
                        } ?: hideNextDayDeliveryBox()
                    }

                }

                override fun onFailure(call: Call<NextDayDeliveryResponse>?, t: Throwable?) {
                    hideNextDayDeliveryBox()
                }
            })
    }

    /**
     * Fills the pricing and package fields of every leg from the host's current fare data, which
     * may be the next-day override. The fare and distance strings hold one comma-separated entry
     * per leg, indexed by i. The fare data, including pick_and_pay, must be present, since the !!
     * reads throw otherwise. The invoice arguments are used only while isCashCheck is true.
     */
    internal fun saveShipmentDetails(invoice_no: String?, invoice_amount: String?, invoice_date: String?) {
        val shipmentRequestData = mItemDetailsPagerInteractorListener.getShipmentRequestData()
        val fareData = mItemDetailsPagerInteractorListener.getFareData()
        for (i in 0 until multiShipmentLevel) {
            // Every leg gets the same package size and the same option ids; the ids are joined
            // into one string by Utilities.convertIntegerArrayToString.
            shipmentRequestData[i].setShipmentPackageTypeId(itemSizeAdapter.selectedItemId)
            shipmentRequestData[i].setShipmentPackagePropertyId(
                Utilities.convertIntegerArrayToString(
                    itemOptionsAdapter.mSelectedPropertyIds
                )
            )
            shipmentRequestData[i].setCustomerId(UserPreferences().userID)
            // The base fare is always 0, so the leg's price is carried by the total and the rate
            // fields below.
            shipmentRequestData[i].setBaseFare(0)

            if (isCashCheck){
                shipmentRequestData[i].set_cash_shipment(1)
                shipmentRequestData[i].setInvoice_no(invoice_no)
                shipmentRequestData[i].setInvoice_amount(invoice_amount)
                shipmentRequestData[i].setInvoice_date(invoice_date)
                invoiceFragment?.dismiss()
            }

            Log.d("mFareData", ".."+fareData)
            // With extra help, the leg total is its own fare entry plus the whole extra-help fare.
            // For example, a fare of "12.5,8" and an extra-help total of 3 give leg 0 a total of
            // 15.5 and leg 1 a total of 11.
            if (isExtraHelpSelected) {
                shipmentRequestData[i].setTotal(
                    splitIndexes(fareData?.fare)[i].toDouble() +
                            fareTotal(fareData?.extraHelp?.fare)
                )
                shipmentRequestData[i].setHelpTotal(
                    fareTotal(
                        fareData?.extraHelp?.fare
                    )
                )
                shipmentRequestData[i].setHelpCount(mCurrentHelpCount)
            } else {
                shipmentRequestData[i].setTotal(splitIndexes(fareData?.fare)[i].toDouble())
                shipmentRequestData[i].setHelpTotal(0.0)
                shipmentRequestData[i].setHelpCount(0)
            }
            // Pick and pay adds both the collected amount and the service charge. For example, a
            // total of 15.5, an mPickValue of 20 and a pick_and_pay of 1 give 36.5. A null total
            // stays null through the ?. chain.
            if (isPickPaySelected) {
                shipmentRequestData[i].setTotal(
                    shipmentRequestData[i].getTotal()
                        ?.plus(mPickValue)?.plus(mItemDetailsPagerInteractorListener.getFareData()?.pick_and_pay!!)
                )
                shipmentRequestData[i].setPick_pay(1)
                shipmentRequestData[i].setPick_pay_amount(mPickValue)
                shipmentRequestData[i].setPick_pay_charge(mItemDetailsPagerInteractorListener.getFareData()?.pick_and_pay!!)
                shipmentRequestData[i].setPick_pay_payment_status(0)
            } else {
                shipmentRequestData[i].setPick_pay(0)
                shipmentRequestData[i].setPick_pay_amount(0.0)
                shipmentRequestData[i].setPick_pay_charge(mItemDetailsPagerInteractorListener.getFareData()?.pick_and_pay!!)
                shipmentRequestData[i].setPick_pay_payment_status(0)
            }
            shipmentRequestData[i].setNext_day_delivery(isNextDayCheck)
            shipmentRequestData[i].setDistanceTotal(
                splitIndexes(fareData?.distance)[i].toDoubleOrNull()
            )
            shipmentRequestData[i].setMinKm(fareData?.fareData?.minKm)
            shipmentRequestData[i].setPerKm(fareData?.fareData?.perKm)
            // Price falls back to 0.0 when absent, while the other rate fields pass null through
            // unchanged.
            shipmentRequestData[i].setPrice(fareData?.fareData?.price ?: 0.0)
            shipmentRequestData[i].setPricePerKm(fareData?.fareData?.pricePerKm)
            shipmentRequestData[i].setWagoncut(fareData?.fareData?.wagonCut)


            // Extra-help hourly rates are copied whether or not extra help is selected.
            shipmentRequestData[i].setMinHr(fareData?.fareDataExtraHelp?.minHour)
            shipmentRequestData[i].setPerHr(fareData?.fareDataExtraHelp?.perHour)
            shipmentRequestData[i].setPricePerHr(fareData?.fareDataExtraHelp?.perHourPrice)

            // Every leg leaves here with a cancellation fee of 0 and a fare status of 1.
            shipmentRequestData[i].setCancelationFee(0)
            shipmentRequestData[i].setShipmentFareStatus(1)
        }
        // Order creation, and the move to the next page, run once the images are uploaded: at
        // once when there are none, and never after a failed upload.
        initImageUploadTask()
    }

    /**
     * Builds the fare request from CommonCode's distances and durations, the business flag and the
     * selected model, always asking for extra help. On a successful reply the same fare object
     * becomes both the host's fare data and mFareDataBackup. A failure or an unsuccessful body
     * leaves both as they were. The progress dialog is closed only when this call opened it.
     */
    private fun calculateFare(modelID: Int, isShowProgressDialog: Boolean) {
        if (isShowProgressDialog) {
            showProgressDialog("")
        }
        val request = FareModelCalculationRequest()
        request.setDistance(CommonCode().getDistances())
        request.setDuration(CommonCode().getDuration())
        request.setExtraHelp(true)
        request.isBusiness = UserPreferences().isUserBusiness()
        request.setModelId(mItemDetailsPagerInteractorListener.getSelectedModelID())
        request.setExtraHelpCount(modelID)
        Log.i("eee REQFARE DATA", Gson().toJson(request))
        WagonServicesHelper().wagonServices
            .calculateFareForModel(request)
            .enqueue(object : Callback<FareModelCalculationResponse> {
                override fun onFailure(
                    call: Call<FareModelCalculationResponse>?,
                    t: Throwable?
                ) {
                    if (isShowProgressDialog) {
                        destroyDialog()
                    }
                }

                override fun onResponse(
                    call: Call<FareModelCalculationResponse>?,
                    response: Response<FareModelCalculationResponse>?
                ) {
                    if (isShowProgressDialog) {
                        destroyDialog()
                    }
                    val body = response?.body()
                    // Comparing with true also covers a null body, which is skipped.
                    if (body?.success == true) {
                        val fareData = body.fareData
                        Log.i("eee RESFARE DATA", Gson().toJson(fareData))
                        mItemDetailsPagerInteractorListener.setFareData(fareData)
                        // Both names now refer to one object. This is why the next-day toggle
                        // edits a copy instead of changing this object in place.
                        mFareDataBackup = fareData
                    }
                }

            })
    }

    /**
     * The size list scrolls horizontally. The options adapter is created here but attached to no
     * view in this class; saveShipmentDetails reads its mSelectedPropertyIds, and initUI writes to
     * it.
     */
    private fun initRV() {
        requireView().findViewById<RecyclerView>(R.id.itemSizeRV)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val modelID = mItemDetailsPagerInteractorListener.getSelectedModelID()
        val itemSizeSelectedListener = object: ItemSizeAdapter.ItemSizeSelectedListener {
            // Each size tap refreshes the description, dimension and weight text below the list.
            override fun onItemSizeSelected(mItemSize: WagonItemSize?) {
                updateItemSizeDescriptionUI(mItemSize)
            }
        }
        itemSizeAdapter = ItemSizeAdapter(
            modelID,
            itemSizeSelectedListener,
            activity
        )
        requireView().findViewById<RecyclerView>(R.id.itemSizeRV).adapter = itemSizeAdapter

        startAnimation(activity, requireView().findViewById<RecyclerView>(R.id.itemSizeRV))

        val mItemOptionSelectedHandler = ItemOptionSelectedHandler()
        itemOptionsAdapter = ItemOptionsAdapter(modelID, mItemOptionSelectedHandler, activity)
    }

    /**
     * Uses itemDescriptionAr when the stored language is "ar" and itemDescription otherwise. A
     * null size leaves the text as it is.
     */
    private fun updateItemSizeDescriptionUI(mItemSize: WagonItemSize?) {
        if (mItemSize != null) {
            if (UserPreferences().selectedLanguage.equals("ar")){
                requireView().findViewById<WagonTextView>(R.id.itemDescTV)
                    .setText(mItemSize.itemDescriptionAr.toString())
            }else{
                requireView().findViewById<WagonTextView>(R.id.itemDescTV)
                    .setText(mItemSize.itemDescription.toString())
            }
            requireView().findViewById<WagonTextView>(R.id.itemSizeTV)
                .setText(mItemSize.itemDimension)
            requireView().findViewById<WagonTextView>(R.id.itemWeightTV)
                .setText(mItemSize.itemMaxWeight)
        }
    }

    /**
     * Fills the form from a saved request. A value is shown only when it is above 0, and a count
     * only when it is non-zero; for example, a value of 0 leaves the field empty instead of
     * showing "0.0". The size selection is restored later by an asynchronous lookup. A null
     * request is not allowed: nothing is filled and the method ends by throwing
     * NullPointerException.
     */
    private fun initUI(mRequest: ShipmentRequest?) {
        if (mRequest != null) {
            requireView().findViewById<WagonEditText>(R.id.itemNameET)
                .setText(mRequest.getShipmentPackageName())
            var price = ""
            if (mRequest.getShipmentPackageValue() != null && mRequest.getShipmentPackageValue()!! > 0) {
                price = "" + mRequest.getShipmentPackageValue()
            }
            requireView().findViewById<WagonEditText>(R.id.valueItemET).setText(price)

            val count =
                if (mRequest.getItemCount() != 0) "" + mRequest.getItemCount() else ""
            requireView().findViewById<WagonEditText>(R.id.itemCountET).setText(count)
            requireView().findViewById<WagonEditText>(R.id.instructionsET)
                .setText(mRequest.getShipmentPackageInstruction())
            // valueImagesAdapter is created only on this path, and both the camera click and
            // initImageUploadTask depend on it.
            setPickedImagesAdapter()
        }
        // Selection of item size based on the saved request
        if (mRequest?.getShipmentPackageTypeId() != null && mRequest.getShipmentPackageTypeId() != 0) {
            // Looks up the saved size id within the selected model. On success it marks that size
            // as selected in the adapter; onFailed keeps the adapter's default selection.
            WagonPropertiesHelper.getItemSizeFromID(
                mRequest.getShipmentPackageTypeId()!!,
                mItemDetailsPagerInteractorListener.getSelectedModelID(),
                object: WagonPropertiesHelper.WagonItemSizeLookupListener {
                    override fun onSuccess(mWagonItemList: WagonItemSize?) {
                        if (mWagonItemList != null) {
                            updateItemSizeDescriptionUI(mWagonItemList)
                            itemSizeAdapter.selectedItemId = mRequest.getShipmentPackageTypeId()!!
                            itemSizeAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFailed() {}
                })
        }
        // Item options selection based on the saved request
        if (mRequest?.getShipmentPackagePropertyId() != null && mRequest.getShipmentPackagePropertyId().isNullOrEmpty() == false) {
            val mIDList = ArrayList<Int>()
            // Turns the stored ids back into a list; for example, "3,7" becomes [3, 7]. A part
            // that is not a number throws NumberFormatException.
            for (id in mRequest.getShipmentPackagePropertyId()!!.split(",")) {
                mIDList.add(id.toInt())
            }
            itemOptionsAdapter.mSelectedPropertyIds = mIDList
            itemOptionsAdapter.notifyDataSetChanged()
        }
        if (mRequest == null) {
            throw NullPointerException()
        }

    }

    /**
     * Passing a new ArrayList means the adapter's additions and removals change its own list, not
     * the host's list of image paths.
     */
    private fun setPickedImagesAdapter() {
        if (mItemDetailsPagerInteractorListener != null) {
            requireView().findViewById<RecyclerView>(R.id.imageRV).layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            valueImagesAdapter = ValueImagesAdapter(
                activity,
                ArrayList(mItemDetailsPagerInteractorListener.getImageFilePathsList()),
                this
            )
            requireView().findViewById<RecyclerView>(R.id.imageRV).adapter = valueImagesAdapter
        }
    }

    /**
     * The annotation asks for camera and storage permissions before the picker dialog opens.
     */
    @WithPermissions(
        permissions = ["android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"]
    )
    private fun getValueImage() {

        imageFetcher.showSelectImageDialog(this, this)

    }


    /**
     * An imported favourite clears the cash and next-day flags and puts the server fare back
     * before the host imports it, so the import never carries a next-day price. Every other result
     * goes to imageFetcher and then to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ItemDetailsPagedActivity.RESULT_PICK_PACKAGE_FROM_FAVOURITES && resultCode == Activity.RESULT_OK) {
            val mSelectedFavourite: ItemFavouritesResponseData? =
                data?.getParcelableExtra("favourite_item")
            if (mSelectedFavourite != null) {
                isCashCheck = false
                isNextDayCheck = false
                mItemDetailsPagerInteractorListener.setFareData(mFareDataBackup)
                mItemDetailsPagerInteractorListener.importFromSavedPackages(mSelectedFavourite)
            }
        } else {
            imageFetcher.onActivityResult(requestCode, resultCode, data)
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Splits the adapter's photos into paths already uploaded, which keep their saved URLs, and
     * new paths that still need uploading. For example, with a saved map {a→u1, b→u2} and a
     * current list [a, c], c is uploaded and the map becomes {a→u1}, dropping the removed photo b.
     * When the list is empty, the order is built with null URLs.
     */
    private fun initImageUploadTask() {
        if (valueImagesAdapter.currentImageList != null && !valueImagesAdapter.currentImageList.isEmpty()) {
            // A HashSet also drops a path that appears twice in the list, so each file is uploaded
            // only once.
            val mFinalImageList = HashSet<String>()
            val mHashMap = mItemDetailsPagerInteractorListener.getImageHashMap()
            for (filePath in valueImagesAdapter.currentImageList) {
                if (!mHashMap.containsKey(filePath))
                    mFinalImageList.add(filePath)
            }

            val lastSavedHashMap = HashMap<String, String>()
            lastSavedHashMap.putAll(mItemDetailsPagerInteractorListener.getImageHashMap())
            val currentMergedHashMap = HashMap<String, String>()
            for (filePath in valueImagesAdapter.currentImageList) {
                if (lastSavedHashMap.containsKey(filePath)) {
                    val savedUrl = lastSavedHashMap[filePath]
                    if (savedUrl != null) {
                        currentMergedHashMap[filePath] = savedUrl
                    }
                }
            }
            mItemDetailsPagerInteractorListener.setImageHashMap(currentMergedHashMap, mFinalImageList)

            if (!mFinalImageList.isEmpty()) {
                // The dialog text counts from 1; later steps replace it through
                // uploadTaskProgress.
                showProgressDialog("Uploading Images\n1 out of " + mFinalImageList.size)
                AmazonUploadTask(
                    ArrayList(mFinalImageList),
                    object : AmazonUploadTask.AmazonUploadTaskListener {
                        override fun uploadTaskProgress(mCurrentUploadIndex: Int, mSize: Int) {
                            updateProgressDialog(
                                "Uploading Images\n$mCurrentUploadIndex out of $mSize"
                            )
                        }

                        // Closes the dialog and shows a short failure toast; the host's image map
                        // keeps the merged entries set just above.
                        override fun uploadTaskFailed(mMessage: String) {
                            destroyDialog()
                            Toast.makeText(
                                activity,
                                R.string.failed,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }

                        override fun uploadTaskSuccess(
                            mUrlList: ArrayList<String>,
                            mUrlHashMap: HashMap<String, String>
                        ) {
                            destroyDialog()
                            mItemDetailsPagerInteractorListener.setImageHashMap(
                                mUrlHashMap,
                                mFinalImageList
                            )
                            // Passes the host's map values after the update, so both the earlier
                            // URLs and the new ones reach the order.
                            initOrderCreation(
                                mItemDetailsPagerInteractorListener.getImageHashMap().values
                            )
                        }
                    },
                    "packageimages"
                ).execute()
            } else
                initOrderCreation(
                    mItemDetailsPagerInteractorListener.getImageHashMap().values
                )
        } else
            initOrderCreation(null)
    }

    /**
     * Copies the form text, the image URLs and the pickup and drop details into every leg, then
     * tells the host the page is done. Any exception inside the loop is swallowed and the
     * remaining legs are left as they were, but onShipmentInformationValidated is still called.
     */
    private fun initOrderCreation(mUrlList: Collection<String>?) {
        try {
            val englishLanguage = UserPreferences().isEnglishLanguage
            val shipmentRequestData = mItemDetailsPagerInteractorListener.getShipmentRequestData()

            for (i in 0 until multiShipmentLevel) {
                shipmentRequestData[i].setShipmentPackageName(
                    requireView().findViewById<WagonEditText>(R.id.itemNameET).getText().toString()
                )
                shipmentRequestData[i].setShipmentPackageInstruction(
                    requireView().findViewById<WagonEditText>(R.id.instructionsET)
                        .getText().toString()
                )
                // Value and count share one try block. An empty value field throws
                // NumberFormatException before the count is read, while a value of "12.5" is
                // stored as 12.5 before the count parse runs.
                try {
                    shipmentRequestData[i].setShipmentPackageValue(
                        requireView().findViewById<WagonEditText>(R.id.valueItemET)
                            .getText().toString().toDouble()
                    )
                    shipmentRequestData[i].setItemCount(
                        requireView().findViewById<WagonEditText>(R.id.itemCountET)
                            .getText().toString().toInt()
                    )
                } catch (e: Exception) {

                }
                // Each leg gets its own new list built from the same URLs; getUploadedImageUrls
                // turns an empty collection into an empty list.
                if (mUrlList != null) {
                    val mURLS = ArrayList<String>()
                    mURLS.addAll(mUrlList)
                    shipmentRequestData[i].setImages(getUploadedImageUrls(mURLS))
                } else {
                    // With no new photo, an imported package keeps its images.
                    shipmentRequestData[i].setImages(if (mItemDetailsPagerInteractorListener.isPackageFromFavourites())
                        shipmentRequestData[i].images ?: ArrayList() else ArrayList())
                }
                shipmentRequestData[i].setCustomerId(UserPreferences().userID)

                // Leg i goes from stop i to stop i+1: leg 0 from mFromLocation to mToLocation1,
                // leg 1 from mToLocation1 to mToLocation2, and so on up to leg 4. A leg index of 5
                // or more matches no branch and gets no addresses.
                when(i) {
                    0 -> {
                        // Every stop a leg uses, and its mLocation, must be set; a null one throws
                        // here and the outer catch ends the loop.
                        shipmentRequestData[i].setPickupAddress(mFromLocation!!.getMGoogleAddress())
                        shipmentRequestData[i].setPickup_area(mFromLocation!!.getArea(englishLanguage))
                        shipmentRequestData[i].setPickup_block(mFromLocation!!.getMBlock())
                        shipmentRequestData[i].setPickup_street(mFromLocation!!.getMStreet())
                        shipmentRequestData[i].setPickup_additional_details(mFromLocation!!.getMAddistionalDirection())
                        shipmentRequestData[i].setPickupLatitude(mFromLocation!!.mLocation()!!.latitude.toString())
                        shipmentRequestData[i].setPickupLongitude(
                            mFromLocation!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setDropAddress(mToLocation1!!.getMGoogleAddress())
                        shipmentRequestData[i].setDrop_area(mToLocation1!!.getArea(englishLanguage))
                        shipmentRequestData[i].setDrop_block(mToLocation1!!.getMBlock())
                        shipmentRequestData[i].setDrop_street(mToLocation1!!.getMStreet())
                        shipmentRequestData[i].setDrop_additional_details(mToLocation1!!.getMAddistionalDirection())
                        shipmentRequestData[i].setDropLatitude(
                            mToLocation1!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setDropLongitude(
                            mToLocation1!!.mLocation()!!.longitude
                                .toString()
                        )

                        // Time, distance and route for a leg are taken from its pickup stop, so
                        // leg 0 uses mFromLocation's values.
                        shipmentRequestData[i].setEstimatedTime(mFromLocation!!.getMDuration())
                        shipmentRequestData[i].setTotalDistance(mFromLocation!!.getMDistance())
                        shipmentRequestData[i].setShipmentPolyline(mFromLocation!!.getMRoute())
                    }
                    1 -> {
                        shipmentRequestData[i].setPickupAddress(mToLocation1!!.getMGoogleAddress())
                        shipmentRequestData[i].setPickup_area(mToLocation1!!.getArea(englishLanguage))
                        shipmentRequestData[i].setPickup_block(mToLocation1!!.getMBlock())
                        shipmentRequestData[i].setPickup_street(mToLocation1!!.getMStreet())
                        shipmentRequestData[i].setPickup_additional_details(mToLocation1!!.getMAddistionalDirection())
                        shipmentRequestData[i].setPickupLatitude(
                            mToLocation1!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setPickupLongitude(
                            mToLocation1!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setDropAddress(mToLocation2!!.getMGoogleAddress())
                        shipmentRequestData[i].setDrop_area(mToLocation2!!.getArea(englishLanguage))
                        shipmentRequestData[i].setDrop_block(mToLocation2!!.getMBlock())
                        shipmentRequestData[i].setDrop_street(mToLocation2!!.getMStreet())
                        shipmentRequestData[i].setDrop_additional_details(mToLocation2!!.getMAddistionalDirection())
                        shipmentRequestData[i].setDropLatitude(
                            mToLocation2!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setDropLongitude(
                            mToLocation2!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setEstimatedTime(mToLocation1!!.getMDuration())
                        shipmentRequestData[i].setTotalDistance(mToLocation1!!.getMDistance())
                        shipmentRequestData[i].setShipmentPolyline(mToLocation1!!.getMRoute())
                    }
                    2 -> {
                        shipmentRequestData[i].setPickupAddress(mToLocation2!!.getMGoogleAddress())
                        shipmentRequestData[i].setPickup_area(mToLocation2!!.getArea(englishLanguage))
                        shipmentRequestData[i].setPickup_block(mToLocation2!!.getMBlock())
                        shipmentRequestData[i].setPickup_street(mToLocation2!!.getMStreet())
                        shipmentRequestData[i].setPickup_additional_details(mToLocation2!!.getMAddistionalDirection())
                        shipmentRequestData[i].setPickupLatitude(
                            mToLocation2!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setPickupLongitude(
                            mToLocation2!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setDropAddress(mToLocation3!!.getMGoogleAddress())
                        shipmentRequestData[i].setDrop_area(mToLocation3!!.getArea(englishLanguage))
                        shipmentRequestData[i].setDrop_block(mToLocation3!!.getMBlock())
                        shipmentRequestData[i].setDrop_street(mToLocation3!!.getMStreet())
                        shipmentRequestData[i].setDrop_additional_details(mToLocation3!!.getMAddistionalDirection())
                        shipmentRequestData[i].setDropLatitude(
                            mToLocation3!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setDropLongitude(
                            mToLocation3!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setEstimatedTime(mToLocation2!!.getMDuration())
                        shipmentRequestData[i].setTotalDistance(mToLocation2!!.getMDistance())
                        shipmentRequestData[i].setShipmentPolyline(mToLocation2!!.getMRoute())
                    }
                    3 -> {
                        shipmentRequestData[i].setPickupAddress(mToLocation3!!.getMGoogleAddress())
                        shipmentRequestData[i].setPickup_area(mToLocation3!!.getArea(englishLanguage))
                        shipmentRequestData[i].setPickup_block(mToLocation3!!.getMBlock())
                        shipmentRequestData[i].setPickup_street(mToLocation3!!.getMStreet())
                        shipmentRequestData[i].setPickup_additional_details(mToLocation3!!.getMAddistionalDirection())
                        shipmentRequestData[i].setPickupLatitude(
                            mToLocation3!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setPickupLongitude(
                            mToLocation3!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setDropAddress(mToLocation4!!.getMGoogleAddress())
                        shipmentRequestData[i].setDrop_area(mToLocation4!!.getArea(englishLanguage))
                        shipmentRequestData[i].setDrop_block(mToLocation4!!.getMBlock())
                        shipmentRequestData[i].setDrop_street(mToLocation4!!.getMStreet())
                        shipmentRequestData[i].setDrop_additional_details(mToLocation4!!.getMAddistionalDirection())
                        shipmentRequestData[i].setDropLatitude(
                            mToLocation4!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setDropLongitude(
                            mToLocation4!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setEstimatedTime(mToLocation3!!.getMDuration())
                        shipmentRequestData[i].setTotalDistance(mToLocation3!!.getMDistance())
                        shipmentRequestData[i].setShipmentPolyline(mToLocation3!!.getMRoute())
                    }
                    4 -> {
                        shipmentRequestData[i].setPickupAddress(mToLocation4!!.getMGoogleAddress())
                        shipmentRequestData[i].setPickup_area(mToLocation4!!.getArea(englishLanguage))
                        shipmentRequestData[i].setPickup_block(mToLocation4!!.getMBlock())
                        shipmentRequestData[i].setPickup_street(mToLocation4!!.getMStreet())
                        shipmentRequestData[i].setPickup_additional_details(mToLocation4!!.getMAddistionalDirection())
                        shipmentRequestData[i].setPickupLatitude(
                            mToLocation4!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setPickupLongitude(
                            mToLocation4!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setDropAddress(mToLocation5!!.getMGoogleAddress())
                        shipmentRequestData[i].setDrop_area(mToLocation5!!.getArea(englishLanguage))
                        shipmentRequestData[i].setDrop_block(mToLocation5!!.getMBlock())
                        shipmentRequestData[i].setDrop_street(mToLocation5!!.getMStreet())
                        shipmentRequestData[i].setDrop_additional_details(mToLocation5!!.getMAddistionalDirection())
                        shipmentRequestData[i].setDropLatitude(
                            mToLocation5!!.mLocation()!!.latitude.toString()
                        )
                        shipmentRequestData[i].setDropLongitude(
                            mToLocation5!!.mLocation()!!.longitude
                                .toString()
                        )

                        shipmentRequestData[i].setEstimatedTime(mToLocation4!!.getMDuration())
                        shipmentRequestData[i].setTotalDistance(mToLocation4!!.getMDistance())
                        shipmentRequestData[i].setShipmentPolyline(mToLocation4!!.getMRoute())
                    }
                }

            }
        } catch (e: Exception) {

        }
        mItemDetailsPagerInteractorListener.onShipmentInformationValidated()
    }

    /**
     * Returns the given list itself when it has entries; a null or empty list gives a new empty
     * list.
     */
    private fun getUploadedImageUrls(mUrlList: ArrayList<String>?): List<String> {
        return if (mUrlList != null && !mUrlList.isEmpty()) {
            mUrlList
        } else ArrayList()
    }

    /**
     * Set by getInstance on the instance it returns. An instance the system re-creates (on
     * rotation or process restore) takes its host activity in onAttach instead.
     */
    lateinit var mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener

    /**
     * An instance made by getInstance keeps the listener it was given. An instance re-created by
     * the system casts its context instead, which throws ClassCastException if the host does not
     * implement ItemDetailsPagerInteractorListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!::mItemDetailsPagerInteractorListener.isInitialized) mItemDetailsPagerInteractorListener = context as ItemDetailsPagerInteractorListener
    }

    companion object {
        /**
         * Sets the listener before the fragment is attached, so onAttach leaves it as it is.
         */
        fun getInstance(
            mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener
        ): ItemsInformationFragment {

            val itemsInformationFragment = ItemsInformationFragment()
            itemsInformationFragment.mItemDetailsPagerInteractorListener = mItemDetailsPagerInteractorListener
            return itemsInformationFragment
        }
    }
}

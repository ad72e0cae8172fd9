/*
 * Runs the last page of the shipment pager: it shows each drop-off address, collects sender and
 * receiver names and phone numbers, shows the fare breakdown and wallet balance, and hands the
 * checked shipment back to the pager. The ItemDetailsPagerInteractorListener holds the shared
 * state. It supplies the ShipmentRequest list and fare data, takes each recalculated fare, and is
 * told through onShipmentSummaryValidated when the page is done. How many receiver boxes show
 * comes from HomeActivity's static mToLocation1 to mToLocation5, and how many entries get filled
 * comes from HomeActivity.multiShipmentLevel. A confirm tap validates the fields, writes them into
 * the requests, may save the package, and then checks the wallet balance when the wallet is the
 * chosen payment.
 */
package com.talmeto.shipment.fragments

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.content.Intent

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.talmeto.R
import com.talmeto.base.BasePagerFragment
import com.talmeto.commons.views.WagonButton
import com.talmeto.home.HomeActivity
import com.talmeto.models.requests.FareModelCalculationRequest
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.response.FareModelCalculationResponse
import com.talmeto.models.response.WalletBalanceResponse
import com.talmeto.models.response.fareTotal
import com.talmeto.services.api.SavePackageResponse
import com.talmeto.shipment.ItemDetailsPagerInteractorListener
import com.talmeto.shipment.commonMultiShipment.CommonCode
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import com.talmeto.wallet.WalletActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Needs mItemDetailsPagerInteractorListener set, by getInstance or onAttach, before onViewCreated,
 * because setUI reads the shipment list and fare data through it straight away.
 */
class ItemsPaymentSummaryFragment : BasePagerFragment() {

    private var invoiceFragment: CashPayDetailsDialogFragment? = null

    /**
     * True when the shipment carries extra helpers; showFareDetailsOnUI uses it to decide whether
     * the extra-help fare is part of the total it shows.
     */
    private var isExtraHelpSelected: Boolean = false
    private var isPickPaySelected: Boolean = false
    /**
     * Helper count copied from the first shipment entry by setUI; only positive counts are stored
     * here.
     */
    private var mCurrentHelpCount = 0
    private var mPickValue = 0.0
    /**
     * Last balance read in onResume. It is 0.0 until that call answers, and 0.0 again when the
     * answer's body can't be read; isBalanceSufficient and the recharge prompt both use it.
     */
    private var mWalletBalance: Double = 0.0

    /**
     * Called when the page is revealed: makes the root layout visible before animating it, then
     * redraws from the current shipment data, which may by then hold a recalculated fare. Any
     * exception, such as there being no view yet, is caught and ignored.
     */
    override fun initRevealAnimation() {
        try {
            Log.d("ItemsPaymentSummary", "initRevealAnimation")
            requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout).visibility = View.VISIBLE
            startAnimation(activity, requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
            setUI(mItemDetailsPagerInteractorListener.getShipmentRequestData())
        } catch (e: Exception) {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_items_payment_summary, container, false)
    }

    /**
     * Shows msg in a one-button OK alert with no title; every validation failure on confirm goes
     * through here.
     */
    private fun showMsgAlert(msg: String) {
        showAlertPopupSingleButton("", msg, getString(android.R.string.ok), false, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        /*BOX RECEIVER 2*/
        requireView().findViewById<ConstraintLayout>(R.id.boxReceiver2).visibility = View.GONE
        /*BOX RECEIVER 3*/
        requireView().findViewById<ConstraintLayout>(R.id.boxReceiver3).visibility = View.GONE
        /*BOX RECEIVER 4*/
        requireView().findViewById<ConstraintLayout>(R.id.boxReceiver4).visibility = View.GONE
        /*BOX RECEIVER 5*/
        requireView().findViewById<ConstraintLayout>(R.id.boxReceiver5).visibility = View.GONE

        // All four extra receiver boxes are hidden first, so only those whose drop point is set
        // get shown below. The first drop point must be set, because the !! throws otherwise.
        requireView().findViewById<WagonTextView>(R.id.dropPoint).text = HomeActivity.mToLocation1!!.mGoogleAddress
        // Each extra box is tied to one static location, box 2 to mToLocation2 and so on. With
        // three drop points, boxes 2 and 3 show and boxes 4 and 5 stay gone.
        if (HomeActivity.mToLocation2 != null) {
            requireView().findViewById<ConstraintLayout>(R.id.boxReceiver2).visibility = View.VISIBLE
            requireView().findViewById<WagonTextView>(R.id.dropPoint2).text = HomeActivity.mToLocation2!!.mGoogleAddress
        }


        if (HomeActivity.mToLocation3 != null) {
            requireView().findViewById<ConstraintLayout>(R.id.boxReceiver3).visibility = View.VISIBLE
            requireView().findViewById<WagonTextView>(R.id.dropPoint3).text = HomeActivity.mToLocation3!!.mGoogleAddress
        }

        if (HomeActivity.mToLocation4 != null) {
            requireView().findViewById<ConstraintLayout>(R.id.boxReceiver4).visibility = View.VISIBLE
            requireView().findViewById<WagonTextView>(R.id.dropPoint4).text = HomeActivity.mToLocation4!!.mGoogleAddress
        }

        if (HomeActivity.mToLocation5 != null) {
            requireView().findViewById<ConstraintLayout>(R.id.boxReceiver5).visibility = View.VISIBLE
            requireView().findViewById<WagonTextView>(R.id.dropPoint5).text = HomeActivity.mToLocation5!!.mGoogleAddress
        }

        // Validation runs in a fixed order and stops at the first failure: receiver 1 name, then
        // number; then receivers 2 to 5 for each drop point that is set; then sender name and
        // number. A number must be non-empty and pass TelephoneUtils.isNumberValid. createShipment
        // runs only when all of them pass.
        requireView().findViewById<WagonButton>(R.id.confirmCL).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                /*Check For Receiver The Fields By Definition*/
                if (requireView().findViewById<WagonEditText>(R.id.receiverNameET).text.toString().isEmpty()) {
                    showMsgAlert(getString(R.string.please_fill_in_reciever_name))
                    requireView().findViewById<WagonEditText>(R.id.receiverNameET).requestFocus()

                } else if (requireView().findViewById<WagonEditText>(R.id.receiverNumberET).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.receiverNumberET).text.toString())) {
                    showMsgAlert(getString(R.string.please_fill_in_reciever_number))
                    requireView().findViewById<WagonEditText>(R.id.receiverNumberET).requestFocus()
                } else {

                    /*VALIDATE CHECK FIELDS SENDER [] OTHER RECEIVER*/
                    if (HomeActivity.mToLocation2 != null) {
                        // Receivers 2 to 5 are checked only when their drop point exists, which
                        // matches the boxes shown in onViewCreated; return leaves the click
                        // handler, so later fields are not checked.
                        if (requireView().findViewById<WagonEditText>(R.id.receiverNameET2).text.toString().isEmpty()) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_name))
                            requireView().findViewById<WagonEditText>(R.id.receiverNameET2).requestFocus()
                            return
                        } else if (HomeActivity.mToLocation2!=null && (requireView().findViewById<WagonEditText>(R.id.receiverNumberET2).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.receiverNumberET2).text.toString()))) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_number))
                            requireView().findViewById<WagonEditText>(R.id.receiverNumberET2).requestFocus()
                            return
                        }
                    }


                    if (HomeActivity.mToLocation3 != null) {
                        if (requireView().findViewById<WagonEditText>(R.id.receiverNameET3).text.toString().isEmpty()) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_name))
                            requireView().findViewById<WagonEditText>(R.id.receiverNameET3).requestFocus()
                            return
                        } else if (HomeActivity.mToLocation3!=null && (requireView().findViewById<WagonEditText>(R.id.receiverNumberET3).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.receiverNumberET3).text.toString()))) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_number))
                            requireView().findViewById<WagonEditText>(R.id.receiverNumberET3).requestFocus()
                            return
                        }
                    }

                    if (HomeActivity.mToLocation4 != null) {
                        if (requireView().findViewById<WagonEditText>(R.id.receiverNameET4).text.toString().isEmpty()) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_name))
                            requireView().findViewById<WagonEditText>(R.id.receiverNameET4).requestFocus()
                            return
                        } else if (HomeActivity.mToLocation4!=null && (requireView().findViewById<WagonEditText>(R.id.receiverNumberET4).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.receiverNumberET4).text.toString()))) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_number))
                            requireView().findViewById<WagonEditText>(R.id.receiverNumberET4).requestFocus()
                            return
                        }
                    }

                    if (HomeActivity.mToLocation5 != null) {
                        if (requireView().findViewById<WagonEditText>(R.id.receiverNameET5).text.toString().isEmpty()) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_name))
                            requireView().findViewById<WagonEditText>(R.id.receiverNameET5).requestFocus()
                            return
                        } else if (HomeActivity.mToLocation5!=null && (requireView().findViewById<WagonEditText>(R.id.receiverNumberET5).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.receiverNumberET5).text.toString()))) {
                            showMsgAlert(getString(R.string.please_fill_in_reciever_number))
                            requireView().findViewById<WagonEditText>(R.id.receiverNumberET5).requestFocus()
                            return
                        }
                    }


                    // Sender errors show the alert but, unlike receiver errors, move no focus.
                    if (requireView().findViewById<WagonEditText>(R.id.senderNameET).text.toString().isEmpty()) {
                        showMsgAlert(getString(R.string.please_fill_in_sender_name))
                    } else if (requireView().findViewById<WagonEditText>(R.id.senderNumberET).text.toString().isEmpty() || !TelephoneUtils().isNumberValid(requireView().findViewById<WagonEditText>(R.id.senderNumberET).text.toString())) {
                        showMsgAlert(getString(R.string.please_fill_in_sender_number))
                    } else {
                        // createShipment writes the form into every shipment entry before any save
                        // prompt or payment check.
                        createShipment("", "", "")
                    }
                }
            }
        })

        // Each picker icon starts the contact picker with its own request code, which
        // onActivityResult uses to choose the name and number fields to fill.
        requireView().findViewById<AppCompatImageView>(R.id.receiverNumberPickerIV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.RECEIVER)
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.receiverNumberPickerIV2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.RECEIVER2)
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.receiverNumberPickerIV3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.RECEIVER3)
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.receiverNumberPickerIV4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.RECEIVER4)
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.receiverNumberPickerIV5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.RECEIVER5)
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.senderNumberPickerIV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickContact(BundleValues.PickContact.SENDER)
            }
        })

        // Draws the fare summary and fills the default sender fields; initRevealAnimation runs it
        // again each time the page is revealed.
        setUI(mItemDetailsPagerInteractorListener.getShipmentRequestData())
    }

    /**
     * Copies the form, in place, into the listener's shipment list for indices 0 until
     * multiShipmentLevel. The list must hold at least that many non-null entries, or the indexing
     * and !! throw. Every entry gets the same sender name and number. Indices 0 to 4 get the
     * receiver fields of boxes 1 to 5, and any higher index gets no receiver name or phone.
     */
    private fun createShipment(invoice_no: String, invoice_amount: String, invoice_date: String) {
        val mShipmentRequest: List<ShipmentRequest?>? = mItemDetailsPagerInteractorListener.getShipmentRequestData()
        for (i in 0 until HomeActivity.multiShipmentLevel) {
            // Sender and receiver prefixes both come from TelephoneUtils.getNumberPrefix.
            // paymentMethod comes from getSelectedPaymentMethod, which returns a fixed value, so
            // the wallet choice is read later from the radio group in proceedShipmentCreation.
            mShipmentRequest!![i]!!.senderName = requireView().findViewById<WagonEditText>(R.id.senderNameET).text.toString()
            mShipmentRequest[i]!!.senderPhone = requireView().findViewById<WagonEditText>(R.id.senderNumberET).text.toString()

            /*senderPhoneCode*/
            mShipmentRequest[i]!!.senderPhoneCode = TelephoneUtils().getNumberPrefix()
            /*paymentMethod*/
            mShipmentRequest[i]!!.paymentMethod = getSelectedPaymentMethod()

            // The index picks the receiver box: 0 reads the unsuffixed fields, 1 reads the fields
            // ending in 2, and so on up to 4 for box 5.
            when (i) {
                0 -> {
                    mShipmentRequest[i]!!.receiverName = requireView().findViewById<WagonEditText>(R.id.receiverNameET).text.toString()
                    mShipmentRequest[i]!!.receiverPhone = requireView().findViewById<WagonEditText>(R.id.receiverNumberET).text.toString()
                }
                1 -> {
                    mShipmentRequest[i]!!.receiverName = requireView().findViewById<WagonEditText>(R.id.receiverNameET2).text.toString()
                    mShipmentRequest[i]!!.receiverPhone = requireView().findViewById<WagonEditText>(R.id.receiverNumberET2).text.toString()
                }
                2 -> {
                    mShipmentRequest[i]!!.receiverName = requireView().findViewById<WagonEditText>(R.id.receiverNameET3).text.toString()
                    mShipmentRequest[i]!!.receiverPhone = requireView().findViewById<WagonEditText>(R.id.receiverNumberET3).text.toString()
                }

                3 -> {
                    mShipmentRequest[i]!!.receiverName = requireView().findViewById<WagonEditText>(R.id.receiverNameET4).text.toString()
                    mShipmentRequest[i]!!.receiverPhone = requireView().findViewById<WagonEditText>(R.id.receiverNumberET4).text.toString()
                }

                4 -> {
                    mShipmentRequest[i]!!.receiverName = requireView().findViewById<WagonEditText>(R.id.receiverNameET5).text.toString()
                    mShipmentRequest[i]!!.receiverPhone = requireView().findViewById<WagonEditText>(R.id.receiverNumberET5).text.toString()
                }
            }

            mShipmentRequest[i]!!.receiverPhoneCode = TelephoneUtils().getNumberPrefix()
        }

        // A package picked from favourites skips the save prompt. Otherwise the user is asked
        // whether to save it first: yes goes through savePackageDetails, and no proceeds straight
        // away.
        if (mItemDetailsPagerInteractorListener.isPackageFromFavourites()) {
            proceedShipmentCreation(mShipmentRequest)
        } else {
            val title: String = getString(R.string.save_package_dialog_title)
            val content: String = getString(R.string.save_package_dialog_content)
            val positive: String = getString(android.R.string.yes)
            val negative: String = getString(R.string.no)

            showAlertPopupDoubleButton(title, content, positive, negative, true, object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    savePackageDetails(mShipmentRequest)
                }

                override fun onNegativeClick() {
                    proceedShipmentCreation(mShipmentRequest)
                }
            })
        }
    }

    /**
     * Saves the package as described by the first shipment entry only, plus the selected model ID.
     * Numbers are sent as strings through "" + value, and images as their toString() text, or null
     * when the list is missing or empty. Shipment creation continues only when the response body
     * has status 1. A failed call or any other status just closes the progress dialog and leaves
     * the user on this page.
     */
    private fun savePackageDetails(mShipmentRequest: List<ShipmentRequest?>?) {
        showProgressDialog("")
        Utilities.getWagonService().savePackageDetails("" + UserPreferences().userID, mShipmentRequest!![0]!!.shipmentPackageName, "" + mShipmentRequest[0]!!.shipmentPackageValue, mShipmentRequest[0]!!.shipmentPackageInstruction, "" + mShipmentRequest[0]!!.shipmentPackageTypeId, mShipmentRequest[0]!!.shipmentPackagePropertyId, if (mShipmentRequest[0]!!.images != null && mShipmentRequest[0]!!.images!!.isNotEmpty()) mShipmentRequest[0]!!.images.toString() else null, "" + mItemDetailsPagerInteractorListener.getSelectedModelID(), "" + mShipmentRequest[0]!!.itemCount, "" + mShipmentRequest[0]!!.helpCount).enqueue(object : Callback<SavePackageResponse?> {

            override fun onFailure(call: Call<SavePackageResponse?>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(call: Call<SavePackageResponse?>, response: Response<SavePackageResponse?>?) {
                destroyDialog()
                val savePackageResponse: SavePackageResponse? = response?.body()
                // A null body, as on an HTTP error response, is handled the same way as a status
                // other than 1.
                if (savePackageResponse != null && savePackageResponse.status == 1) {
                    Toast.makeText(activity, R.string.package_saved_successfully, Toast.LENGTH_SHORT).show()
                    proceedShipmentCreation(mShipmentRequest)
                }
            }
        })
    }

    /**
     * A wallet payment continues only when the last fetched balance covers the total; any other
     * payment method goes to the pager with no balance check.
     */
    private fun proceedShipmentCreation(mShipmentRequest: List<ShipmentRequest?>?) {
        if (isPayingFromWallet()) {
            if (isBalanceSufficient(mItemDetailsPagerInteractorListener.getFareData(), mShipmentRequest)) {
                mItemDetailsPagerInteractorListener.onShipmentSummaryValidated()
            } else {
                /* Display Insufficient balance Warning*/
                showInsufficientBalancePrompt()
            }
        } else {
            mItemDetailsPagerInteractorListener.onShipmentSummaryValidated()
        }
    }

    /**
     * The request code is the PickContact constant itself, so each picker button gets its result
     * back under its own code. Picking with the phone content type makes the returned URI point at
     * a phone entry, which is why onActivityResult can read NUMBER and DISPLAY_NAME from it.
     */
    private fun pickContact(mType: Int) {
        val intent: Intent = Intent(Intent.ACTION_PICK)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, mType)
    }

    /**
     * Handles only the six contact-picker codes, and only with RESULT_OK, so a cancelled pick
     * changes nothing. Reads the first row of the picked URI, passes the number through
     * getLastEightDigits and writes it into the matching number field. The name is written only
     * when non-empty, so an unnamed contact keeps whatever name was typed. Any exception,
     * including one from a null URI, is printed and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if ((requestCode == BundleValues.PickContact.RECEIVER || requestCode == BundleValues.PickContact.RECEIVER2 || requestCode == BundleValues.PickContact.RECEIVER3 || requestCode == BundleValues.PickContact.RECEIVER4 || requestCode == BundleValues.PickContact.RECEIVER5 || requestCode == BundleValues.PickContact.SENDER) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                var cursor: Cursor? = null
                try {
                    var phoneNo: String? = null
                    var name: String? = null
                    // getData() method will have the Content Uri of the selected contact
                    val uri: Uri? = data.data
                    //Query the content uri
                    cursor = activity?.contentResolver?.query(uri!!, null, null, null, null)
                    if (cursor != null) {
                        // The result of moveToFirst is not checked; on an empty cursor the
                        // getString calls throw and end in the catch below.
                        cursor.moveToFirst()
                        // column index of the phone number
                        val phoneIndex: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        // column index of the contact name
                        val nameIndex: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        phoneNo = cursor.getString(phoneIndex)
                        phoneNo = getLastEightDigits(phoneNo)
                        name = cursor.getString(nameIndex)
                        when (requestCode) {
                            BundleValues.PickContact.RECEIVER -> {
                                requireView().findViewById<WagonEditText>(R.id.receiverNumberET).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.receiverNameET).setText(name)
                                }
                            }
                            BundleValues.PickContact.RECEIVER2 -> {
                                requireView().findViewById<WagonEditText>(R.id.receiverNumberET2).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.receiverNameET2).setText(name)
                                }
                            }
                            BundleValues.PickContact.RECEIVER3 -> {
                                requireView().findViewById<WagonEditText>(R.id.receiverNumberET3).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.receiverNameET3).setText(name)
                                }
                            }
                            BundleValues.PickContact.RECEIVER4 -> {
                                requireView().findViewById<WagonEditText>(R.id.receiverNumberET4).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.receiverNameET4).setText(name)
                                }
                            }
                            BundleValues.PickContact.RECEIVER5 -> {
                                requireView().findViewById<WagonEditText>(R.id.receiverNumberET5).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.receiverNameET5).setText(name)
                                }

                            }
                            BundleValues.PickContact.SENDER -> {
                                requireView().findViewById<WagonEditText>(R.id.senderNumberET).setText("" + phoneNo)
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    requireView().findViewById<WagonEditText>(R.id.senderNameET).setText(name)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Strips every non-digit character. When more digits remain than TelephoneUtils.LIMIT, it
     * keeps the value modulo 100000000, which is the last eight digits read as a number. For
     * example, if "+44 20 1234 5678" is over the limit, its digits 442012345678 become
     * 442012345678 % 100000000 = 12345678. Null input returns null, and a number within the limit
     * comes back as digits only. A digit string too long for a Long makes toLong throw, and the
     * caller's catch absorbs that.
     */
    private fun getLastEightDigits(mNumber: String?): String? {
        var finalDigits: String? = null
        if (mNumber != null) {
            finalDigits = mNumber.replace("[^0-9]".toRegex(), "")
        }
        if (finalDigits!=null && finalDigits.isNotEmpty() && finalDigits.length > TelephoneUtils.LIMIT) {
            finalDigits = "" + finalDigits.toLong() % 100000000
        }
        return finalDigits
    }

    /**
     * Offers a recharge when the wallet can't cover the shipment. Cancel does nothing and leaves
     * the user on this page with the form as filled.
     */
    private fun showInsufficientBalancePrompt() {
        val title: String = getString(R.string.insufficent_balance_title)
        val content: String = getString(R.string.insufficient_balance_body)
        val positive: String = getString(R.string.recharge)
        val negative: String = getString(R.string.cancel)

        showAlertPopupDoubleButton(title, content, positive, negative, false, object : MyDialogueDoubleButton {
            override fun onPositiveClick() {
                // This is the shortfall to top up: a total of 4.5 against a balance of 1.2 passes
                // 3.3 as "recharge_amount". getTotalAmount counts pick-and-pay as the check does.
                val rechargeAmount = getTotalAmount() - mWalletBalance

                // The shortfall goes out as a Double extra named recharge_amount; when the user
                // comes back, onResume fetches the balance again.
                val intent: Intent = Intent(activity, WalletActivity::class.java)
                intent.putExtra("recharge_amount", rechargeAmount)
                startActivity(intent)
            }

            override fun onNegativeClick() {
            }
        })
    }

    /**
     * True only when the wallet radio button is the checked one; with nothing checked the group
     * reports -1, so this is false.
     */
    private fun isPayingFromWallet(): Boolean {
        val paymentOptionGroup: RadioGroup = requireView().findViewById(R.id.item_details_payment_option_group)
        return paymentOptionGroup.checkedRadioButtonId == R.id.walletRadioButton
    }

    /**
     * Base fare plus extra-help fare, or the base fare alone when the first entry's helpTotal is
     * null or 0.0. For example 3.0 + 1.5 gives 4.5 with helpers and 3.0 without. Pick-and-pay adds
     * its charge and amount.
     */
    private fun getTotalAmount(): Double {
        val fareData: FareModelCalculationResponse.FareData? = mItemDetailsPagerInteractorListener.getFareData()
        val mShipmentRequest: List<ShipmentRequest?>? = mItemDetailsPagerInteractorListener.getShipmentRequestData()
        var amount: Double
        val paymentFare: Double = fareTotal(fareData?.fare)
        var extraFare: Double = fareTotal(fareData?.extraHelp?.fare)
        amount = paymentFare + extraFare
        // The extra-help fare counts only when helpTotal, not helpCount, is set and non-zero;
        // setFareUI and isBalanceSufficient use the same test.
        if (mShipmentRequest!![0]!!.helpTotal == null || mShipmentRequest[0]!!.helpTotal == 0.0) {
            amount = paymentFare
        }
        if (mShipmentRequest[0]!!.pick_pay == 1) {
            amount += fareTotal(mShipmentRequest[0]!!.pick_pay_charge) + fareTotal(mShipmentRequest[0]!!.pick_pay_amount)
        }
        return amount
    }

    /**
     * Runs setFareUI first from the current fare data, then resets both sender fields to the
     * stored registered number and name, so a sender typed or picked before a later reveal is
     * replaced. With helpCount above zero it records the count and starts a fare recalculation
     * through showExtraHelpLayoutControls. It passes the pick-and-pay amount when pick_pay is 1
     * and 0.0 otherwise; with pick_pay 1 and a null amount, no recalculation starts. With no
     * helpers the flags keep their earlier values and no request is made.
     */
    private fun setUI(shipmentRequestData: List<ShipmentRequest?>?) {
        setFareUI(shipmentRequestData!!, mItemDetailsPagerInteractorListener.getFareData())

        /*SET DEFAULT SENDER DATA*/
        requireView().findViewById<WagonEditText>(R.id.senderNumberET).setText(UserPreferences().getRegisteredMobileNumber())
        /*SET DEFAULT SENDER DATA*/
        requireView().findViewById<WagonEditText>(R.id.senderNameET).setText(UserPreferences().getName())

        if (shipmentRequestData[0]!!.helpCount > 0) {
            mCurrentHelpCount = shipmentRequestData[0]!!.helpCount
            isExtraHelpSelected = true

            if (shipmentRequestData[0]!!.pick_pay == 1) {
                isPickPaySelected = true

                val price =  shipmentRequestData[0]?.pick_pay_amount
                if (price != null) {
                    showExtraHelpLayoutControls(mCurrentHelpCount, price.toDouble())
                }

            } else {
                showExtraHelpLayoutControls(mCurrentHelpCount, 0.0)
            }
        }

    }

    /**
     * Draws a provisional total from the fare data already held, then requests a new fare, whose
     * answer redraws the total. With one or more helpers the total is fare + extra-help fare +
     * pick amount, plus the fare data's pick_and_pay charge when the amount isn't 0.0. For
     * example, fare 3.0, extra 1.5, amount 2.0 and charge 0.5 show 7.0. With no helpers the
     * extra-help fare is left out and the new fare is requested for one helper.
     */
    private fun showExtraHelpLayoutControls(mExtraHelpCount: Int, mPickPayAmount: Double) {
        // Kept for the fare response below, which redraws the total with it.
        mPickValue = mPickPayAmount
        val fareData: FareModelCalculationResponse.FareData? = mItemDetailsPagerInteractorListener.getFareData()
        val paymentFare: Double = fareTotal(fareData?.fare)
        val extraHelpFare: Double = fareTotal(fareData?.extraHelp?.fare)
        val total: Double = paymentFare + extraHelpFare + mPickPayAmount
        if (mExtraHelpCount >= 1) {
            (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = (View.VISIBLE)
            (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(total + if (mPickPayAmount == 0.0) 0.0 else mItemDetailsPagerInteractorListener.getFareData()!!.pick_and_pay!!))
            isExtraHelpSelected = true
            isPickPaySelected = mPickPayAmount > 0
            showExtraHelpCounter(mExtraHelpCount)
        } else {
            (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = View.VISIBLE
            isPickPaySelected = mPickPayAmount > 0
            (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(paymentFare + mPickPayAmount + if (mPickPayAmount == 0.0) 0.0 else mItemDetailsPagerInteractorListener.getFareData()!!.pick_and_pay!!)
            isExtraHelpSelected = false
            hideExtraHelpCounter()
        }
    }

    /**
     * Even with extra help off, the fare request is made with a count of 1; isExtraHelpSelected
     * being false then keeps the extra-help fare out of the redrawn total.
     */
    private fun hideExtraHelpCounter() {
        calculateFare(1)
    }

    private fun showExtraHelpCounter(mCount: Int) {
        calculateFare(mCount)
    }

    /**
     * Same request, always with the progress dialog shown.
     */
    private fun calculateFare(mCurrentHelpCount: Int) {
        calculateFare(mCurrentHelpCount, true)
    }

    /**
     * Posts a fare-model request built from CommonCode's distance and duration, the business flag
     * from preferences, the selected model and the helper count, with extraHelp always true. On
     * success the new FareData is stored in the listener, so later reads by getTotalAmount and
     * isBalanceSufficient see it, and the total is redrawn with mPickValue. A failed call, a null
     * body or a success that isn't true only closes the dialog and keeps the earlier fare.
     */
    private fun calculateFare(mCurrentHelpCount: Int, showProgress: Boolean) {
        if (showProgress) {
            showProgressDialog("")
        }
        val request: FareModelCalculationRequest = FareModelCalculationRequest()
        request.distance = CommonCode().getDistances()
        request.duration = CommonCode().getDuration()
        request.extraHelp = (true)
        request.isBusiness = UserPreferences().isUserBusiness()
        request.modelId = mItemDetailsPagerInteractorListener.getSelectedModelID()
        request.extraHelpCount = (mCurrentHelpCount)

        WagonServicesHelper().wagonServices.calculateFareForModel(request).enqueue(object : Callback<FareModelCalculationResponse?> {

            override fun onFailure(call: Call<FareModelCalculationResponse?>, t: Throwable) {
                if (showProgress) {
                    destroyDialog()
                }
            }

            override fun onResponse(call: Call<FareModelCalculationResponse?>, response: Response<FareModelCalculationResponse?>?) {
                if (showProgress) {
                    destroyDialog()
                }
                if (response != null) {
                    val response: FareModelCalculationResponse? = response.body()
                    if (response != null && response.success == true) {
                        val fareData: FareModelCalculationResponse.FareData? = response
                                ?.fareData
                        // Stored before drawing, so the pick_and_pay charge that the redraw reads
                        // through the listener comes from this same answer.
                        mItemDetailsPagerInteractorListener.setFareData(fareData)

                        showFareDetailsOnUI(fareData, mPickValue)
                    }
                }
            }
        })
    }

    /**
     * Redraws only the total row, with the same sums as showExtraHelpLayoutControls;
     * isExtraHelpSelected decides whether the extra-help fare is in it. The breakdown rows set by
     * setFareUI are left as they are. Any exception, for example when the view is gone by the time
     * the fare answer arrives, is swallowed and the old text stays.
     */
    private fun showFareDetailsOnUI(mFareData: FareModelCalculationResponse.FareData?, mPickPayAmount: Double) {
        try {
            val paymentFare = fareTotal(mFareData?.fare)
            val extraHelpFare = fareTotal(mFareData?.extraHelp?.fare)
            val total = paymentFare + extraHelpFare + mPickPayAmount
            if (isExtraHelpSelected) {
                (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(total + if (mPickPayAmount == 0.0) 0.0 else mItemDetailsPagerInteractorListener.getFareData()!!.pick_and_pay!!))
            } else {
                (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(paymentFare + mPickPayAmount + if (mPickPayAmount == 0.0) 0.0 else mItemDetailsPagerInteractorListener.getFareData()!!.pick_and_pay!!))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Lays out the breakdown from the first shipment entry. When helpTotal is set and not 0.0, it
     * shows the fare, the extra-help fare and their sum, for example 3.0, 1.5 and 4.5; otherwise
     * it shows only the total row, holding the base fare. With pick_pay 1 it also shows a pick-pay
     * row with amount plus charge and rewrites the total row, and without helpers it brings back
     * the fare row so the base fare is listed. Any other pick_pay value hides the pick-pay row.
     */
    private fun setFareUI(mRequest: List<ShipmentRequest?>, mFareData: FareModelCalculationResponse.FareData?) {
        val paymentFare = fareTotal(mFareData?.fare)
        val extraFare = fareTotal(mFareData?.extraHelp?.fare)
        val extraHelpCount = mRequest[0]!!.helpTotal
        val totalPayment = paymentFare + extraFare
        if (extraHelpCount != null && extraHelpCount != 0.0) {
            (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById(R.id.payment_details_extra_help_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById(R.id.payment_details_fare_layout) as LinearLayout).visibility = View.VISIBLE

            (requireView().findViewById(R.id.shipment_detail_fare) as WagonTextView).text = getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(paymentFare)
            (requireView().findViewById(R.id.shipment_detail_exra_help_fare) as WagonTextView).text = getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(extraFare)
            (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(totalPayment)
        } else {
            (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = (View.VISIBLE)
            (requireView().findViewById(R.id.payment_details_extra_help_layout) as LinearLayout).visibility = (View.GONE)
            (requireView().findViewById(R.id.payment_details_fare_layout) as LinearLayout).visibility = (View.GONE)
            (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(paymentFare))
        }
        if (mRequest[0]!!.pick_pay.toInt() == 1) {
            (requireView().findViewById(R.id.payment_details_pick_pay_layout) as LinearLayout).visibility = (View.VISIBLE)
            (requireView().findViewById(R.id.payment_details_pick_pay_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(if (mRequest[0]?.pick_pay_amount == null) null else mRequest[0]?.pick_pay_amount!! + mRequest[0]!!.pick_pay_charge!!))
            (requireView().findViewById(R.id.shipment_detail_total_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(totalPayment))
            if (mRequest[0]?.helpTotal == null || mRequest[0]?.helpTotal == 0.0) {
                (requireView().findViewById(R.id.payment_details_total_layout) as LinearLayout).visibility = (View.VISIBLE)
                (requireView().findViewById(R.id.payment_details_fare_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById(R.id.shipment_detail_fare) as WagonTextView).text = (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(paymentFare))
            }
        } else {
            (requireView().findViewById(R.id.payment_details_pick_pay_layout) as LinearLayout).visibility = (View.GONE)
        }
    }

    /**
     * Fetches the balance again on every resume, so a top-up made in WalletActivity shows when the
     * user returns. The balance comes from the first data entry; a missing body, empty data or
     * null balance all end in the catch with 0.0. A failed call leaves mWalletBalance and the
     * label unchanged.
     */
    override fun onResume() {
        super.onResume()
        WagonServicesHelper().wagonServices.getWalletBalance("" + UserPreferences().userID).enqueue(object : Callback<WalletBalanceResponse?> {
            override fun onResponse(call: Call<WalletBalanceResponse?>, response: Response<WalletBalanceResponse?>?) {
                // View lookups run only while the fragment has its view, since this callback can
                // arrive at any time after onResume, also after the user has left the screen.
                if (view != null) {
                    // Once the radio button is found, the balance is stored and written into its
                    // label in place of the {wallet_amount} placeholder, as the Double's plain
                    // text, for example 12.5.
                    if (requireView().findViewById<RadioButton>(R.id.walletRadioButton) != null) {
                        try {
                            mWalletBalance = (response?.body() as WalletBalanceResponse).data?.get(0)?.balance!!
                        } catch (e: Exception) {
                            mWalletBalance = 0.0
                        }
                        (requireView().findViewById(R.id.walletRadioButton) as RadioButton).text = (resources.getString(R.string.wallet_balance_amount).replace("{wallet_amount}", "" + mWalletBalance))
                    }
                }
            }

            override fun onFailure(call: Call<WalletBalanceResponse?>, t: Throwable) {
            }
        })
    }

    /**
     * A balance of 0.0 or below fails at once, whatever the total. Otherwise the total follows
     * getTotalAmount: fare plus extra-help fare, plus the request's pick-pay charge and amount
     * when pick_pay is 1. Any exception while adding up, such as one from an empty request list,
     * returns false and so leads to the insufficient-balance prompt.
     */
    private fun isBalanceSufficient(mFareData: FareModelCalculationResponse.FareData?, mRequest: List<ShipmentRequest?>?): Boolean {
        return if (mWalletBalance > 0) {
            try {
                val paymentFare: Double = fareTotal(mFareData?.fare)
                val extraFare: Double = fareTotal(mFareData?.extraHelp?.fare)
                val extraHelpCount: Double? = mRequest!![0]!!.helpTotal
                // Example: fare 3.0, extra-help fare 1.5, pick-pay charge 0.5 and amount 2.0 give
                // a total of 7.0. With helpers, a balance of 7.0 is enough and 6.9 is not.
                var total: Double = paymentFare + extraFare
                if (mRequest[0]!!.pick_pay.toInt() == 1) {
                    total += fareTotal(mRequest[0]!!.pick_pay_charge) + fareTotal(mRequest[0]!!.pick_pay_amount)
                }
                // Without extra help (helpTotal null or 0.0), the extra-help fare is left out. In
                // the example above that is 5.5, so 6.0 passes.
                if (extraHelpCount != null && extraHelpCount != 0.0) mWalletBalance >= total else mWalletBalance >= total - extraFare
            } catch (e: Exception) {
                false
            }

        } else {
            false
        }

    }

    /**
     * Always returns "KNET", whichever radio button is checked; createShipment gives every
     * shipment entry this value.
     */
    private fun getSelectedPaymentMethod(): String? {
        return "KNET"
    }

    /**
     * Set by getInstance on the instance it returns. An instance the system re-creates (on
     * rotation or process restore) takes its host activity in onAttach instead.
     */
    private lateinit var mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener

    /**
     * Keeps a listener already set by getInstance; only an instance without one takes the host
     * activity. A host that doesn't implement ItemDetailsPagerInteractorListener makes the cast
     * throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!::mItemDetailsPagerInteractorListener.isInitialized) mItemDetailsPagerInteractorListener = context as ItemDetailsPagerInteractorListener
    }

    companion object {
        /**
         * The listener passed here can be any object that implements the interface, not only the
         * host activity.
         */
        fun getInstance(mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener): ItemsPaymentSummaryFragment {
            val fragment = ItemsPaymentSummaryFragment()
            fragment.mItemDetailsPagerInteractorListener = (mItemDetailsPagerInteractorListener)
            return fragment
        }
    }


}

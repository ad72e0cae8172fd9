/*
 * Shows a shipment's payment breakdown in a dialog, lets the user choose Wallet or KNET, and
 * reports the choice to a caller-supplied listener. getInstance puts either a new ShipmentRequest
 * or an existing scheduled ShipmentDetail into the arguments and sets the listener. onCreateView
 * reads whichever one is present, and onViewCreated fills the fare rows and wires the buttons to
 * match. onResume fetches the wallet balance into mWalletBalance, which the confirm button checks
 * before a wallet payment. When the balance is short, a prompt opens WalletActivity with the
 * missing amount, worked out by getTotalAmount.
 */
package com.talmeto.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.response.ShipmentDetailsResponse
import com.talmeto.models.response.WalletBalanceResponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import com.talmeto.wallet.WalletActivity

import io.zaltarix.androidlibrary.base.BaseDialogFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduledShipmentPaymentDialogFragment : BaseDialogFragment() {

    /**
     * Set in onCreateView from "shipment_scheduled". At most one of this and mNormalShipment is
     * non-null, and that one picks the branch that onViewCreated and getTotalAmount follow.
     */
    private var mShipmentScheduled: ShipmentDetailsResponse.Data.ShipmentDetail? = null
    /**
     * Stays 0.0 until onResume's balance request answers, and drops back to 0.0 when the reply
     * can't be read. While it is 0.0 or less, both isBalanceSufficient overloads return false, so
     * choosing Wallet leads to the recharge prompt.
     */
    private var mWalletBalance: Double = 0.0
    var mNormalShipment: ShipmentRequest? = null
    /**
     * True when the shipment's pick-pay flag equals 1; onViewCreated then hides the wallet option
     * and pre-selects KNET.
     */
    var mIsPickPay = false

    /**
     * The caller's listener, set only by getInstance on the instance it returns. A dialog the
     * system re-creates has none and closes itself in onCreate.
     */
    lateinit var mShipmentPaymentListener: ShipmentPaymentDialogListener

    /**
     * The dialog closes itself only for the close icon; after proceedWithPayment or
     * cancelShipment, any closing is up to the listener.
     */
    interface ShipmentPaymentDialogListener {
        /**
         * Receives the string returned by getSelectedPaymentMethod, either "Wallet" or "KNET".
         */
        fun proceedWithPayment(mPaymentMethod: String)

        fun closeWithoutPayment()

        fun cancelShipment()
    }

    companion object {

        /**
         * Stores the request under "shipment", which onCreateView turns into the full breakdown
         * and a non-cancelable dialog. The listener is set on the instance rather than in the
         * bundle, so it is lost when the system re-creates the fragment.
         */
        fun getInstance(
            mShipment: ShipmentRequest,
            mShipmentPaymentDialogListener: ShipmentPaymentDialogListener
        ): ScheduledShipmentPaymentDialogFragment {
            val paymentDetailsDialog = ScheduledShipmentPaymentDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("shipment", mShipment)
            paymentDetailsDialog.mShipmentPaymentListener = mShipmentPaymentDialogListener
            paymentDetailsDialog.arguments = bundle
            return paymentDetailsDialog
        }

        /**
         * Stores the detail under "shipment_scheduled", which onCreateView turns into a total-only
         * view and a cancelable dialog.
         */
        fun getInstance(
            mShipment: ShipmentDetailsResponse.Data.ShipmentDetail,
            mShipmentPaymentDialogListener: ShipmentPaymentDialogListener
        ): ScheduledShipmentPaymentDialogFragment {
            val paymentDetailsDialog = ScheduledShipmentPaymentDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("shipment_scheduled", mShipment)
            paymentDetailsDialog.mShipmentPaymentListener = mShipmentPaymentDialogListener
            paymentDetailsDialog.arguments = bundle
            return paymentDetailsDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has no listener, so it
        // closes and the user opens it again from the screen.
        if (!::mShipmentPaymentListener.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the inflated layout's own background show in place
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to run before the window's content is set, so it is done here while
        // the dialog is being built.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // getInstance always sets arguments, and the key present chooses the mode. With neither
        // key, both shipment fields stay null and onViewCreated only sets up the radio buttons,
        // cancel and close.
        if (arguments!!.containsKey("shipment")) {
            mNormalShipment = arguments?.getParcelable<ShipmentRequest>("shipment")
            mIsPickPay = mNormalShipment?.pick_pay == 1
            // Not cancelable, so back presses and outside touches are ignored; the user must use
            // close, confirm or cancel.
            this.isCancelable = false
        } else if (arguments!!.containsKey("shipment_scheduled")) {
            mShipmentScheduled = arguments?.getParcelable<ShipmentDetailsResponse.Data.ShipmentDetail?>("shipment_scheduled")
            mIsPickPay = mShipmentScheduled?.pickPay == 1
            this.isCancelable = true
        }
        return inflater.inflate(R.layout.dialog_scheduled_shipment_payment_detail, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With help above 0, the help, fare and total rows all show. Otherwise only the total row
        // shows, until the pick-pay branch below may bring the fare row back.
        if (mNormalShipment != null) {
            if (mNormalShipment?.helpTotal!! > 0) {
                requireView().findViewById<LinearLayout>(R.id.payment_details_extra_help_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.payment_details_extra_help_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility = View.VISIBLE
            }
            // The pick-pay row shows amount plus charge, e.g. 5.0 + 0.5 gives 5.5. With no help
            // charge the fare and total rows are shown again, so such a shipment lists fare, total
            // and pick-pay rows.
            if (mNormalShipment!!.pick_pay == 1) {
                requireView().findViewById<LinearLayout>(R.id.payment_details_pick_pay_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<WagonTextView>(R.id.payment_details_pick_pay_fare).text =
                    (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mNormalShipment!!.pick_pay_amount?.plus(mNormalShipment!!.pick_pay_charge!!))
                )
                if (mNormalShipment!!.helpTotal != null && mNormalShipment!!.helpTotal != 0.0) {
                } else {
                    requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.VISIBLE
                }

            } else {
                requireView().findViewById<LinearLayout>(R.id.payment_details_pick_pay_layout).visibility = View.GONE
            }

            // The total row shows total unchanged; the help row shows helpTotal on its own.
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_total_fare).text =
                (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mNormalShipment?.total))
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_exra_help_fare).text =
                (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mNormalShipment?.helpTotal))
            // The total holds the extra-help charge, so the fare row shows the total without it.
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_fare).text =
                (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mNormalShipment?.total?.minus(mNormalShipment?.helpTotal ?: 0.0)))
            // Only wallet payments are gated on the fetched balance; KNET goes straight to the
            // listener. The dialog stays open in both cases.
            requireView().findViewById<WagonButton>(R.id.confirmCL)?.setOnClickListener {
                if (isPayingFromWallet()) {
                    if (isBalanceSufficient(mNormalShipment)) {
                        mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
                    } else {
                        showInsufficientBalancePrompt()
                    }
                } else {
                    mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
                }
            }
        } else if (mShipmentScheduled != null) {
            // A scheduled shipment shows only the total row, filled from its fare; the pick-pay
            // row keeps its layout default.
            requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.payment_details_extra_help_layout).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.GONE

            requireView().findViewById<WagonTextView>(R.id.shipment_detail_total_fare).text =
                (getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mShipmentScheduled!!.fare))
            // Same flow as above, but the balance is compared with the scheduled fare.
            requireView().findViewById<WagonButton>(R.id.confirmCL)?.setOnClickListener {
                if (isPayingFromWallet()) {
                    if (isBalanceSufficient(mShipmentScheduled)) {
                        mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
                    } else {
                        showInsufficientBalancePrompt()
                    }
                } else {
                    mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
                }
            }
        }
        // Pick-pay hides Wallet and checks KNET, so confirm can only report "KNET". Otherwise
        // nothing is checked in code, and any default selection comes from the layout.
        if (mIsPickPay) {
            requireView().findViewById<RadioButton>(R.id.walletRadioButton).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.walletRadioButton).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).visibility = View.VISIBLE
        }
        // Notifies without dismissing; closing is left to the listener.
        requireView().findViewById<WagonTextView>(R.id.confirmCancelShipment)?.setOnClickListener {
            mShipmentPaymentListener.cancelShipment()
        }
        // The dialog is dismissed before the listener hears of it, so the listener runs with the
        // dialog already closing.
        requireView().findViewById<ImageView>(R.id.payment_details_close)?.setOnClickListener {
            this@ScheduledShipmentPaymentDialogFragment.dismiss()
            mShipmentPaymentListener.closeWithoutPayment()
        }
    }

    /**
     * Reads the radio group's current selection at the moment of the click, not a stored value.
     */
    private fun isPayingFromWallet(): Boolean {
        val checkedId: Int = requireView().findViewById<RadioGroup>(R.id.item_details_payment_option_group)
            .checkedRadioButtonId
        return checkedId == R.id.walletRadioButton
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window: Window? = dialog?.window
        if (window?.attributes != null) {
            // The enter and exit animation style goes on the window attributes once the dialog and
            // its window exist.
            window.attributes.windowAnimations = R.style.dialogAanimation
        }
    }

    private fun getSelectedPaymentMethod(): String {
        val checkedId: Int = requireView().findViewById<RadioGroup>(R.id.item_details_payment_option_group)
            .checkedRadioButtonId
        // Any id other than the wallet button, including -1 when nothing is checked, maps to
        // "KNET".
        return if (checkedId == R.id.walletRadioButton) "Wallet" else "KNET"
    }

    /**
     * Returns false when the balance is 0 or less, or when a needed value is null, since the
     * thrown exception is caught and result stays false.
     */
    private fun isBalanceSufficient(mFareData: ShipmentRequest?): Boolean {
        var result = false
        if (this.mWalletBalance > 0) {
            try {
                val fare = mFareData?.total
                val fareWithHelp = mFareData?.helpTotal
                var total: Double? = null
                if (mFareData != null && fareWithHelp != null) {
                    // The total already holds the help charge, e.g. fare 8.0 + helpTotal 2.0 = total 10.0.
                    total = mFareData.total!!
                }
                // Pick-and-pay shipments need both charge and amount; a missing one ends the check as insufficient
                if (mFareData != null && mFareData.pick_pay == 1 && total != null) {
                    mFareData.pick_pay_charge!!
                    mFareData.pick_pay_amount!!
                }
                // Both branches compare against the shipment total, because fare is read from
                // total as well. For example, balance 9.0 with total 10.0 gives false, and 10.0
                // with 10.0 gives true.
                if (mFareData?.helpTotal != null && mFareData.helpTotal != 0.0) {
                    if (mWalletBalance >= total!!) {
                        result = true
                    }
                } else {
                    if (mWalletBalance >= fare!!) {
                        result = true
                    }
                }
            } catch (exception: Exception) {
            }
        }
        return result
    }

    /**
     * True only for a positive balance at least equal to fare; a null fare throws inside the try
     * and gives false.
     */
    private fun isBalanceSufficient(mFareData: ShipmentDetailsResponse.Data.ShipmentDetail?): Boolean {
        var result = false
        if (this.mWalletBalance > 0) {
            try {
                val fare = mFareData?.fare
                if (mWalletBalance >= fare!!) {
                    result = true
                }
            } catch (exception: Exception) {
            }
        }
        return result
    }

    /**
     * On Recharge, the prompt opens WalletActivity on top; on Cancel, it does nothing. Either way
     * this payment dialog stays open underneath.
     */
    private fun showInsufficientBalancePrompt() {
        val dialog = CustomDialog()
        val title = getString(R.string.insufficent_balance_title)
        val message = getString(R.string.insufficient_balance_body)
        val positiveText = getString(R.string.recharge)
        val negativeText = getString(R.string.cancel)
        dialog.showAlertPopupDoubleButton(
            title, message, positiveText, negativeText, false, object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    // The shortfall is the total minus the current balance, e.g. 10.0 − 3.5 = 6.5.
                    // If the balance has not loaded yet it is 0.0, so the whole total is
                    // requested.
                    val amountToRecharge = this@ScheduledShipmentPaymentDialogFragment.getTotalAmount() - this@ScheduledShipmentPaymentDialogFragment.mWalletBalance
                    val intent =
                        Intent(this@ScheduledShipmentPaymentDialogFragment.activity, WalletActivity::class.java)
                    intent.putExtra("recharge_amount", amountToRecharge)
                    this@ScheduledShipmentPaymentDialogFragment.startActivity(intent)
                }

                override fun onNegativeClick() {}
            }, requireActivity()
        )
    }

    /**
     * Gives the amount used for the recharge shortfall: the request's total, the scheduled
     * shipment's fare, or 0.0 when neither shipment is set.
     */
    fun getTotalAmount(): Double {
        if (mNormalShipment != null) {
            var total = mNormalShipment!!.total
            // The total already holds the help charge (distanceTotal is kilometres), as in
            // isBalanceSufficient.
            val fareWithHelp = mNormalShipment!!.total
            var totalFare: Double? = null
            if (fareWithHelp != null) {
                totalFare = fareWithHelp
            }
            // Both branches return the request's total, so the help charge does not change the
            // result.
            if (mNormalShipment!!.helpTotal != 0.0) {
                return totalFare!!
            } else {
                return total!!
            }
        } else if (mShipmentScheduled != null) {
            val fare = mShipmentScheduled?.fare
            return fare!!
        } else {
            return 0.0
        }
    }


    override fun onResume() {
        super.onResume()
        val window: Window? = dialog!!.window
        val params = window!!.attributes
        // Stretches the dialog to the screen width with height fitted to content, applied on each
        // resume once the window exists.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = params
        try {
            // The balance is fetched again on every resume, so coming back from WalletActivity
            // after a recharge refreshes the balance and the wallet label.
            WagonServicesHelper().wagonServices.getWalletBalance("" + UserPreferences().userID).enqueue(object : Callback<WalletBalanceResponse> {
                    override fun onResponse(call: Call<WalletBalanceResponse>, response: Response<WalletBalanceResponse>) {
                        // The dialog may be closed before the balance arrives; then there is no view to show it in.
                        if (view == null) return
                        try {
                            // A missing body, an empty data list or a null balance throws here and
                            // is caught, giving 0.0.
                            this@ScheduledShipmentPaymentDialogFragment.mWalletBalance =
                                response.body()!!.data?.get(0)?.balance!!
                        } catch (exception: Exception) {
                            this@ScheduledShipmentPaymentDialogFragment.mWalletBalance = 0.0
                        }
                        // The label's "{wallet_amount}" placeholder is replaced with the raw
                        // Double text, e.g. "12.5", not with formatCurrency output.
                        requireView().findViewById<RadioButton>(R.id.walletRadioButton).text =
                            (this@ScheduledShipmentPaymentDialogFragment.resources.getString(R.string.wallet_balance_amount).replace(
                                "{wallet_amount}",
                                "" + mWalletBalance,
                                false
                            ))
                    }

                    // On failure the previous balance and label are kept, 0.0 on the first resume.
                    override fun onFailure(call: Call<WalletBalanceResponse>, t: Throwable) {}
                })
        } catch (exception: Exception) {
        }
    }
}

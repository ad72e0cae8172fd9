/*
 * Shows a shipment's fare breakdown in a dialog the user can't cancel, lets the user pick the
 * wallet or the other payment method, and reports the chosen action to a caller-supplied listener.
 * getInstance puts the shipment in the arguments and sets the listener. onCreateView reads the
 * shipment and the pick-pay flag, and onViewCreated then fills the rows, the radio buttons and the
 * click handlers. Each onResume sizes the window and fetches the wallet balance asynchronously
 * into mWalletBalance, which the confirm button reads. Until that request succeeds the balance is
 * 0, so a wallet payment confirmed earlier always gets the insufficient-balance prompt.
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
import com.talmeto.models.response.Shipment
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

class ShipmentPaymentDialogFragment : BaseDialogFragment() {
    /**
     * Read from the arguments in onCreateView. It stays null if the bundle lacks "shipment", and
     * then onViewCreated leaves every fare row as the layout defines it.
     */
    var mShipment: Shipment? = null
    /**
     * True only when the shipment's pick_pay is 1. It hides the wallet option so only the other
     * method can be chosen.
     */
    var mIsPickPay: Boolean = false
    /**
     * Set by the balance request in onResume. It is reset to 0 whenever the response can't be
     * read, and isBalanceSufficient treats 0 as too little.
     */
    private var mWalletBalance: Double = 0.toDouble()

    /**
     * The caller's listener, set only by getInstance on the instance it returns. A dialog the
     * system re-creates has none and closes itself in onCreate.
     */
    lateinit var mShipmentPaymentListener: ShipmentPaymentDialogListener

    /**
     * None of these callbacks is followed by a dismiss in this class, so the listener decides
     * whether and how the dialog closes.
     */
    interface ShipmentPaymentDialogListener {
        fun proceedWithPayment(mPaymentMethod: String)
        fun closeWithoutPayment()
        fun cancelShipment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has no listener, so it
        // closes and the user opens it again from the screen.
        if (!::mShipmentPaymentListener.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The key must match the one getInstance writes, or the shipment comes back null.
        mShipment = arguments?.getParcelable("shipment")
        // A missing shipment counts as pick_pay 0, so the flag is false.
        mIsPickPay = (mShipment?.pick_pay ?: 0) == 1

        // Back presses and outside taps don't close the dialog. Only the three listener actions
        // lead out of it.
        isCancelable = false

        return inflater.inflate(R.layout.dialog_shipment_payment_detail, container, false)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background lets the layout's own shape show. The title feature is
        // requested here, before any content is set.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With help_total above 0, the extra-help, fare and total rows all show. Otherwise only
        // the total row shows, unless the pick-pay branch below brings the fare row back.
        if (mShipment != null) {
            if (mShipment!!.help_total > 0) {
                requireView().findViewById<LinearLayout>(R.id.payment_details_extra_help_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.payment_details_extra_help_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility = View.VISIBLE
            }

            if (mShipment != null && mShipment!!.pick_pay == 1) {
                requireView().findViewById<LinearLayout>(R.id.payment_details_pick_pay_layout).visibility =
                    View.VISIBLE
                // Shows pick_pay_amount plus pick_pay_charge, for example 3.0 + 0.5 = 3.5. A null
                // amount passes null to formatCurrency, while a non-null amount with a null charge
                // throws here.
                requireView().findViewById<WagonTextView>(R.id.payment_details_pick_pay_fare).text = getString(
                    R.string.kuwait_dinar
                ) + " " + Utilities.formatCurrency(
                    if (mShipment!!.pick_pay_amount != null) (mShipment!!.pick_pay_amount!!) + mShipment!!.pick_pay_charge!! else null
                )

                // With no extra help, a pick-pay shipment still shows the fare and total rows.
                // Only the extra-help row stays hidden.
                if ((mShipment!!.help_total) == 0.0) {
                    requireView().findViewById<LinearLayout>(R.id.payment_details_total_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.payment_details_fare_layout).visibility =
                        View.VISIBLE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.payment_details_pick_pay_layout).visibility =
                    View.GONE
            }

            // With total 5.5 and help_total 1.5, these rows read 5.5, 1.5 and 4.0.
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_total_fare).text =
                getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mShipment!!.total)
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_exra_help_fare).text =
                getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mShipment!!.help_total)
            // The total holds the extra-help charge, so the fare row shows the total without it.
            requireView().findViewById<WagonTextView>(R.id.shipment_detail_fare).text =
                getString(R.string.kuwait_dinar) + " " + Utilities.formatCurrency(mShipment!!.total - mShipment!!.help_total)

        }

        // For pick-pay the other method is pre-checked, so getSelectedPaymentMethod can't return
        // "Wallet". The else branch checks neither button.
        if (mIsPickPay) {
            requireView().findViewById<RadioButton>(R.id.walletRadioButton).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.walletRadioButton).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.knetRadioButton).visibility = View.VISIBLE
        }

        // Only a wallet payment is gated on the balance. The other method goes straight to the
        // listener.
        requireView().findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            if (isPayingFromWallet()) {
                if (isBalanceSufficient(mShipment)) {
                    mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
                } else {
                    showInsufficientBalancePrompt()
                }
            } else {
                mShipmentPaymentListener.proceedWithPayment(getSelectedPaymentMethod())
            }
        }

        // Closing doesn't dismiss the dialog here; the listener must do it.
        requireView().findViewById<ImageView>(R.id.payment_details_close).setOnClickListener {
            mShipmentPaymentListener.closeWithoutPayment()
        }

        // Cancelling the shipment is also left entirely to the listener.
        requireView().findViewById<WagonTextView>(R.id.confirmCancelShipment).setOnClickListener {
            mShipmentPaymentListener.cancelShipment()
        }

    }

    /**
     * checkedRadioButtonId is -1 when nothing is checked, which gives false here and skips the
     * balance check.
     */
    private fun isPayingFromWallet(): Boolean {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.item_details_payment_option_group)
        return radioGroup.checkedRadioButtonId == R.id.walletRadioButton
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies the dialog's enter and exit animation style once the dialog and its window
        // exist.
        dialog?.window?.attributes?.windowAnimations = R.style.dialogAanimation
    }

    /**
     * Returns one of two fixed strings for the listener. Any state other than the wallet button
     * being checked, including no selection, gives "KNET".
     */
    private fun getSelectedPaymentMethod(): String {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.item_details_payment_option_group)

        if (radioGroup.checkedRadioButtonId == R.id.walletRadioButton) {
            return "Wallet"
        }

        return "KNET"
    }

    /**
     * A balance of zero or less, or any exception (such as a null total), counts as insufficient.
     * The total already holds the extra-help charge: with help_total 1.5 and total 5.5, a balance
     * of 5.5 or more is needed.
     */
    private fun isBalanceSufficient(mFareData: Shipment?): Boolean {
        // Starting at false makes a balance of 0 or less, or any exception below, end as
        // insufficient.
        var isBalanceSufficient = false
        if (mWalletBalance > 0) {
            try {
                val minPrice = mFareData?.total
                val allServicesAmount: Double? =
                    if (mFareData != null) mFareData.total else null
                if (mFareData != null && mFareData.pick_pay == 1 && allServicesAmount != null) {
                    // Result is unused; fails (balance treated as insufficient) when pick-pay values are missing
                    allServicesAmount.toDouble() + (mFareData.pick_pay_charge)!!.toDouble() + (mFareData.pick_pay_amount)!!.toDouble()
                }
                // Both branches compare the balance with total. With a balance of 5.0 and a total
                // of 5.5, the result is false.
                if ((mFareData?.help_total) != null && mFareData.help_total != 0.0) {
                    isBalanceSufficient = mWalletBalance >= allServicesAmount!!
                } else {
                    isBalanceSufficient = mWalletBalance >= minPrice!!
                }
            } catch (e: Exception) {
            }
        }
        return isBalanceSufficient
    }

    /**
     * The positive button opens the wallet screen with the shortfall, and the negative one does
     * nothing. This dialog stays open either way.
     */
    private fun showInsufficientBalancePrompt() {
        CustomDialog().showAlertPopupDoubleButton(getString(R.string.insufficent_balance_title),
            getString(R.string.insufficient_balance_body),
            getString(R.string.recharge),
            getString(R.string.cancel),
            false,
            object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    // With a total of 5.5 and a balance of 2.0, the wallet screen gets 3.5 as
                    // "recharge_amount".
                    val missingAmount: Double = (getTotalAmount(mShipment) - mWalletBalance)
                    val intent = Intent(activity, WalletActivity::class.java)
                    intent.putExtra("recharge_amount", missingAmount)
                    startActivity(intent)
                }

                override fun onNegativeClick() {
                }
            }, requireActivity())
    }

    companion object {

        /**
         * The listener goes on the instance rather than in the bundle, so it lives only as long as
         * this object. A re-created dialog lacks it and closes in onCreate.
         */
        fun getInstance(
            mShipment: Shipment,
            mShipmentPaymentDialogListener: ShipmentPaymentDialogListener
        ): ShipmentPaymentDialogFragment {
            val dialog = ShipmentPaymentDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("shipment", mShipment)
            dialog.mShipmentPaymentListener = mShipmentPaymentDialogListener
            dialog.arguments = bundle
            return dialog
        }
    }


    /**
     * Expects a non-null shipment. A null one takes the first branch and throws on fare!!. It
     * returns total, which already holds the extra-help charge (distance_total is kilometres).
     */
    fun getTotalAmount(mFareData: Shipment?): Double {
        val minPrice = (mFareData?.total)
        val fare = mFareData?.total

        // Both branches return total, so help_total has no effect on the result.
        if (mFareData?.help_total != 0.0) {
            return fare!!
        } else {
            return minPrice!!
        }
    }

    override fun onResume() {
        super.onResume()
        // Stretches the window to full width on every resume. It assumes the dialog and its window
        // exist by this point.
        val params = dialog?.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window!!.attributes = params

        // Runs on every resume, so coming back from the wallet screen after a recharge refreshes
        // the balance and the wallet label.
        val wagonServiceAPI = WagonServicesHelper().wagonServices.getWalletBalance("" + UserPreferences().userID)
        wagonServiceAPI.enqueue(object : Callback<WalletBalanceResponse> {
            override fun onResponse(
                call: Call<WalletBalanceResponse>,
                response: Response<WalletBalanceResponse>?
            ) {
                try {
                    // Takes the balance of the first data entry. A null body, empty data or null
                    // balance throws and resets the balance to 0.
                    mWalletBalance = response!!.body()!!.data?.get(0)?.balance!!
                } catch (e: Exception) {
                    mWalletBalance = 0.toDouble()
                }
                // Fills the wallet label's placeholder with the raw double, for example "12.5".
                // The try keeps a response that arrives after the view is gone from crashing.
                try {
                    requireView().findViewById<RadioButton>(R.id.walletRadioButton).text =
                        resources.getString(R.string.wallet_balance_amount)
                            .replace("{wallet_amount}", "$mWalletBalance", false)
                } catch (e: Exception) {
                }
            }

            // On a network failure the previous balance is kept, which is 0 on the first resume.
            override fun onFailure(call: Call<WalletBalanceResponse>, t: Throwable) {
            }

        })
    }

}

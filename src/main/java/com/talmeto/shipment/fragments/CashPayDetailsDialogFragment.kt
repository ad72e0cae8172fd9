/*
 * Shows a full-screen dialog where the user enters an invoice number, amount and date, then hands
 * the three values to a CashSelectListener. The constructor prefills number and amount. Tapping
 * the date field opens a date picker whose result is written back as year-month-day. Confirm
 * checks that the fields are not blank, shows an alert for the first blank one, and otherwise
 * calls the listener without closing the dialog itself.
 */
package com.talmeto.shipment.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.commons.views.WagonButton
import com.talmeto.utils.DatePickerFragment
import com.talmeto.utils.IDatePicker
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonTextView

import io.zaltarix.androidlibrary.base.BaseDialogFragment

/**
 * Takes its listener and prefill values through the constructor instead of arguments, so they are
 * lost when the system rebuilds the fragment.
 */
@SuppressLint("ValidFragment")
class CashPayDetailsDialogFragment(mListener: CashSelectListener? = null, invoice_no: String = "", invoice_amount: String = "", invoice_date : String = "") : BaseDialogFragment() {
    /**
     * Nullable listener; a null one makes onCreate close the dialog.
     */
    private var selectionListner = mListener
    private var invoice_no = invoice_no
    private val invoice_amount = invoice_amount
    private val invoice_date = invoice_date
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)


    }

    /**
     * With isCancelable false, back and outside taps do not close the dialog; only the close icon
     * or the listener can.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = false
        return inflater.inflate(R.layout.dialog_cash_pay_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        // Re-created by the system, it has no listener to answer, so it closes and the user confirms again.
        if (selectionListner == null) dismissAllowingStateLoss()
    }

    /**
     * Clears the window background and sizes it to the whole screen; onResume later sets the
     * height back to wrap content.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window: Window? = dialog?.window
        val wlp: WindowManager.LayoutParams? = window?.attributes

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        requireView().findViewById<WagonEditText>(R.id.invoiceNumberTXT)?.setText(invoice_no)
        requireView().findViewById<WagonEditText>(R.id.invoiceAmountTXT)?.setText(invoice_amount)
        requireView().findViewById<ImageView>(R.id.payment_details_close)?.setOnClickListener {
            dismiss()
        }
        requireView().findViewById<WagonTextView>(R.id.invoiceDateTXT)?.setOnClickListener {

            // The picker's callback only forwards its arguments to dateSet, which fills the date
            // field.
            val mDatePicker = DatePickerFragment(IDatePicker { view, year, monthOfYear, dayOfMonth ->
                dateSet(view, year, monthOfYear, dayOfMonth)
            })
            // Without an attached activity, the picker is not shown.
            activity?.supportFragmentManager?.let { it1 -> mDatePicker.show(it1, "datePicker") }

        }
        // Checks run in the order number, amount, date, and isBlank also rejects text made only of
        // spaces. Only the first blank field gets an alert.
        requireView().findViewById<WagonButton>(R.id.confirmCL)?.setOnClickListener {
            if(requireView().findViewById<WagonEditText>(R.id.invoiceNumberTXT).text.toString().isBlank()) {
                showAlertPopup(R.string.enter_invoice_number)
            } else if(requireView().findViewById<WagonEditText>(R.id.invoiceAmountTXT).text.toString().isBlank()) {
                showAlertPopup(R.string.enter_invoice_amount)
            } else if(requireView().findViewById<WagonTextView>(R.id.invoiceDateTXT).text.toString().isBlank()) {
                showAlertPopup(R.string.select_invoice_date)
            } else {
                // Passes the raw field text, untrimmed.
                selectionListner?.onContinue(requireView().findViewById<WagonEditText>(R.id.invoiceNumberTXT).text.toString(), requireView().findViewById<WagonEditText>(R.id.invoiceAmountTXT).text.toString(), requireView().findViewById<WagonTextView>(R.id.invoiceDateTXT).text.toString())
            }
        }

    }

    /**
     * One-button alert with an empty title whose OK handler does nothing, so it only informs the
     * user.
     */
    private fun showAlertPopup(message: Int) {
        CustomDialog().showAlertPopupSingleButton("", getString(message), getString(android.R.string.ok), false, object : MyDialogueSingleButton {
            override fun onPositiveClick() {
            }

        }, requireActivity())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Animation used when the dialog window shows and hides.
        dialog?.window?.attributes?.windowAnimations = R.style.dialogAanimation

    }

    /**
     * Runs on every resume, keeping full width but letting the height follow the content. It
     * throws if the dialog has no window.
     */
    override fun onResume() {
        super.onResume()

        val params = dialog?.window!!.attributes

        params.width = WindowManager.LayoutParams.MATCH_PARENT

        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window!!.attributes = params
    }

    /**
     * Month arrives zero-based, so index 2 becomes 3 and is padded to "03". Day 5 becomes "05",
     * giving year-03-05.
     */
    fun dateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        var month = (month + 1).toString()
        var day = day.toString()
        if ((month.toInt()) < 10) month = "0$month"
        if ((day.toInt()) < 10) day = "0$day"
        requireView().findViewById<WagonTextView>(R.id.invoiceDateTXT)?.text = "$year-$month-$day"
    }
    companion object {
         /**
          * Unlike the constructor, this requires a non-null listener.
          */
         fun getInstance(mListener: CashSelectListener, invoice_no: String, invoice_amount: String, invoice_date: String): CashPayDetailsDialogFragment {
            return CashPayDetailsDialogFragment(mListener, invoice_no, invoice_amount,invoice_date)
        }
    }

}

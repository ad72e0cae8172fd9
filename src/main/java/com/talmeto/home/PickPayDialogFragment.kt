/*
 * Shows a modal dialog where the user enters a pick-and-pay amount, pre-filled from the amount
 * given to getInstance, and reports the result through a listener held in the companion object.
 * getInstance stores the amount in the fragment arguments and the listener in a shared field.
 * onCreateView reads the amount back, and onViewCreated wires the confirm, clear and close buttons
 * and then pre-fills the field. Confirm sends an empty, unreadable or zero entry to
 * onClearPickPayAmount and a value from 0 to 50 to onConfirmPickPayAmount, then dismisses; any
 * other value shows an alert and keeps the dialog open.
 */
package com.talmeto.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.commons.views.WagonButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonAutocompleteTextView

import io.zaltarix.androidlibrary.base.BaseDialogFragment

class PickPayDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Shared by every instance: each getInstance call overwrites it, so callbacks go to the
         * listener from the latest call, and it is not kept in the arguments.
         */
        var mPickPayDialogListener: PickPayDialogListener? = null

        /**
         * For example, getInstance(12.5, l) puts 12.5 under "amount", so the field later opens
         * showing "12.5".
         */
        fun getInstance(mPickPayAmount: Double, mListener: PickPayDialogListener): PickPayDialogFragment {
            val pickPayDialogFragment = PickPayDialogFragment()
            val args = Bundle()

            args.putDouble("amount", mPickPayAmount)

            mPickPayDialogListener = mListener

            pickPayDialogFragment.arguments = args
            return pickPayDialogFragment
        }
    }

    /**
     * Filled from the arguments in onCreateView, before onViewCreated uses it to pre-fill the
     * field.
     */
    var mPickPayAmount = 0.0


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            if (requireArguments()!!.containsKey("amount")) {
                mPickPayAmount = requireArguments()!!.getDouble("amount", 0.0)
            }
        }


        return inflater.inflate(R.layout.dialog_pick_pay, container, false)
    }

    private fun showMsgAlert(msg: String) {
        val alertPopup = CustomDialog()
        val ok_lbl: String = getString(android.R.string.ok)
        alertPopup.showAlertPopupSingleButton("", msg, ok_lbl, false, object : MyDialogueSingleButton {
            override fun onPositiveClick() {
            }
        }, requireActivity())
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WagonButton>(R.id.confirmCL)!!.setOnClickListener(View.OnClickListener {
            // Starts at 0.0 so that text which fails to parse, such as "" or "abc", falls into the
            // clear branch below rather than the alert.
            var amount = 0.0
            try {
                amount = requireView().findViewById<WagonAutocompleteTextView>(R.id.pick_and_pay_amount_et).text.toString().toDouble()
            } catch (e: Exception) {
            }
            if (amount == 0.0) {
                if (mPickPayDialogListener != null) {
                    mPickPayDialogListener!!.onClearPickPayAmount()
                }
                dismiss()

            } else if (amount >= 0 && amount <= 50) {
                if (mPickPayDialogListener != null) {
                    mPickPayDialogListener!!.onConfirmPickPayAmount(amount)
                }
                dismiss()
            } else {
                showMsgAlert(getString(R.string.maximum_50_kd))
            }

        })

        requireView().findViewById<ImageView>(R.id.pick_and_pay_amount_clear_iv).setOnClickListener {
            requireView().findViewById<WagonAutocompleteTextView>(R.id.pick_and_pay_amount_et).setText("")
            // Clears the stored amount too, though confirm reads only the field text.
            mPickPayAmount = 0.0
        }

        requireView().findViewById<ImageView>(R.id.payment_details_close)!!.setOnClickListener {
            if (mPickPayDialogListener != null) {
                mPickPayDialogListener!!.onClose()
            }
            dismiss()
        }

        // The watcher is added before the pre-fill below, so setting the initial text also reveals
        // the clear button.
        requireView().findViewById<WagonAutocompleteTextView>(R.id.pick_and_pay_amount_et).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // show the clear button only while the field has text
                if (!TextUtils.isEmpty(s)) {
                    requireView().findViewById<ImageView>(R.id.pick_and_pay_amount_clear_iv)!!.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.pick_and_pay_amount_clear_iv)!!.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // A zero amount leaves the field empty; 12.5 becomes the text "12.5".
        if (mPickPayAmount > 0) {
            requireView().findViewById<WagonAutocompleteTextView>(R.id.pick_and_pay_amount_et).setText("" + mPickPayAmount)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Applies the dialog enter and exit animation style to the window.
        dialog?.window?.attributes?.windowAnimations = R.style.dialogAanimation

    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume to stretch the dialog to full width with height fitting its content;
        // the forced unwraps throw if no dialog window exists.
        val layoutParams = dialog?.window!!.attributes!!
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.getWindow()!!.setAttributes(layoutParams)
    }

    /**
     * Implemented by the caller and passed to getInstance; clear and confirm come only from the
     * confirm button and onClose only from the close icon.
     */
    interface PickPayDialogListener {
        fun onClearPickPayAmount()

        fun onConfirmPickPayAmount(mPickPayAmount: Double)

        fun onClose()

    }
}

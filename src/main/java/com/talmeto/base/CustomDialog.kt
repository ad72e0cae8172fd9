/*
 * Builds and shows one of three MaterialDialog variants, each from its own custom layout: a single
 * button, two buttons, or two buttons with a text input. Each method follows the same steps. It
 * inflates the layout, hides the title when it is an empty string, fills in the texts, and wires
 * each button to call the optional callback and then dismiss. Only after that does it show the
 * dialog. The class holds no state, and every call creates a new dialog.
 */
package com.talmeto.base

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.talmeto.R
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueInputDoubleButton
import com.talmeto.utils.MyDialogueSingleButton

/**
 * Has no fields, so one instance can show any number of dialogs one after another.
 */
class CustomDialog {

    /**
     * Unlike the other two methods, this one accepts nullable title and body. When the callback is
     * null, the button only closes the dialog.
     */
    fun showAlertPopupSingleButton(mTitle: String?, mBody: String?, positiveBtnText: String, cancelable: Boolean, myDialogueSingleButton: MyDialogueSingleButton?, context: Activity) {

        val dialog = MaterialDialog(context)
            .customView(R.layout.custom_dialog_single_btn, scrollable = true)
            .cancelable(cancelable)

        // This returns the view inflated by the customView call above, so every findViewById below
        // depends on that call having run first.
        val customView = dialog.getCustomView()


        // Only an exact empty string hides the title. A null title does not match, so the title
        // view stays visible.
        if (mTitle == "")
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
        else {
            // The visibility is set explicitly in both branches so that the layout's default
            // visibility does not decide it.
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.VISIBLE
            customView.findViewById<TextView>(R.id.dialogTitle).text = mTitle
        }

        customView.findViewById<TextView>(R.id.dialogMessage).text = mBody
        customView.findViewById<TextView>(R.id.dialogOkButton).text = positiveBtnText

        // The callback runs before dismiss, so it can still read the dialog's views.
        customView.findViewById<TextView>(R.id.dialogOkButton).setOnClickListener {

            myDialogueSingleButton?.onPositiveClick()
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Each button runs its own callback and then dismisses. Closing the dialog through cancelable
     * (back press or outside touch) calls neither callback.
     */
    fun showAlertPopupDoubleButton(mTitle: String, mBody: String, positiveBtnText: String, negativeBtnText: String, cancelable: Boolean, myDialogueDoubleButton: MyDialogueDoubleButton?, context: Activity) {

        val dialog = MaterialDialog(context)
            .customView(R.layout.custom_dialog_double_btn, scrollable = true)
            .cancelable(cancelable)

        val customView = dialog.getCustomView()


        if (mTitle == "")
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
        else {
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.VISIBLE
            customView.findViewById<TextView>(R.id.dialogTitle).text = mTitle
        }

        customView.findViewById<TextView>(R.id.dialogMessage).text = mBody
        customView.findViewById<TextView>(R.id.dialogNoButton).text = negativeBtnText
        customView.findViewById<TextView>(R.id.dialogNoButton)
            .setOnClickListener {

                myDialogueDoubleButton?.onNegativeClick()
                dialog.dismiss()
            }


        customView.findViewById<TextView>(R.id.dialogOkButton).text = positiveBtnText
        customView.findViewById<TextView>(R.id.dialogOkButton)
            .setOnClickListener {

                myDialogueDoubleButton?.onPositiveClick()
                dialog.dismiss()
            }

        dialog.show()
    }


    /**
     * Same flow as the two-button dialog, plus an EditText whose text is passed to the positive
     * callback.
     */
    fun showAlertPopupInputDoubleButton(mTitle: String, mBody: String, positiveBtnText: String, negativeBtnText: String, cancelable: Boolean, myDialogueDoubleButton: MyDialogueInputDoubleButton?, context: Activity, inputHint: String, inputType: Int) {

        val dialog = MaterialDialog(context)
            .customView(R.layout.custom_dialog_input_double_btn, scrollable = true)
            .cancelable(cancelable)

        val customView = dialog.getCustomView()

        if (mTitle == "")
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
        else {
            customView.findViewById<TextView>(R.id.dialogTitle).visibility = View.VISIBLE
            customView.findViewById<TextView>(R.id.dialogTitle).text = mTitle
        }

        customView.findViewById<TextView>(R.id.dialogMessage).text = mBody
        customView.findViewById<EditText>(R.id.dialogInput).hint = inputHint
        // Takes an Android InputType flag value and applies it to the EditText unchanged.
        customView.findViewById<EditText>(R.id.dialogInput).inputType = inputType
        customView.findViewById<TextView>(R.id.dialogNoButton).text = negativeBtnText
        customView.findViewById<TextView>(R.id.dialogNoButton)
            .setOnClickListener {

                myDialogueDoubleButton?.onNegativeClick()
                dialog.dismiss()
            }


        customView.findViewById<TextView>(R.id.dialogOkButton).text = positiveBtnText
        customView.findViewById<TextView>(R.id.dialogOkButton)
            .setOnClickListener {

                // Reads the text at click time, so it gets what the user typed, or an empty string
                // if nothing was entered. The negative button passes no text.
                myDialogueDoubleButton?.onPositiveClick( customView.findViewById<EditText>(R.id.dialogInput).text.toString())
                dialog.dismiss()
            }

        // The dialog is shown last, after all texts and listeners are set.
        dialog.show()
    }

}

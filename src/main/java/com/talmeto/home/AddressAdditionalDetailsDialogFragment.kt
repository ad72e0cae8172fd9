/*
 * Shows a dialog that completes a place the user picked elsewhere. The address, area and
 * governorate come from the AddressSelectionModal passed in, and the user edits block, street,
 * directions and, for saved addresses, a name. Everything, the listener included, arrives through
 * the constructor rather than arguments, so a system-recreated instance has none of it. On
 * confirm, the required fields are checked, the edited values are written into that same model
 * instance, and it goes to onSelectCompleted. This code does not dismiss the dialog afterwards.
 */
package com.talmeto.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.talmeto.R
import com.talmeto.SelectLocation.SelectionListner
import com.talmeto.base.CustomDialog
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.PaciAreaResponse
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.WagonAutocompleteTextView
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

import io.zaltarix.androidlibrary.base.BaseDialogFragment

class AddressAdditionalDetailsDialogFragment constructor(
    private var selectionListner: SelectionListner? = null,
    private var addressDetails: AddressSelectionModal = AddressSelectionModal(),
    private val savedAddress: Boolean = false,
    private val isnewAddress: Boolean = false
) :
    BaseDialogFragment() {


    companion object {
        fun getInstance(
            addressDetails: AddressSelectionModal,
            mListener: SelectionListner,
            isSavedAddress: Boolean,
            isnewAddress: Boolean
        ): AddressAdditionalDetailsDialogFragment {
            return AddressAdditionalDetailsDialogFragment(mListener, addressDetails,isSavedAddress,isnewAddress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has neither its caller's
        // listener nor the address, so it closes and the user confirms the place again.
        if (selectionListner == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape and edges.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to run before the window's content is set, so it is done while the
        // dialog is created.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not cancelable, so back presses and outside taps do nothing; only the close icon or code
        // dismisses it.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_shipment_additional_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mGoogleAddress must be non-null, or the !! throws while the view is built. The field is
        // then turned into display-only text.
        view.findViewById<WagonTextView>(R.id.googleAddressTXT)
            .setText(addressDetails.mGoogleAddress!!)
        view.findViewById<WagonTextView>(R.id.googleAddressTXT).isEnabled = false
        view.findViewById<WagonTextView>(R.id.googleAddressTXT).isFocusable = false
        view.findViewById<WagonTextView>(R.id.googleAddressTXT).isClickable = false
        // toString turns a null field into the literal text null, and that text would then show in
        // the box.
        view.findViewById<WagonAutocompleteTextView>(R.id.addressNameTXT)
            .setText(addressDetails.mAddressName.toString())



       // Any language that is not English is treated as Arabic for the area and governorate names.
       val isArabic =  !UserPreferences().isEnglishLanguage

        if (isArabic) {
            view.findViewById<WagonTextView>(R.id.areaTXT)
                .setText(addressDetails.mAreaAr.toString())
            view.findViewById<WagonTextView>(R.id.govTXT)
                .setText(addressDetails.mGovAr.toString())
        } else {
            view.findViewById<WagonTextView>(R.id.areaTXT)
                .setText(addressDetails.mAreaEn.toString())
            view.findViewById<WagonTextView>(R.id.govTXT)
                .setText(addressDetails.mGovEn.toString())
        }

        view.findViewById<WagonAutocompleteTextView>(R.id.blockTXT).setText(addressDetails.mBlock.toString())
        // savedAddress reveals the name field and replaces the header text with the address
        // details title.
        if(savedAddress){
            view.findViewById<WagonTextView>(R.id.addressNameLBL).visibility = View.VISIBLE
            view.findViewById<WagonAutocompleteTextView>(R.id.addressNameTXT).visibility = View.VISIBLE
            view.findViewById<WagonTextView>(R.id.fromLocationET).setText(R.string.address_details)
        }

        view.findViewById<ImageView>(R.id.payment_details_close).setOnClickListener {
            dismiss()
        }

        // Only an existing saved address prefills street and directions. New or unsaved places
        // leave these fields as the layout defines them.
        if (savedAddress && !isnewAddress){
            view.findViewById<WagonEditText>(R.id.streetTXT).setText(addressDetails.mStreet.toString())
            view.findViewById<WagonEditText>(R.id.additionalDirectionTXT).setText(addressDetails.mAddistionalDirection.toString())
        }

        view.findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            // The name is checked only for saved addresses and before the block. With savedAddress
            // true and both fields blank, only the name alert appears. Blank also covers
            // whitespace-only text such as two spaces.
            if(savedAddress && (view.findViewById<WagonAutocompleteTextView>(R.id.addressNameTXT).text.toString().isBlank())){
                showAlertPopup(R.string.please_enter_address_name)
            } else if ((view.findViewById<WagonAutocompleteTextView>(R.id.blockTXT).text.toString().isBlank())) {
                showAlertPopup(R.string.please_enter_block)
            }
            else {
                addressDetails.mAddressName = view.findViewById<WagonAutocompleteTextView>(R.id.addressNameTXT).text.toString()
                addressDetails.mBlock = view.findViewById<WagonAutocompleteTextView>(R.id.blockTXT).text.toString()

                // Street and directions are optional and may be stored as empty strings.
                addressDetails.mStreet = view.findViewById<WagonEditText>(R.id.streetTXT).text.toString()
                addressDetails.mAddistionalDirection =
                    view.findViewById<WagonEditText>(R.id.additionalDirectionTXT).text.toString()

                // The listener gets the same object the caller passed in, now mutated, so the
                // caller's own reference also sees the edits.
                selectionListner?.onSelectCompleted(addressDetails)
            }

        }

    }

    private fun showAlertPopup(body: Int) {
        // The alert has an empty title and one OK button whose handler does nothing, so the form
        // stays open with its entries as typed.
        CustomDialog().showAlertPopupSingleButton("", getString(body), getString(android.R.string.ok), false, object :
            MyDialogueSingleButton {
            override fun onPositiveClick() {
            }
        }, requireActivity())
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        // The animation style is set on the window here, once the dialog's window exists.
        window?.attributes?.windowAnimations = R.style.dialogAanimation
    }

    override fun onResume() {
        super.onResume()
        // These attributes are applied on every resume, after the dialog is shown, so the window
        // spans the screen width and wraps its content height. The !! throws if there is no dialog
        // window.
        val params = dialog?.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window!!.attributes = params
    }

    private fun initFavRV(data: List<PaciAreaResponse.Data>) {

    }

}

/*
 * Shows an offer's success message as a dialog that cannot be cancelled. It reuses the banner
 * layout, with the image swapped for an HTML header and a passbook label. getInstance puts the
 * OFFER in the arguments and sets the listener; onCreateView reads the OFFER back and
 * onViewCreated builds the content. success_msg and positiveBtnText are read with !!, so both must
 * be present when the view is built. The single button dismisses and calls skipOffer, and the
 * label dismisses and calls acceptOffer. No server call is made here.
 */
package com.talmeto.offers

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.talmeto.R
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.WagonTextView
import io.zaltarix.androidlibrary.base.BaseDialogFragment

class OfferSuccessTextDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * The OFFER is stored under "shipment"; the listener goes on the field, not in the Bundle.
         */
        fun getInstance(myData: OfferResponseV2.Data.OFFER, mOfferListener: OfferDialogListener): OfferSuccessTextDialogFragment {
            val sl = OfferSuccessTextDialogFragment()
            val args = Bundle()
            args.putParcelable("shipment", myData)
            sl.offerListener = mOfferListener
            sl.arguments = args
            return sl
        }
    }

    /**
     * Has the same shape as the banner's listener but is a separate type, so a host implements
     * each on its own.
     */
    interface OfferDialogListener {
        fun acceptOffer(offerId: String)
        fun skipOffer()
    }

    /**
     * Set only by getInstance, on the instance it returns. A dialog that Android re-creates has
     * none, and closes itself.
     */
    lateinit var offerListener: OfferDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::offerListener.isInitialized) dismissAllowingStateLoss()
    }

    private var offerData: OfferResponseV2.Data.OFFER? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = arguments
        // Reads back the OFFER that getInstance stored; offerData stays null when the arguments
        // lack it.
        offerData = args?.getParcelable("shipment")
        this.isCancelable = false
        return inflater.inflate(R.layout.dialog_offer_detail, container, false)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared layout starts in the banner's state: the image is hidden, and the header text
        // and passbook label are shown.
        view.findViewById<ImageView>(R.id.imageView2).visibility = View.GONE
        view.findViewById<TextView>(R.id.groupHeaderText).visibility = View.VISIBLE
        view.findViewById<WagonTextView>(R.id.viewPassbookTVLabel).visibility = View.VISIBLE
        // Tags in success_msg render as styled text; the legacy mode puts blank lines between
        // block elements.
        view.findViewById<TextView>(R.id.groupHeaderText).text = HtmlCompat.fromHtml(offerData?.success_msg!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

        view.findViewById<WagonButton>(R.id.confirmCL).text = offerData?.positiveBtnText!!
        // The two-button row is always hidden, so confirmCL2 is the only button the user sees.
        view.findViewById<ConstraintLayout>(R.id.layoutTwoBtn).visibility = View.GONE
        view.findViewById<WagonButton>(R.id.confirmCL2).visibility = View.VISIBLE
        val confirmCL2 = view.findViewById<WagonButton>(R.id.confirmCL2)
        // Dismisses first, then tells the listener the offer was skipped.
        confirmCL2.setOnClickListener {
            dialog?.dismiss()
            offerListener.skipOffer()
        }

        val viewPassbookTVLabel = view.findViewById<WagonTextView>(R.id.viewPassbookTVLabel)
        // The label serves as the accept action and passes the offer id as a string.
        viewPassbookTVLabel.setOnClickListener {
            dialog?.dismiss()
            offerListener.acceptOffer(offerData!!.id.toString())
        }
        val confirmCL = view.findViewById<WagonButton>(R.id.confirmCL)
        confirmCL.text = offerData?.positiveBtnText!!
        confirmCL2.text = offerData?.positiveBtnText!!

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (null != dialog) {
            //Set animation to the dialog
        dialog.window?.attributes?.windowAnimations = R.style.dialogAanimation
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets full width and wrap-content height on every resume; a missing window throws
        // NullPointerException.
        val window = dialog?.window ?: throw NullPointerException()
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }



}

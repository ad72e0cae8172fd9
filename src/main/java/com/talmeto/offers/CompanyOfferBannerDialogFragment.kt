/*
 * Shows a company offer as a dialog that the user can't cancel. The offer comes in as a parcelable
 * under "shipment", and the dialog fills its button labels and banner image from it. Accept and
 * skip taps go to an OfferDialogListener. getInstance is the only code that sets that listener, so
 * an instance built any other way, such as one Android re-creates, has none and dismisses itself
 * in onCreate. onCreateDialog makes the window transparent and untitled, and onResume sizes it to
 * full width and to the height of its content.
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

import androidx.constraintlayout.widget.ConstraintLayout

import com.talmeto.R
import com.talmeto.commons.views.WagonButton
import com.talmeto.commons.views.WagonClearButton
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.PicassoCache

import io.zaltarix.androidlibrary.base.BaseDialogFragment

/**
 * Shows an offer banner whose buttons all report back through its offerListener.
 */
class CompanyOfferBannerDialogFragment : BaseDialogFragment() {

    /**
     * Set only by getInstance, on the instance it returns. A dialog that Android re-creates has
     * none, and closes itself.
     */
    lateinit var offerListener: OfferDialogListener

    /**
     * Runs on every creation, so a re-created instance that lacks a listener closes before a click
     * can reach offerListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state-loss variant lets the dismissal commit even if the fragment manager has
        // already saved its state.
        if (!::offerListener.isInitialized) dismissAllowingStateLoss()
    }

    /**
     * Read once, on first use, from the arguments that getInstance sets. It is null when the
     * arguments are missing or hold nothing under "shipment"; then no labels are changed and the
     * image load gets a null URL.
     */
    private val myData: OfferResponseV2.Data.COMPANY? by lazy {
        arguments?.getParcelable("shipment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With this set, a back press or a tap outside the dialog leaves it open.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_offer_detail, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The title feature must be requested before the window gets content, and onCreateDialog
        // runs before the view is attached.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A label is replaced only when the offer supplies text; otherwise the layout's own text
        // stays. Both confirm buttons get the positive text because only one of them is visible at
        // a time.
        myData?.apply {
            myData?.positiveBtnText?.let {
                view.findViewById<WagonButton>(R.id.confirmCL).text = it
            }
            myData?.positiveBtnText?.let {
                view.findViewById<WagonButton>(R.id.confirmCL2).text = it

            }
            myData?.negativeBtnText?.let {
                view.findViewById<WagonClearButton>(R.id.confirmCancelShipment).text = it
            }
        }

        // The placeholder shows until the image arrives.
        PicassoCache.getPicassoInstance(activity).load(myData?.imageUrl).placeholder(R.drawable.ic_wagon_logo_new1).into(view.findViewById<ImageView>((R.id.imageView2)))

        // Without a negative button text only the single confirm button is shown
        view.findViewById<ConstraintLayout>(R.id.layoutTwoBtn).visibility = if (myData?.negativeBtnText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Mirrors the line above. With negativeBtnText "" the two-button row is GONE and
        // confirmCL2 is VISIBLE. With "Skip" the row is VISIBLE and confirmCL2 is GONE.
        view.findViewById<WagonButton>(R.id.confirmCL2).visibility = if (myData?.negativeBtnText.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Both confirm buttons lead to the same accept path, whichever layout is showing.
        view.findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            onAcceptClick()
        }
        view.findViewById<WagonButton>(R.id.confirmCL2).setOnClickListener {
            onAcceptClick()
        }
        view.findViewById<WagonClearButton>(R.id.confirmCancelShipment).setOnClickListener {
            // Nothing is dismissed here; what happens next is up to the listener.
            offerListener.skipOffer()
        }
    }

    private fun onAcceptClick() {
        // toString turns a missing id, or missing data, into the string "null" rather than
        // failing.
        offerListener.acceptOffer(myData?.id.toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val wlp = dialog?.window?.attributes
        // Sets the animation style used when the dialog's window enters and leaves.
        wlp?.windowAnimations = R.style.dialogAanimation
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, after the window exists, so the width and height replace the sizes the
        // window would otherwise use. Assigning the attributes back applies them.
        val params: WindowManager.LayoutParams = dialog!!.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = params
    }

    companion object {
        /**
         * The key "shipment" must match the one the lazy myData reads.
         */
        fun getInstance(
            myData: OfferResponseV2.Data.COMPANY,
            mOfferListener: OfferDialogListener
        ): CompanyOfferBannerDialogFragment {
            val dialogFragment = CompanyOfferBannerDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("shipment", myData)
            dialogFragment.offerListener = mOfferListener
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    /**
     * Implemented by whoever opens the dialog, which receives the offer id on accept.
     */
    interface OfferDialogListener {
        fun acceptOffer(offerId: String)
        fun skipOffer()

    }
}

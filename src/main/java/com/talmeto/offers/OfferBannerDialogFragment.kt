/*
 * Shows a gift offer as a dialog that cannot be cancelled, built from a parcelable GIFT that
 * getInstance puts in the arguments, and reports the user's choice to an OfferDialogListener.
 * onCreateView reads the GIFT back. onViewCreated fills in the button texts and the image, and
 * shows either one button or two depending on negativeBtnText. Either accept button submits the
 * offer to the server with the stored user ID. The answer then shows an alert whose OK calls
 * acceptOffer, or it falls through to skipOffer. The skip button calls skipOffer straight away,
 * without any request.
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
import com.talmeto.base.CustomDialog
import com.talmeto.commons.views.WagonButton
import com.talmeto.commons.views.WagonClearButton
import com.talmeto.models.response.OfferResponse
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import io.zaltarix.androidlibrary.base.BaseDialogFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfferBannerDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * The GIFT goes into the arguments under the "shipment" key that onCreateView reads back.
         * The listener is held on the field rather than in the Bundle.
         */
        fun getInstance(myData: OfferResponseV2.Data.GIFT, mOfferListener: OfferDialogListener): OfferBannerDialogFragment {
            val sl = OfferBannerDialogFragment()
            val args = Bundle()
            args.putParcelable("shipment", myData)
            sl.offerListener = mOfferListener
            sl.arguments = args
            return sl
        }
    }

    /**
     * The two outcomes a host must handle; acceptOffer receives the offer id as a string.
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

    /**
     * Stays null until onCreateView runs, and stays null if the arguments hold no "shipment"
     * entry.
     */
    private var offerData: OfferResponseV2.Data.GIFT? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = arguments
        offerData = args?.getParcelable("shipment")
        // With this false, back presses and outside touches do not close the dialog, so the user
        // has to pick a button.
        this.isCancelable = false
        return inflater.inflate(R.layout.dialog_offer_detail, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to come before the dialog's content is set, which is why it runs here
        // rather than after the view exists.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each text is replaced only when the GIFT supplies one; otherwise the layout's own text
        // stays.
        offerData?.positiveBtnText?.let { view.findViewById<WagonButton>(R.id.confirmCL).text = it }
        offerData?.positiveBtnText?.let {  view.findViewById<WagonButton>(R.id.confirmCL2).text = it }
        offerData?.negativeBtnText?.let {
            view.findViewById<WagonClearButton>(R.id.confirmCancelShipment).text = it
        }
        PicassoCache.getPicassoInstance(activity).load(offerData?.imageUrl).placeholder(R.drawable.ic_wagon_logo_new1).into(requireView().findViewById<ImageView>(R.id.imageView2))
        // A null or empty negativeBtnText leaves only the single wide confirmCL2 and offers no
        // skip button. A non-empty one shows the row that holds confirmCL and
        // confirmCancelShipment.
        if(offerData?.negativeBtnText.isNullOrEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.layoutTwoBtn).visibility = View.GONE
            view.findViewById<WagonButton>(R.id.confirmCL2).visibility = View.VISIBLE
        } else {
            view.findViewById<WagonButton>(R.id.confirmCL2).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.layoutTwoBtn).visibility = View.VISIBLE
        }
        // Both accept buttons lead to the same server submission.
        view.findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            onAcceptClick()
        }
        view.findViewById<WagonButton>(R.id.confirmCL2).setOnClickListener {
            onAcceptClick()
        }

        view.findViewById<WagonClearButton>(R.id.confirmCancelShipment).setOnClickListener {
            offerListener.skipOffer()
        }

    }

    /**
     * A failure, a missing body or a body without a message all end in skipOffer; acceptOffer runs
     * only after the user confirms the returned message. Neither runs when the answer comes after
     * the dialog has left its screen.
     */
    private fun onAcceptClick() {
        // The progress dialog is paired with destroyDialog, which runs first in each callback.
        showProgressDialog("")
        val webServices = WagonServicesHelper().wagonServices
        val userID = UserPreferences().userID.toString()

        // The request runs asynchronously. Retrofit on Android delivers both callbacks on the main
        // thread, so they can touch the UI.
        webServices.submitOffer(userID, offerData!!.id.toString())
            .enqueue(object : Callback<OfferResponse> {
                override fun onFailure(call: Call<OfferResponse>?, t: Throwable?) {
                    destroyDialog()
                    // Nothing is reported once the dialog has left its screen.
                    if (!isAdded) return
                    offerListener.skipOffer()
                }

                override fun onResponse(call: Call<OfferResponse>?, response: Response<OfferResponse>?) {
                    destroyDialog()
                    if (!isAdded) return
                    // A non-2xx answer has a null body, so it also ends in skipOffer.
                    val resp = response?.body()
                    resp?.message?.let {
                        showAlert(it)
                    } ?: offerListener.skipOffer()
                }
            })

    }

    /**
     * Shows the server's message with a single OK button; acceptOffer is sent only from that
     * button's click, with the offer id.
     */
    private fun showAlert(msg: String) {
        val cd = CustomDialog()
        val buttonText = getString(android.R.string.ok)
        val callBackInterface: MyDialogueSingleButton = object : MyDialogueSingleButton {
            override fun onPositiveClick() {
                offerListener.acceptOffer(offerData!!.id.toString())
            }
        }
        cd.showAlertPopupSingleButton(
            "",
            msg,
            buttonText,
            false,
            callBackInterface,
            requireActivity()
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (null != dialog) {
            //Set animation to the dialog
        dialog.window?.attributes?.windowAnimations = R.style.dialogAanimation
        }
    }

    /**
     * Runs on every resume, once the window exists: it makes the dialog full width and as tall as
     * its content. With no window it throws NullPointerException.
     */
    override fun onResume() {
        super.onResume()
        val window = dialog?.window ?: throw NullPointerException()
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }



}

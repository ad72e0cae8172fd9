/*
 * Lists the user's offers and takes them through payment: the offers are fetched again on every
 * resume, a tap asks the server for a payment URL, and a gateway screen is opened for a result.
 * When that result reports a captured payment, a success dialog is shown, and accepting it opens
 * the wallet. Control runs from onResume through getWagonOffers and initRV to the adapter's tap,
 * then onAcceptClick, loadPaymentUrl, onActivityResult and showOfferPopup. The only state carried
 * between these steps is selectedOffer, which is saved and restored so it survives the round trip.
 */
package com.talmeto.offers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.models.response.PaymentQueryResponse
import com.talmeto.models.response.OfferRechargeResponse
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.RequestCode
import com.talmeto.utils.utils.WagonServicesHelper
import com.talmeto.wallet.WalletActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WagonOffersFragment : WagonFragment() {

    /**
     * Assigned only in showOfferPopup. The dialog's listener reads it back to dismiss the dialog,
     * so neither callback can run before this is set.
     */
    private lateinit var offerSuccessDialogFragment: OfferSuccessTextDialogFragment
    /**
     * Kept from the tap until the payment result returns, also across re-creation, because
     * onActivityResult receives only the gateway's result and the success dialog needs the offer.
     */
    var selectedOffer: OfferResponseV2.Data.OFFER? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same key that onSaveInstanceState writes. On a first creation
        // savedInstanceState is null, so the offer stays null.
        selectedOffer = savedInstanceState?.getParcelable("selectedmData")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("selectedmData", selectedOffer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the past-bookings layout, and the emptyShipmentsTV and pastBookingsRV ids are
        // looked up from it later.
        return inflater.inflate(R.layout.fragment_past_bookings, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume also refreshes the list after returning from the payment
        // gateway or the wallet.
        getWagonOffers()
    }

    private fun getWagonOffers() {
        val emptyShipmentsTV = requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV)
        // Only the text is set here; whether the empty view is visible is decided in the callbacks
        // below.
        emptyShipmentsTV.text = getString(R.string.no_offer_found)
        // Both callbacks call destroyDialog first, so the spinner closes whether the call succeeds
        // or fails.
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getOffersV2(UserPreferences().userID.toString(),UserPreferences().selectedLanguage)
            .enqueue(object : Callback<OfferResponseV2> {
                override fun onFailure(call: Call<OfferResponseV2>, t: Throwable) {
                    destroyDialog()
                    // The view is gone when the user left before the answer came.
                    if (view == null) return
                    val emptyViewTV = requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV)
                    emptyViewTV.visibility = View.VISIBLE
                }

                override fun onResponse(call: Call<OfferResponseV2>, response: Response<OfferResponseV2>) {
                    destroyDialog()
                    if (view == null) return
                    val offersResponse = response.body()
                    // Only a non-null body with a non-empty list shows offers. A null body or
                    // data, a null list, or an empty list like [] all go to the else branch and
                    // show the empty text.
                    if (offersResponse?.data !=null && offersResponse?.data?.oFFER != null && offersResponse?.data?.oFFER?.isNotEmpty() == true) {
                        val emptyViewTV = requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV)
                        emptyViewTV.visibility = View.GONE
                        // Null entries are dropped before reaching the adapter, so a list of [a,
                        // null, b] is shown as [a, b].
                        offersResponse?.data?.oFFER?.let { initRV(it.filterNotNull()) }
                    } else {
                        val emptyViewTV = requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV)
                        emptyViewTV.visibility = View.VISIBLE
                    }

                }
            })
    }

    private fun initRV(data: List<OfferResponseV2.Data.OFFER>?) {
        // The activity is checked for null before the !! below, so that unwrap cannot throw here.
        if (!isDetached && activity != null && !activity!!.isFinishing && data != null) {
            val activity = activity!!

            val pastBookingsRV = requireView().findViewById<RecyclerView>(R.id.pastBookingsRV)
            // A new layout manager and adapter are set on each fetch, so every resume rebuilds the
            // whole list.
            pastBookingsRV.layoutManager  = LinearLayoutManager(activity)
            // The host activity must be a WagonActivity, or this cast throws.
            pastBookingsRV.adapter = WagonOffersAdapter(activity as WagonActivity, data, object :
                WagonOffersAdapter.OnOfferSelected {
                override fun onItemSelected(mData: OfferResponseV2.Data.OFFER?) {
                    onAcceptClick(mData)


                }
            },UserPreferences().selectedLanguage)
        }
    }

    private fun onAcceptClick(mData : OfferResponseV2.Data.OFFER?) {
        // Stored before the request is sent, so onActivityResult and showOfferPopup can still find
        // the offer after the gateway returns. The !! below throws if the adapter passes a null
        // offer.
        selectedOffer = mData
        showProgressDialog("")
        // On network failure, a status other than 1, a null url, or when the user has left, only
        // the progress dialog is closed and no payment screen opens.
        WagonServicesHelper().wagonServices.submitOfferAtOffer(
            UserPreferences().userID.toString(),
            mData!!.id.toString()
        ).enqueue(object : Callback<OfferRechargeResponse> {
            override fun onFailure(call: Call<OfferRechargeResponse>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<OfferRechargeResponse>,
                response: Response<OfferRechargeResponse>
            ) {
                destroyDialog()
                // Checks isAdded rather than the view, because this path needs only the activity
                // to start the gateway screen.
                if (!isAdded) return
                val rechargeResponse = response.body()
                if (rechargeResponse != null && rechargeResponse.status == 1 && rechargeResponse.data != null) {
                    val customURL = rechargeResponse.data?.url
                    if (customURL != null) {
                        loadPaymentUrl(customURL)
                    }
                }
            }
        })
    }



    private fun loadPaymentUrl(customURL: String) {
        val intent = Intent(activity, PaymentGatewayActivity::class.java)
        // The gateway reads the URL from "customUrl". Its answer comes back to onActivityResult
        // under REQUEST_PAYMENT.
        intent.putExtra("customUrl", customURL)
        startActivityForResult(intent, RequestCode.REQUEST_PAYMENT)
    }

    /**
     * Only a result of exactly "CAPTURED" counts as paid, because ignoreCase is false. A value
     * such as "captured", a cancelled screen, a missing extra or a null parcel each show the
     * payment_failed toast instead. Other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("payment_result")) {
                    val paymentQueryResponse =
                        data.getParcelableExtra<PaymentQueryResponse>("payment_result")
                    if (paymentQueryResponse != null) {
                        if (paymentQueryResponse.result.equals("CAPTURED", ignoreCase = false)) {
                            showOfferPopup()
                        } else {
                            Toast.makeText(activity, R.string.payment_failed, Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(activity, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(activity, R.string.payment_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, R.string.payment_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Starts the wallet from the host activity, and does nothing if the fragment is no longer
     * attached.
     */
    private fun openWalletStatement(){
        if(activity != null){
            activity?.startActivity(Intent(activity,WalletActivity::class.java))
        }
    }

    private fun showOfferPopup(){
        // Relies on selectedOffer having been set by onAcceptClick or restored in onCreate. If it
        // is null, the !! throws.
        offerSuccessDialogFragment = OfferSuccessTextDialogFragment.getInstance(selectedOffer!!, object :
            OfferSuccessTextDialogFragment.OfferDialogListener {
            override fun skipOffer() {
                offerSuccessDialogFragment.dismiss()
            }

            // offerId is not used. Both choices dismiss the dialog, and only accepting opens the
            // wallet.
            override fun acceptOffer(offerId: String) {
                offerSuccessDialogFragment.dismiss()
                openWalletStatement()
            }

        })
        // The dialog cannot be cancelled, so the user must choose skip or accept to close it.
        offerSuccessDialogFragment.isCancelable = false
        offerSuccessDialogFragment.show(requireActivity().supportFragmentManager, "offerDialogFragment")
    }



}

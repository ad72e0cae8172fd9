/*
 * Shows the company offers for the stored user and language, reloading them each time the fragment
 * resumes. The fetch fills a RecyclerView through OtherOffersAdapter or, when the call fails or
 * returns no companies, shows an empty-state text. A tap on a row first submits that offer for the
 * user and, once any HTTP response arrives, opens CompanyOfferDetailsActivity with the tapped
 * item. Both network calls run asynchronously behind a progress dialog that each callback closes
 * before touching the view.
 */
package com.talmeto.offers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.models.response.OfferResponse
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherOffersFragment : WagonFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the bookings layout, which holds the emptyShipmentsTV text and the upcomingRV
        // list used below.
        return inflater.inflate(R.layout.fragment_upcoming_bookings, container, false)
    }

    private fun getOtherOffers() {
        // The text is set before the call so the empty state reads as no offers whenever it is
        // shown.
        requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).text =
            getString(R.string.no_offer_found)
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getOffersV2(
            UserPreferences().userID.toString(),
            UserPreferences().selectedLanguage
        ).enqueue(object : Callback<OfferResponseV2> {
            override fun onFailure(call: Call<OfferResponseV2>?, t: Throwable?) {
                destroyDialog()
                // The view is gone when the user left before the answer came.
                if (view == null) return
                requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility =
                    View.VISIBLE
            }

            override fun onResponse(
                call: Call<OfferResponseV2>?,
                response: Response<OfferResponseV2>?
            ) {
                destroyDialog()
                if (view == null) return
                // A null body, data or company list lands in the else branch. A list holding only
                // null entries, such as [null], passes the check, hides the empty text and yields
                // an adapter with zero rows after filterNotNull.
                val offers = response?.body()?.data?.cOMPANY
                if (!offers.isNullOrEmpty()) {
                    requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility =
                        View.GONE
                    // show offers
                    initRV(response?.body()?.data?.cOMPANY?.filterNotNull())
                } else {
                    requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility =
                        View.VISIBLE
                }
            }
        })
    }

    private fun initRV(data: List<OfferResponseV2.Data.COMPANY>?) {
        // The response may arrive after the host activity is gone or finishing, so no adapter is
        // built then.
        if (isDetached || activity == null || activity!!.isFinishing) {
            return
        }
        if (data != null) {
            requireView().findViewById<RecyclerView>(R.id.upcomingRV).layoutManager =
                LinearLayoutManager(activity as Context)
            requireView().findViewById<RecyclerView>(R.id.upcomingRV).adapter =
                OtherOffersAdapter(
                    activity as WagonActivity,
                    data,
                    object : OtherOffersAdapter.OnItemSelected {
                        override fun onItemSelected(mData: OfferResponseV2.Data.COMPANY?) {

                            // Items come from a list with nulls filtered out, so mData is non-null
                            // when openPopup dereferences it.
                            openPopup(mData)
                        }
                    },
                    UserPreferences().selectedLanguage
                )
        }

    }

    private fun openPopup(mData: OfferResponseV2.Data.COMPANY?) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.submitOffer(
            UserPreferences().userID.toString(),
            mData!!.id.toString()
        ).enqueue(object : Callback<OfferResponse> {
            // On failure only the dialog closes, and the user stays on the list.
            override fun onFailure(call: Call<OfferResponse>?, t: Throwable?) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<OfferResponse>?,
                response: Response<OfferResponse>?
            ) {
                // Any HTTP response, error codes included, opens the details screen; only a
                // transport failure, or the user having left, keeps the user here.
                destroyDialog()
                if (!isAdded) return
                showOfferPopup(mData)

            }

        })
    }

    private fun showOfferPopup(data: OfferResponseV2.Data.COMPANY?) {
        val i = Intent(activity as Context, CompanyOfferDetailsActivity::class.java)
        i.putExtra("offer", data)
        startActivity(i)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the details screen fetches again and replaces
        // the adapter.
        getOtherOffers()
    }

}

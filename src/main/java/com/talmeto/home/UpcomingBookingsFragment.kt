/*
 * Fetches the signed-in user's upcoming bookings each time the fragment resumes and shows them in
 * a list. getUpcomingShipments shows a progress dialog and sends an asynchronous request with the
 * stored user ID. Its callback always closes the dialog, then hands the booking data or an empty
 * list to initRV. initRV keeps only bookings that have both a date and a time, builds a fresh
 * adapter and sets the empty label. Tapping a row opens BookingDetailActivity with a
 * shared-element transition. The only state kept between calls is bookingsAdapter, which initRV
 * uses to tell the first display from a refresh.
 */
package com.talmeto.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.services.api.UpcomingBookingsResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_upcoming_bookings.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class UpcomingBookingsFragment : WagonFragment() {

    /**
     * Stays null until the first list is built; initRV uses this to animate only the first
     * display, and every later call replaces it with a new adapter.
     */
    private var bookingsAdapter: UpcomingBookingsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upcoming_bookings, container, false)
    }

    private fun getUpcomingShipments() {
        showProgressDialog("")
        val mRestClientInstance = WagonServicesHelper()
        val mUpcomingShipmentsCallBack = mRestClientInstance.wagonServices.getUpcomingShipments("" + UserPreferences().userID)
        mUpcomingShipmentsCallBack.enqueue(object : Callback<UpcomingBookingsResponse> {
            // On failure only the dialog is closed, so whatever list was showing stays as it is.
            override fun onFailure(call: Call<UpcomingBookingsResponse>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(call: Call<UpcomingBookingsResponse>, response: Response<UpcomingBookingsResponse>) {
                destroyDialog()
                // Only status 1 passes the data on; a null body, a null status or any other status
                // falls through to an empty list, so for example status 0 clears the list and
                // shows the empty label.
                response?.let {
                    val mUpcomingShipmentsResponse: UpcomingBookingsResponse? = it.body()
                    Log.d("mPastShipmentsResponse", "..." + mUpcomingShipmentsResponse)
                    mUpcomingShipmentsResponse?.let { response ->
                        response.status?.let {
                            if (response.status == 1) {
                                // A null data list here reaches initRV's null check, so the
                                // current list stays unchanged.
                                initRV(response.data)
                                return
                            }
                        }
                    }
                    initRV(ArrayList())
                }
            }
        })
    }
    /**
     * Runs on every resume, so the list is refetched when the user comes back from the detail
     * screen.
     */
    override fun onResume() {
        super.onResume()
        getUpcomingShipments()
    }

    private fun initRV(scheduledShipments: List<UpcomingBookingsResponse.Data>?) {
        // The list and the activity cast below need a live, attached fragment with its view, so
        // late responses are dropped; a null list leaves the current list as it is.
        if (view == null || activity == null || activity!!.isFinishing || scheduledShipments == null) {
            return
        }

        // Starts true and is cleared only when no adapter exists yet, so the animation below runs
        // once per fragment instance.
        var updating = true

        val filteredList = ArrayList<UpcomingBookingsResponse.Data>()
        for (pos in 0 until scheduledShipments.size) {
            val scdeliveryDate = scheduledShipments[pos]?.scheduledDate
            val time = scheduledShipments[pos]?.scheduledTime

            // A booking is kept only when both fields are non-null; for example, a date with a
            // null time drops the booking.
            val validBooking = currentdate(scdeliveryDate,time)

               if(validBooking){
                   filteredList.add(scheduledShipments[pos])
                   }
        }
        if (bookingsAdapter == null) {
            updating = false
        }

        // Row taps are routed to initBookingDetail with that row's data.
        bookingsAdapter = UpcomingBookingsAdapter(activity as WagonActivity, filteredList, object : UpcomingBookingsAdapter.OnBookingItemSelected {
            override fun onItemSelected(mData: UpcomingBookingsResponse.Data?) {
                initBookingDetail(mData)
            }
        }, UserPreferences().selectedLanguage)
        upcomingRV.layoutManager = LinearLayoutManager(activity)
        upcomingRV.adapter = bookingsAdapter

        // Animate only when the list is shown for the first time
        if (!updating) {
            startAnimation(activity, upcomingRV)
        }

        // The label follows the size of the list received, before filtering.
        if (scheduledShipments.isEmpty()) {
            showEmptyShipmentsLabel()
        } else {
            hideEmptyShipmentsLabel()
        }
    }

    private fun hideEmptyShipmentsLabel() {
        emptyShipmentsTV.visibility = View.GONE
    }

    private fun showEmptyShipmentsLabel() {
        emptyShipmentsTV.visibility = View.VISIBLE
    }

    private fun initBookingDetail(data: UpcomingBookingsResponse.Data?) {
        val mBookingDetailIntent = Intent(activity, BookingDetailActivity::class.java)
        // Takes the first view with id mapIV under the fragment's view, which must exist at this
        // point, and pairs it with the transition name so the detail screen can animate it as a
        // shared element.
        val mapIV = view!!.findViewById<ImageView>(R.id.mapIV)
        val mMapImageVPair = Pair.create(mapIV as View, activity?.getString(R.string.wagon_past_shipment_image_transition))
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as WagonActivity, mMapImageVPair)
        mBookingDetailIntent.putExtra("scheduled_booking_data", data)
        activity?.startActivity(mBookingDetailIntent, options.toBundle())
    }

    /**
     * Checks only that both values are non-null; neither string is parsed or compared with the
     * current time.
     */
    private fun currentdate(scheduledDate: String?,scheduledTime: String?): Boolean {
        if (scheduledDate != null && scheduledTime !=  null) {
            return true
        } else
            return false

    }
}

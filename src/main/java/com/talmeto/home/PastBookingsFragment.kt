/*
 * Shows the user's past shipments in a RecyclerView and reloads them from the server each time the
 * fragment resumes. getPastShipments shows a progress dialog and requests the list for the stored
 * user id through Retrofit. On response or failure it dismisses the dialog. A body with status 1
 * passes its data to initRV, any other response passes an empty list, and a failure leaves the
 * current list unchanged. initRV builds a fresh BookingsAdapter, toggles the empty label and
 * routes item taps to initBookingDetail. initBookingDetail opens BookingDetailActivity with a
 * shared-element transition from the map image.
 */
package com.talmeto.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.models.response.PastShipmentsResponse
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Private properties
 */

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class PastBookingsFragment : WagonFragment() {

    /**
     * Stays null until the first list is shown. initRV uses this to run the entry animation only
     * on the first load.
     */
    private var bookingsAdapter: BookingsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_past_bookings, container, false)
    }

    /**
     * Because the fetch runs on every resume, returning from the detail screen refreshes the list.
     */
    override fun onResume() {
        super.onResume()
        getPastShipments()
    }

    private fun getPastShipments() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getPastShipments(
            "${UserPreferences().userID}"
        ).enqueue(object : Callback<PastShipmentsResponse> {
            override fun onFailure(call: Call<PastShipmentsResponse>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(
                call: Call<PastShipmentsResponse>,
                response: Response<PastShipmentsResponse>
            ) {
                destroyDialog()
                if (response != null) {
                    val body = response.body()
                    // A missing body or a status other than 1 is treated as an empty list, which
                    // shows the empty label.
                    if (body != null && body.status == 1) {
                        initRV(body.data)
                    } else {
                        initRV(ArrayList<PastShipmentsResponse.Data>())
                    }
                }

            }

        })
    }


    private fun initRV(data: List<PastShipmentsResponse.Data>?) {
        // The response can arrive after the fragment's view is gone or the activity is finishing;
        // in that case no views are touched.
        if (view != null && activity != null && !activity!!.isFinishing) {
            if (data != null) {
                // This must be read before the assignment below, because the reassignment makes it
                // non-null. Later reloads replace the adapter without animating.
                val requiredAnimate = bookingsAdapter == null
                bookingsAdapter = BookingsAdapter(
                    activity as WagonActivity,
                    data,
                    object : BookingsAdapter.OnBookingItemSelected {
                        override fun onItemSelected(mData: PastShipmentsResponse.Data) {
                            initBookingDetail(mData)

                        }

                    },
                    UserPreferences().selectedLanguage
                )

                // A new adapter and layout manager are attached on every load, so the list is
                // rebuilt rather than updated in place.
                requireView().findViewById<RecyclerView>(R.id.pastBookingsRV).apply {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = bookingsAdapter
                }

                if (requiredAnimate) {
                    startAnimation(
                        getActivity(),
                        requireView().findViewById<RecyclerView>(R.id.pastBookingsRV)
                    )
                }
                // The empty label is shown only when the list is empty. A null list skips this
                // block and leaves the label as it was.
                if (data.isEmpty()) {
                    showEmptyShipmentsLabel()
                } else {
                    hideEmptyShipmentsLabel()
                }
            }
        }
    }

    private fun hideEmptyShipmentsLabel() {
        requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility = View.GONE
    }


    private fun showEmptyShipmentsLabel() {
        requireView().findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility = View.VISIBLE
    }

    private fun initBookingDetail(data: PastShipmentsResponse.Data) {
        val intent = Intent(activity, BookingDetailActivity::class.java)
        // Pairs the mapIV view with the transition name from resources. The destination screen
        // needs a view with the same transition name for the shared-element animation to match.
        val p1 = Pair.create<View, String>(
            requireView().findViewById<ImageView>(R.id.mapIV), getActivity()?.getString(
                R.string.wagon_past_shipment_image_transition
            )
        )
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity as WagonActivity, p1)
        // The selected item travels to BookingDetailActivity under the key "booking_data",
        // together with the transition options bundle.
        intent.putExtra("booking_data", data)
        activity?.startActivity(intent, options.toBundle())
    }
}

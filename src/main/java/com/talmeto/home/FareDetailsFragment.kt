/*
 * Shows the fare breakdown for one vehicle model. getInstance finds the fare entry whose id
 * matches the wagon's modelID and stores it in the new fragment's arguments under "fare".
 * onViewCreated reads that entry back and lists its fareDetails through the inner FareListAdapter.
 * The adapter is an inner class so it can call the fragment's getString for the currency and
 * distance labels.
 */
package com.talmeto.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.ModelFaresListResponse
import com.talmeto.utils.WagonItem

import kotlinx.android.synthetic.main.fragment_fare_details.*
import kotlinx.android.synthetic.main.layout_list_item_fares_details.view.*

class FareDetailsFragment : Fragment() {
    private var vehicleType: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fare_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data: ModelFaresListResponse.Data? =
            arguments?.getParcelable<ModelFaresListResponse.Data>("fare")
        // When no entry matched, "fare" holds null, so the RecyclerView gets no adapter and stays
        // empty.
        if (data != null) {
            fare_details_rv.layoutManager = LinearLayoutManager(activity)
            fare_details_rv.adapter = FareListAdapter(data.fareDetails)
        }
    }

    // This is a member function, not a companion one, so it has to be called on an existing
    // fragment. It returns a fresh instance whose arguments carry the matching entry, or null when
    // none matches.
    fun getInstance(fareData: List<ModelFaresListResponse.Data>?, wagonItem: WagonItem?): FareDetailsFragment {
        val fareDetailsFragment = FareDetailsFragment()
        val data = Bundle()
        data.putParcelable("fare", getFareDataFromModelID(fareData, wagonItem?.modelID))
        fareDetailsFragment.arguments = data
        return fareDetailsFragment
    }

    // A linear scan that returns the first entry with an equal id. A null list, or a list with no
    // equal id, yields null.
    private fun getFareDataFromModelID(
        fareData: List<ModelFaresListResponse.Data>?,
        modelID: Int?
    ): ModelFaresListResponse.Data? {
        fareData?.forEach {
            if (it?.id == modelID) {
                return it
            }
        }
        return null
    }

    inner class FareListAdapter(var mModelFaresListResponse: List<ModelFaresListResponse.Data.FareDetail>?) :
        RecyclerView.Adapter<FareListAdapter.FareListVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareListAdapter.FareListVH {
            return FareListVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_list_item_fares_details,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return mModelFaresListResponse!!.size
        }

        override fun onBindViewHolder(holder: FareListAdapter.FareListVH, position: Int) {

            // The distance is followed straight by the km string with no space. For example, a
            // distance of 5 gives "5" plus the km label.
            holder.itemView.baseFareTV.text =
                "${mModelFaresListResponse?.get(position)?.distance}${getString(R.string.km)}"
            // The per-km surcharge is appended only when pricePerKm differs from 0.0. With price
            // 1.5 and pricePerKm 0.0 the text is "<dinar> 1.5". With pricePerKm 0.25 and perKm 1
            // it becomes "<dinar> 1.5 + (<dinar> 0.25 per 1<km>)". The word "per" is literal text,
            // not a string resource.
            holder.itemView.baseFareAmountTV.text =
                "${getString(R.string.kuwait_dinar)} ${mModelFaresListResponse?.get(position)?.price}${if (mModelFaresListResponse?.get(position)?.pricePerKm == 0.0) ""
                else " + (${getString(R.string.kuwait_dinar)} ${mModelFaresListResponse?.get(position)?.pricePerKm} " + "per ${mModelFaresListResponse?.get(position)?.perKm}${getString(
                    R.string.km
                )})"}"
        }

        inner class FareListVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
    }
}

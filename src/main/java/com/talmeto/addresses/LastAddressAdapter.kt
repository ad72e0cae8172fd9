/*
 * Shows saved addresses as list rows, with the name as the main line and the address below it.
 * Tapping a row passes that address to the OnSavedAddressSelected listener given to the
 * constructor.
 */
package com.talmeto.addresses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.SavedAddressesResponse

import kotlinx.android.synthetic.main.item_last_address.view.*

class LastAddressAdapter(var mSavedAddressList: List<SavedAddressesResponse.Data>, var mOnSavedAddressSelectedListener: OnSavedAddressSelected) : RecyclerView.Adapter<LastAddressAdapter.OnGoingTripsVH>() {
    lateinit var mContext: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnGoingTripsVH {
        mContext = parent.context
        return OnGoingTripsVH(LayoutInflater.from(parent.context).inflate(R.layout.item_last_address, parent, false))
    }

    override fun getItemCount(): Int {
        return mSavedAddressList.size
    }

    override fun onBindViewHolder(holder: OnGoingTripsVH, position: Int) {
        holder.itemView.subLocationTV.text = mSavedAddressList[position].address
        holder.itemView.mainLocationTV.text = mSavedAddressList[position].name
        holder.itemView.setOnClickListener {
            // The position is captured at bind time, so the list item is looked up by that index
            // when the row is tapped.
            mOnSavedAddressSelectedListener.onSelect(mSavedAddressList[position])
        }
    }

    // itemView must not be null, because it is passed on with !!.
    inner class OnGoingTripsVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    }

    // Called with the tapped row's address.
    interface OnSavedAddressSelected {
        fun onSelect(mFavouriteResponse: SavedAddressesResponse.Data)
    }
}

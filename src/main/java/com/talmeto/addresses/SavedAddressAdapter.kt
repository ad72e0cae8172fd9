/*
 * Shows each saved address as a list row with an HTML-formatted address line, the address name,
 * and the area text in English or Arabic depending on isEnglish. The row's remove icon always
 * reports onDelete. A tap on the row reports onSelect when mFromSelectLocation is true and onEdit
 * otherwise. onCreateViewHolder stores the parent's context in mContext, which
 * getConcatinatedAddress needs for its label strings, so rows must be created before they are
 * bound, which is the order RecyclerView uses.
 */
package com.talmeto.addresses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.WagonTextView

class SavedAddressAdapter(
    var mSavedAddressList: List<SavedAddressesResponse.Data>, var mOnSavedAddressSelectedListener: OnSavedAddressSelected,
    var mFromSelectLocation: Boolean, val isEnglish: Boolean,
) :
    RecyclerView.Adapter<SavedAddressAdapter.OnGoingTripsVH>() {

    /**
     * Set on every onCreateViewHolder call; reading it before any row has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    inner class OnGoingTripsVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnSavedAddressSelected {
        fun onSelect(mFavouriteResponse: SavedAddressesResponse.Data)
        fun onEdit(data: SavedAddressesResponse.Data)
        fun onDelete(data: SavedAddressesResponse.Data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnGoingTripsVH {
        mContext = parent.context
        return OnGoingTripsVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.favourites_trips_list_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mSavedAddressList.size
    }

    /**
     * Each click lambda captures the position passed to this bind and indexes mSavedAddressList
     * with it when tapped.
     */
    override fun onBindViewHolder(holder: OnGoingTripsVH, position: Int) {
        holder.itemView.findViewById<WagonTextView>(R.id.locationAddress)
            .setText(HtmlCompat.fromHtml(getConcatinatedAddress(mSavedAddressList[position]), HtmlCompat.FROM_HTML_MODE_LEGACY))

        holder.itemView.findViewById<WagonTextView>(R.id.route_title_tv)
            .setText(mSavedAddressList[position].name)

        holder.itemView.findViewById<WagonTextView>(R.id.locationLandmark)
            .setText(if (isEnglish) mSavedAddressList[position].area_en else mSavedAddressList[position].area_ar)

        holder.itemView.findViewById<ImageView>(R.id.removeAddress).setOnClickListener {
            mOnSavedAddressSelectedListener.onDelete(mSavedAddressList[position])
        }

        if (mFromSelectLocation) {
            holder.itemView.setOnClickListener {
                mOnSavedAddressSelectedListener.onSelect(mSavedAddressList[position])
            }
        } else {
            holder.itemView.setOnClickListener {
                mOnSavedAddressSelectedListener.onEdit(mSavedAddressList[position])
            }
        }
    }

    /**
     * Appends each non-blank part in a fixed order (block, street, additional details, plain
     * address), with a bold label before the first three, and joins them with ", ".
     */
    private fun getConcatinatedAddress(dataa: SavedAddressesResponse.Data): String {
        var addressLabel = ""

        if (dataa.block != null && !dataa.block!!.isBlank()) {
            addressLabel += "<b>" + mContext.getString(R.string.block_) + "</b>" + dataa.block
        }

        if (dataa.street != null && !dataa.street!!.isBlank()) {
            addressLabel += ", " + "<b>" + mContext.getString(R.string.street_) + "</b>" + dataa.street
        }

        if (dataa.additional_details != null && !dataa.additional_details!!.isBlank()) {
            addressLabel += ", " + "<b>" + mContext.getString(R.string.additional_direction_) + "</b>" + dataa.additional_details
        }

        if (dataa.address != null && !dataa.address!!.isBlank()) {
            addressLabel += ", " + dataa.address
        }

        // A double comma appears only when a field's own text ends in a comma, for example a block
        // of "3," followed by a street.
        addressLabel = addressLabel.replace(",,", ",")

        // When block is missing, the first part added starts with ", ". For example, a street of
        // "5" alone gives ", <b>label</b>5". This loop strips only the comma, so the result begins
        // with a space.
        while (addressLabel.isNotEmpty() && addressLabel.startsWith(",")) {
            addressLabel = addressLabel.substring(1)
        }
        return addressLabel
    }


}

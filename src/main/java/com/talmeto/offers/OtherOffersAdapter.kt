/*
 * Binds a list of company offers to rows of the item_offer layout, one row per list element, and
 * reports taps back through the OnItemSelected callback given by the owner. Each row shows the
 * description, name and timeline text, blank when missing, and an image loaded through the shared
 * Picasso instance.
 */
package com.talmeto.offers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.utils.PicassoCache
import kotlinx.android.synthetic.main.item_offer.view.*

class OtherOffersAdapter(
    var activity: WagonActivity,
    var data: List<OfferResponseV2.Data.COMPANY>?,
    var mOnOfferSelected: OnItemSelected,
    var language: String
) : RecyclerView.Adapter<OtherOffersAdapter.BookingVH>() {
    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingVH {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_offer, parent, false)
        return BookingVH(view)
    }

    override fun getItemCount(): Int {
        // The list must be set before the RecyclerView asks for a count, because a null list
        // throws here.
        return data!!.size
    }

    override fun onBindViewHolder(holder: BookingVH, position: Int) {
        holder.itemView.descriptionTV.text = data?.get(position)?.description ?: ""
        holder.itemView.offerTV.text = data?.get(position)?.name ?: ""
        holder.itemView.dateTimeTV.text = data?.get(position)?.timeline ?: ""
        // The placeholder logo shows until the image is loaded into the row.
        PicassoCache.getPicassoInstance(activity)
            .load(data?.get(position)?.imageUrl)
            .placeholder(R.drawable.ic_wagon_logo_new1)
            .into(holder.itemView.imageView3)

        holder.itemView.setOnClickListener {
            // Sends the element at the position held when the row was bound, and the element
            // itself may be null.
            mOnOfferSelected.onItemSelected(data?.get(position))
        }
    }

    inner class BookingVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    interface OnItemSelected {
        fun onItemSelected(mData: OfferResponseV2.Data.COMPANY?)
    }

}

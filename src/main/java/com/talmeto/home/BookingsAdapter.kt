/*
 * Binds each past shipment to a booking row showing its date, item, fare with an optional total,
 * route map, coloured status and, for multi-shipments, a label in the chosen language.
 * onCreateViewHolder stores the parent's context in mContext, and onBindViewHolder and its click
 * listener read it, so a holder must be created before any binding. Tapping a row opens
 * BookingDetailActivity with that row's data and a shared-element transition on the map image.
 */
package com.talmeto.home

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.models.response.PastShipmentsResponse
import com.talmeto.shipment.commonMultiShipment.CommonCode
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities

class BookingsAdapter(var activity: WagonActivity, var data: List<PastShipmentsResponse.Data>?, var mOnBookingItemSelected: OnBookingItemSelected,var language: String)
    : RecyclerView.Adapter<BookingsAdapter.BookingVH>() {
    /**
     * Set on every onCreateViewHolder call and used for resources, Picasso and the detail Intent.
     */
    private lateinit var mContext: Context

    interface OnBookingItemSelected{
        fun onItemSelected(mData: PastShipmentsResponse.Data)
    }
    inner class BookingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingVH {
        mContext = parent.context
        return BookingVH(LayoutInflater.from(parent.context).inflate(R.layout.booking_list_item, parent, false))
    }

    override fun getItemCount()= data!!.size

    /**
     * Gives a bracketed total, "(Total " plus the formatted totalFare plus ")", only when
     * CommonCode.isMasterShipment accepts the flags. Otherwise it gives an empty string, so the
     * amount shows the row's own fare alone.
     */
    private fun getTotalFare(master_flag:Int, shipmentBreakup: Boolean, totalFare: Double): String {
        if(CommonCode.isMasterShipment(master_flag, shipmentBreakup)){
            return "(" + "Total " + Utilities.formatCurrency(totalFare) + ")"
        }
        return ""

    }
    override fun onBindViewHolder(holder: BookingVH, position: Int) {
        holder.itemView.findViewById<WagonTextView>(R.id.dateTV).text=data?.get(position)?.pickedupAt?:""
        holder.itemView.findViewById<WagonTextView>(R.id.itemTypeTV).text=data?.get(position)?.item?:""
        // The amount reads as the dinar label, a space, the row's fare (0.0 when absent), then the
        // optional total from getTotalFare.
        holder.itemView.findViewById<WagonTextView>(R.id.amountTV).text= activity.getString(R.string.kuwait_dinar)+" "+Utilities.formatCurrency(data?.get(position)?.fare?:0.0) + getTotalFare(data?.get(position)?.master_flag!!,
                data?.get(position)?.payable_flag!!,data?.get(position)?.total_shipment_fare!!)

        // The route URL is built from the polyline and from the pickup and drop points, each
        // written as "latitude,longitude". dummy_maps shows until Picasso loads the image.
        PicassoCache.getPicassoInstance(mContext).load(Utilities.generateRouteImageUrl(
                data?.get(position)?.polyline!!,mContext, "${data?.get(position)?.pickupLatitude},${data?.get(position)?.pickupLongitude}",
                "${data?.get(position)?.dropLatitude},${data?.get(position)?.dropLongitude}")).
                placeholder(R.drawable.dummy_maps).into(holder.itemView.findViewById<ImageView>(R.id.mapIV))

        // Statuses 7, 8 and 12 are shown in the cancelled colour
        when(data?.get(position)?.status){
            ShipmentStatus.CUSTOMER_CANCELLED,ShipmentStatus.DRIVER_CANCELLED,ShipmentStatus.SYSTEM_CANCELED->{
                holder.itemView.findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).setTextColor( mContext.resources.getColor(R.color.colorCancelled))
            }
            else->{
                holder.itemView.findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).setTextColor( mContext.resources.getColor(R.color.colorStatus))
            }
        }
        val isMultiShipment=CommonCode.isMultiShipment(data?.get(position)?.master_flag!!, data?.get(position)?.payable_flag!!)
        if(isMultiShipment){
            // Only the exact value "en" picks shipment_label, and any other language gets
            // shipment_label_ar.
            val label = if(language == "en"){
                data?.get(position)?.shipment_label
            }else{
                data?.get(position)?.shipment_label_ar
            }
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).text = label

            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).visibility=View.VISIBLE
        }else{
            // Both branches set text and visibility because a recycled holder may still show the
            // previous row's label.
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).text = ""
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).visibility=View.GONE
        }
        holder.itemView.findViewById<WagonTextView>(R.id.textViewBookingStatusTitle).text= Utilities.getStatusNameFromCode(data?.get(position)?.status, mContext)
        // Replaced on every bind, so the listener always refers to the position bound last.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, BookingDetailActivity::class.java)

            // The map view is the shared element, matched to the target screen by the
            // transition-name string.
            val p2 = Pair.create(holder.itemView.findViewById<ImageView>(R.id.mapIV) as View,
                    mContext.getString(R.string.wagon_past_shipment_image_transition))

            @Suppress("DEPRECATION") val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p2)

            // The data is passed under the "booking_data" key, and the cast requires Data to be
            // Parcelable.
            intent.putExtra("booking_data", data!![position] as Parcelable)
            activity.startActivity(intent, optionsCompat.toBundle())
        }
    }
}

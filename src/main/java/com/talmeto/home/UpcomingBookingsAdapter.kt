/*
 * Binds upcoming booking records to RecyclerView rows showing date and time, item, fare, a route
 * map image, a status and an optional shipment label, and reports row taps through
 * OnBookingItemSelected. onCreateViewHolder stores the parent's context, which onBindViewHolder
 * then uses for colors, strings and the Picasso instance. Binding sets the status color and text
 * first, then isShipmentExpired may overwrite both, so an expired booking shows as expired
 * whatever its status code.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.services.api.UpcomingBookingsResponse
import com.talmeto.shipment.commonMultiShipment.CommonCode
import com.talmeto.utils.DateTimeManagement
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities

import kotlinx.android.synthetic.main.booking_list_item.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UpcomingBookingsAdapter(
        var activity: WagonActivity,
        var data: List<UpcomingBookingsResponse.Data>?, var mOnBookingItemSelected: OnBookingItemSelected, var language: String) : RecyclerView.Adapter<UpcomingBookingsAdapter.BookingVH>() {

    /**
     * RecyclerView calls onCreateViewHolder before it binds any holder, so this is set before
     * onBindViewHolder reads it.
     */
    private lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingVH {

        mContext = parent.context
        return BookingVH(LayoutInflater.from(parent.context).inflate(R.layout.booking_list_item, parent, false))

    }

    override fun getItemCount(): Int {
        // data must be non-null whenever the RecyclerView asks for the count, or the force-unwrap
        // throws.
        return data!!.size
    }


    inner class BookingVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    /**
     * Returns a suffix only for master shipments; with a total of 12.5 it yields "(Total " plus
     * Utilities.formatCurrency(12.5) plus ")", and otherwise the amount shows the fare alone.
     */
    private fun getTotalFare(master_flag: Int, payable_flag: Boolean, totalFare: Double): String {
        return if (CommonCode.isMasterShipment(master_flag, payable_flag)) {
            "(Total ${Utilities.formatCurrency(totalFare)})"
        } else {
            ""
        }
    }

    override fun onBindViewHolder(holder: BookingVH, position: Int) {


        holder.itemView.dateTV.text = Utilities.formatDate(data?.get(position)?.scheduledDate) + ", " + data?.get(position)?.scheduledTime
        holder.itemView.itemTypeTV.text = data?.get(position)?.item ?: ""
        // A null fare falls back to 0, but master_flag, payable_flag and total_shipment_fare are
        // force-unwrapped, so each record needs all three.
        holder.itemView.amountTV.text = activity.getString(R.string.kuwait_dinar) + " " + (data?.get(position)?.fare
                ?: 0) + getTotalFare(data?.get(position)?.master_flag!!, data?.get(position)?.payable_flag!!, data?.get(position)?.total_shipment_fare!!)
        val picassoInstance = PicassoCache.getPicassoInstance(mContext)
        // The map URL is built from the polyline and the pickup and drop points, each passed as a
        // "latitude,longitude" string; polyline must be non-null.
        val url = Utilities.generateRouteImageUrl(data?.get(position)?.polyline!!, mContext,
                "${data?.get(position)?.pickupLatitude},${data?.get(position)?.pickupLongitude}", "${data?.get(position)?.dropLatitude},${data?.get(position)?.dropLongitude}")
        picassoInstance.load(url).placeholder(R.drawable.dummy_maps).into(holder.itemView.mapIV)

        // Both cancellation codes share one color, and any status other than cancelled or
        // scheduled gets the default status color.
        when (data?.get(position)?.status) {
            ShipmentStatus.CUSTOMER_CANCELLED, ShipmentStatus.DRIVER_CANCELLED -> holder.itemView.textViewBookingStatusTitle.setTextColor(mContext.resources.getColor(R.color.colorCancelled))
            ShipmentStatus.SCHEDULED -> holder.itemView.textViewBookingStatusTitle.setTextColor(mContext.resources.getColor(R.color.colorScheduled))
            else -> holder.itemView.textViewBookingStatusTitle.setTextColor(mContext.resources.getColor(R.color.colorStatus))

        }
        holder.itemView.textViewBookingStatusTitle.text = Utilities.getStatusNameFromCode(data?.get(position)?.status, mContext)


        if (CommonCode.isMultiShipment(data?.get(position)?.master_flag!!, data?.get(position)?.payable_flag!!)
        ) {
            // Only a language value of exactly "en" selects the English label; any other value
            // shows the Arabic one.
            holder.itemView.textViewIsMaster.text = if (language == "en") {
                data?.get(position)?.shipment_label
            } else {
                data?.get(position)?.shipment_label_ar
            }

            holder.itemView.textViewIsMaster.visibility = View.VISIBLE
        } else {
            // Text and visibility are reset here because holders are recycled and could still
            // carry an earlier row's label.
            holder.itemView.textViewIsMaster.text = ""
            holder.itemView.textViewIsMaster.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            mOnBookingItemSelected.onItemSelected(data?.get(position))
        }
        // This check runs after the status is set so that it can override both the color and the
        // text.
        if (isShipmentExpired(data?.get(position)?.scheduledDate, data?.get(position)?.scheduledTime)) {
            holder.itemView.textViewBookingStatusTitle.setTextColor(mContext.resources.getColor(R.color.colorCancelled))
            holder.itemView.textViewBookingStatusTitle.text = mContext.getString(R.string.expired)
        }

    }

    // True when the scheduled date ("yyyy-MM-dd") and time ("hh:mm aa") are not after the server time
    private fun isShipmentExpired(scheduledDate: String?, scheduledTime: String?): Boolean {
        var isExpired = false
        if (scheduledDate != null && scheduledTime != null) {
            val sdf24 = SimpleDateFormat("HH:mm", Locale.US)
            val sdf12 = SimpleDateFormat("hh:mm aa", Locale.US)
            // The 12-hour string is parsed and then reformatted as 24-hour so the hour can be
            // split out, e.g. "02:30 PM" becomes "14:30" and the hour is 14.
            val _24HourTime = sdf12.parse(scheduledTime)
            val _24time = sdf24.format(_24HourTime)
            val dateParts = scheduledDate.split("-").toTypedArray()
            val _24Parts = _24time.split(":").toTypedArray()
            // Both calendars start from the server time; setting year, month, day, hour and minute
            // leaves the seconds and milliseconds nearly equal to those of currentCalendar.
            val calendar = DateTimeManagement().serverCalender
            val currentCalendar = DateTimeManagement().serverCalender

            // Calendar months are zero-based, so "05" becomes 4.
            calendar.set(dateParts[0].toInt(), dateParts[1].toInt() - 1, dateParts[2].toInt())
            calendar[Calendar.HOUR_OF_DAY] = _24Parts[0].toInt()
            calendar[Calendar.MINUTE] = _24Parts[1].toInt()

            val diff = currentCalendar.timeInMillis - calendar.timeInMillis
            // A difference of zero, meaning the scheduled minute is now, already counts as
            // expired.
            isExpired = diff >= 0
        }
        return isExpired
    }


    /**
     * Receives the record for the tapped row, which may be null if data is null or shorter than
     * the bound position.
     */
    interface OnBookingItemSelected {
        fun onItemSelected(mData: UpcomingBookingsResponse.Data?)
    }


}

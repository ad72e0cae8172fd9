/*
 * Binds a list of shipments into RecyclerView rows, each showing the package name, pickup date and
 * time, drop address parsed from HTML, an optional multi-shipment label, payment controls and an
 * animated trip progress bar. onCreateViewHolder inflates the row and stores the parent context in
 * mContext. On every bind, onBindViewHolder looks up each child view by id and fills it from the
 * shipment at that position. Row taps and pay-now taps go to the OngoingShipmentSelectedListener
 * supplied by the owner. The language string chooses between the English and Arabic label fields.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.constants.Constants.ShipmentStatus
import com.talmeto.models.response.Shipment
import com.talmeto.shipment.commonMultiShipment.CommonCode
import com.talmeto.utils.ProgressBarAnimation
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities

import java.util.ArrayList

class OnGoingTripsAdapter(
    private var mOngoingShipmentList: ArrayList<Shipment>,
    private var mOngoingShipmentSelectedListener: OngoingShipmentSelectedListener,
    var language: String
) : RecyclerView.Adapter<OnGoingTripsAdapter.OnGoingTripsVH>() {

    /**
     * Set only in onCreateViewHolder, so reading it before the first view holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * onShipmentSelected fires for a tap anywhere on the row, and onPaymentSelected fires only for
     * a tap on the pay-now view.
     */
    interface OngoingShipmentSelectedListener {
        fun onShipmentSelected(mShipment: Shipment)
        fun onPaymentSelected(mShipment: Shipment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnGoingTripsVH {
        mContext = parent.context
        // Create a new view.
        val holderView = LayoutInflater.from(parent.context)
            .inflate(R.layout.on_going_trips_list_item, parent, false)

        return OnGoingTripsVH(holderView)
    }


    override fun getItemCount() = mOngoingShipmentList.size

    inner class OnGoingTripsVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: OnGoingTripsVH, position: Int) {

        holder.itemView.findViewById<WagonTextView>(R.id.itemNameTV).text =
            mOngoingShipmentList[position].shipment_package_name


        holder.itemView.findViewById<WagonTextView>(R.id.timeOfStartTV).text =
            if (mOngoingShipmentList[position].date_of_pickup != null && mOngoingShipmentList[position].pickup_time != null) {
                mOngoingShipmentList[position].date_of_pickup?.let {
                    mOngoingShipmentList[position].pickup_time?.let { it1 ->
                        Utilities.formatDateWithTime(
                            it, it1
                        )
                    }
                }
            } else null

        holder.itemView.findViewById<WagonTextView>(R.id.locationTV).text =
            mOngoingShipmentList[position].drop_address?.let { HtmlCompat.fromHtml(it, 0) }

        /**
         * Both branches set text and visibility, so a recycled row never keeps a label from an
         * earlier shipment.
         */
        if (CommonCode.isMultiShipment(
                mOngoingShipmentList[position].master_flag,
                mOngoingShipmentList[position].payable_flag
            )
        ) {
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).text =
                if (language == "en") {
                    mOngoingShipmentList[position].shipment_label
                } else {
                    mOngoingShipmentList[position].shipment_label_ar
                }
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).text = ""
            holder.itemView.findViewById<WagonTextView>(R.id.textViewIsMaster).visibility =
                View.GONE
        }

        holder.itemView.setOnClickListener {
            mOngoingShipmentSelectedListener.onShipmentSelected(mOngoingShipmentList[position])
        }
        /**
         * There are three outcomes. A payable shipment with payment_status other than 2 shows
         * pay-now and hides paid. A payable shipment with status 2 shows paid. A non-payable
         * shipment hides both.
         */
        if (mOngoingShipmentList[position].payment_status != 2 && mOngoingShipmentList[position].payable_flag) {
            holder.itemView.findViewById<WagonTextView>(R.id.pay_now).apply {
                setOnClickListener {
                    // The position is captured when the row is bound, so this check avoids an
                    // IndexOutOfBoundsException if the list has shrunk by tap time.
                    if (mOngoingShipmentList.size > position) {
                        mOngoingShipmentSelectedListener.onPaymentSelected(mOngoingShipmentList[position])
                    }

                }
            }
            holder.itemView.findViewById<WagonTextView>(R.id.pay_now).visibility = View.VISIBLE
            holder.itemView.findViewById<WagonTextView>(R.id.paidTV).visibility = View.GONE


        } else {
            if (!mOngoingShipmentList[position].payable_flag) {
                holder.itemView.findViewById<WagonTextView>(R.id.paidTV).visibility = View.GONE
                holder.itemView.findViewById<WagonTextView>(R.id.pay_now).visibility = View.GONE
            } else {
                holder.itemView.findViewById<WagonTextView>(R.id.paidTV).visibility = View.VISIBLE
                holder.itemView.findViewById<WagonTextView>(R.id.pay_now).visibility = View.GONE
            }

        }
        val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.tripProgressPB)
        /**
         * The animation starts from the bar's current progress and ends at the value for the
         * shipment's status, running over 1000 ms.
         */
        val anim = ProgressBarAnimation(
            progressBar,
            holder.itemView.findViewById<ProgressBar>(R.id.tripProgressPB)
                .progress.toFloat(),
            getProgressFromStatus(mOngoingShipmentList[position].status).toFloat()
        )
        anim.duration = 1000
        holder.itemView.findViewById<ProgressBar>(R.id.tripProgressPB).startAnimation(anim)
    }

    /**
     * ACCEPTED maps to 25, ARRIVED to 50, IN_TRANSIT to 75 and REACHED to 95, and any other status
     * maps to 0. For example, an IN_TRANSIT shipment animates its bar to 75.
     */
    private fun getProgressFromStatus(status: Int): Int {
        return when (status) {
            ShipmentStatus.ACCEPTED -> 25

            ShipmentStatus.ARRIVED -> 50

            ShipmentStatus.IN_TRANSIT -> 75

            ShipmentStatus.REACHED -> 95

            else -> 0
        }
    }


}

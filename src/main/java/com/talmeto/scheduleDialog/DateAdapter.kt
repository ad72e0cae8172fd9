/*
 * Shows schedule dates as selectable rows, each displaying the entry's dayFormat and dayName, with
 * the row at selectedIndex on a dark background and all others gray. A tap passes the tapped entry
 * to the OnDateSelected listener, then moves the highlight by redrawing the old and the new
 * selected rows.
 */
package com.talmeto.scheduleDialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.myDateTimeResponse
import com.talmeto.utils.WagonTextView

class DateAdapter(
    var mDateTimeList: List<myDateTimeResponse.Data.ScheduleTiming?>,
    var mOnDateSelectedListener: OnDateSelected,
    val isEnglish: Boolean
) :
    RecyclerView.Adapter<DateAdapter.DateVH>() {
    lateinit var mContext: Context

    /**
     * Starts at 0, so the first row is highlighted before any tap, matching the date the activity
     * preselects.
     */
    var selectedIndex: Int = 0

    interface OnDateSelected {
        fun onSelect(mSelectedDateTime: myDateTimeResponse.Data.ScheduleTiming)
    }

    inner class DateVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateVH {
        /**
         * Kept for loading background drawables in onBindViewHolder, which RecyclerView only calls
         * after a holder has been created.
         */
        mContext = parent.context
        return DateVH(LayoutInflater.from(parent.context).inflate(R.layout.item_date, parent, false))
    }

    override fun getItemCount(): Int = mDateTimeList.size

    override fun onBindViewHolder(holder: DateVH, position: Int) {
        holder.itemView.findViewById<WagonTextView>(R.id.dayTv).text = mDateTimeList[position]?.dayFormat
        holder.itemView.findViewById<WagonTextView>(R.id.dateTv).text = mDateTimeList[position]?.dayName
        if (selectedIndex == position) {
            holder.itemView.findViewById<LinearLayout>(R.id.dateLayout).background =
                mContext.resources.getDrawable(R.drawable.button_bg_clear_corner_dark_bold)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.dateLayout).background =
                mContext.resources.getDrawable(R.drawable.button_bg_clear_corner_gray)
        }
        holder.itemView.setOnClickListener {
            // The position captured at bind time is reported before the highlight moves, and `!!`
            // throws if that list entry is null.
            mOnDateSelectedListener.onSelect(mDateTimeList[position]!!)
            // Rebinding the old row first redraws it gray, then the new one dark; e.g. tapping row
            // 3 while row 0 is selected rebinds rows 0 and 3.
            notifyItemChanged(selectedIndex)
            this.selectedIndex = position
            notifyItemChanged(selectedIndex)
        }
    }
}

/*
 * Shows schedule timings as selectable rows and reports the tapped timing to OnTimeSelected.
 * Binding highlights the row whose position equals selectedIndex. A click calls the listener, then
 * moves selectedIndex and rebinds the old and new rows so only one stays highlighted.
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

class TimeAdapter(
    var mTimeList: List<myDateTimeResponse.Data.ScheduleTiming.Timing?>,
    var mOnTimeSelectedListener: OnTimeSelected,
    val isEnglish: Boolean
) :
    RecyclerView.Adapter<TimeAdapter.TimeVH>() {

    lateinit var mContext: Context
    /**
     * Position of the highlighted row; starting at 0 highlights the first row before any tap.
     */
    var selectedIndex: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeVH {
        // Kept here because onBindViewHolder reads drawables from it, and binding always follows
        // creation of a holder.
        mContext = parent.context
        return TimeVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_time, parent, false)
        )
    }

    override fun getItemCount() = mTimeList.size

    override fun onBindViewHolder(holder: TimeVH, position: Int) {

        val mItemTimeTV = holder.itemView.findViewById<WagonTextView>(R.id.timeTv)
        val mTimeObj = mTimeList[position]
        mItemTimeTV.text =  mTimeObj?.timeFormat
        if (selectedIndex == position) {
            holder.itemView.findViewById<LinearLayout>(R.id.timeLayout).background =
                mContext.resources.getDrawable(R.drawable.button_bg_clear_corner_dark_bold)
        } else holder.itemView.findViewById<LinearLayout>(R.id.timeLayout).background =
            mContext.resources.getDrawable(R.drawable.button_bg_clear_corner_gray)

        // The position is captured when the row is bound, and that item must not be null or the !!
        // throws before selectedIndex changes.
        holder.itemView.setOnClickListener {
            mOnTimeSelectedListener.onSelect(mTimeList[position]!!)
            // Notifying the old index before reassigning it redraws that row in gray; the second
            // call draws the new highlight.
            notifyItemChanged(selectedIndex)
            selectedIndex = position
            notifyItemChanged(selectedIndex)
        }

    }

    class TimeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    interface OnTimeSelected {
        fun onSelect(mSelectedDateTime: myDateTimeResponse.Data.ScheduleTiming.Timing)
    }
}

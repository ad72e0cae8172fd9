/*
 * Feeds a list or dropdown with the English names of the Area objects in areas. It reads its own
 * list rather than ArrayAdapter's internal storage, so getCount uses areas directly. Both row
 * methods reuse a recycled view or inflate the same single-text layout.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.talmeto.R
import com.talmeto.models.response.Area
import com.talmeto.utils.WagonTextView

class AreaAdapter(var areas: List<Area>?, activity: Context) : ArrayAdapter<Area>(
    activity, R.layout.layout_list_item_governerate
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_list_item_governerate, parent, false)
        }
        // The row layout's root must be a WagonTextView, or this cast throws ClassCastException.
        val txtView = convertView as WagonTextView
        txtView.text = areas?.get(position)?.nameEN
        return convertView!!
    }

    override fun getCount(): Int {
        // areas must be non-null, or this throws; an empty list yields zero rows.
        return areas!!.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_list_item_governerate, parent, false)
        }
        // Dropdown rows use the same layout and English name as the closed view, so both look
        // alike.
        val txtView = convertView as WagonTextView
        txtView.text = areas?.get(position)?.nameEN
        return convertView!!
    }
}

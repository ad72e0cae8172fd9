/*
 * Adapts a nullable list of strings to a list or spinner, inflating one layout for both the closed
 * view and the drop-down rows and showing the string at each position in that layout's root
 * WagonTextView.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.talmeto.R
import com.talmeto.utils.WagonTextView

/**
 * Rows come from streets, not from ArrayAdapter's own item list, so streets must be non-null
 * whenever the list asks for its count.
 */
class StrretAdapter(
    var streets: List<String>?,
    activity: Context
) :
    ArrayAdapter<String>(activity, R.layout.layout_list_item_governerate) {
    override fun getCount(): Int {
        return streets!!.size
    }

    /**
     * A recycled convertView is reused as is, and only a null one is inflated; either way its root
     * must itself be a WagonTextView, or the cast throws ClassCastException.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_item_governerate, parent, false)
        }
        val txtView = cv as WagonTextView
        txtView.text = streets?.get(position)
        return cv
    }

    /**
     * Mirrors getView exactly, so drop-down rows look the same as the selected row.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_item_governerate, parent, false)
        }
        val txtView = cv as WagonTextView
        txtView.text = streets?.get(position)
        return cv
    }
}

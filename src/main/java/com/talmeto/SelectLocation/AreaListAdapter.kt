/*
 * Shows a list of area names in a spinner-style widget. The selected view and each drop-down row
 * reuse the recycled view or inflate the same item layout, treat it as a WagonTextView and set the
 * name at that position.
 */
package com.talmeto.SelectLocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.talmeto.R
import com.talmeto.utils.WagonTextView

class AreaListAdapter(
    var areas: List<String>,
    activity: Context,
    var language: String
) :
    ArrayAdapter<String>(activity, R.layout.layout_list_item_governerate) {

    /**
     * The base ArrayAdapter is built with no items, so the row count has to come from areas.
     */
    override fun getCount(): Int {
        return areas.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_item_governerate, parent, false)


        view as WagonTextView
        view.text = areas[position]
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_item_governerate, parent, false)).also {
                it as WagonTextView
                it.text = areas[position]
            }
    }

}

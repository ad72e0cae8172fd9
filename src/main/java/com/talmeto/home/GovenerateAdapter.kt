/*
 * Spinner adapter that shows each governorate's English name in both the closed view and the
 * drop-down rows. getCount is overridden, so the governorates list drives the item count and text
 * instead of ArrayAdapter's own item storage.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.talmeto.R
import com.talmeto.models.response.Governorate
import com.talmeto.utils.WagonTextView

class GovenerateAdapter(
    var governorates: List<Governorate?>?,
    activity: Context
) : ArrayAdapter<Governorate>(activity, R.layout.layout_list_item_governerate) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is reused when present. The layout's root view must be a WagonTextView, or
        // this cast throws.
        val itemView = (convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_governerate, parent, false)) as WagonTextView

       itemView.text = governorates?.get(position)?.nameEN

        return itemView
    }

    override fun getCount(): Int {
        return governorates!!.size
    }

    /**
     * Mirrors getView so the drop-down rows show the same English name as the selected item.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = (convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_governerate, parent, false)) as WagonTextView

        itemView.text = governorates?.get(position)?.nameEN

        return itemView
    }

}

/*
 * Listener for ItemOptionsAdapter selections that ignores the selected property ids.
 */
package com.talmeto.shipment.fragments

import com.talmeto.shipment.ItemOptionsAdapter

class ItemOptionSelectedHandler : ItemOptionsAdapter.ItemOptionSelectedListener {

    override fun onItemOptionsSelected(mSelectedPropertyIds: ArrayList<Int>) {
    }
}

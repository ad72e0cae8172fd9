/*
 * Shows a nullable list of strings as text rows in both the closed and the drop-down view of an
 * adapter-backed widget, inflating one item layout for new rows and reusing recycled ones.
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
 * The superclass is given no items, so the row count and row text come only from blocks.
 */
class BlockAdapter(blocks: List<String>?, activity: Context) : ArrayAdapter<String>(activity, R.layout.layout_list_item_governerate) {

    var blocks: List<String>? = null

    init {
        this.blocks = blocks
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_governerate, parent, false)
        }

        // The item layout's root must be a WagonTextView, or this cast throws.
        val gov = convertView as WagonTextView

        gov.text = blocks?.get(position)
        return convertView
    }

    override fun getCount(): Int {

        // A null list throws NullPointerException here instead of reporting zero rows.
        return blocks?.size ?: throw NullPointerException()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_governerate, parent, false)
        }

        val gov = convertView as WagonTextView

        gov.text = blocks?.get(position)
        return convertView
    }

}

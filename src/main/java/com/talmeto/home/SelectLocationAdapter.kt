/*
 * Shows a fixed list of four location-picking options in a RecyclerView and forwards a tap on each
 * row to the host through SelectLocationCallbacks. Each row's view type equals its position, so
 * onCreateViewHolder picks the layout from that type and onBindViewHolder picks the callback from
 * the same position; both when blocks and the order of listOfViews must stay in step.
 */
package com.talmeto.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.models.response.SavedAddressesResponse

class SelectLocationAdapter(var activity: Activity, val callbacks: SelectLocationCallbacks): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only the size of this list is read, giving four rows; its order matches the type numbers 0
     * search, 1 current location, 2 map, 3 manual entry.
     */
    private val listOfViews = listOf(
        R.layout.select_search,
        R.layout.select_current_location,
        R.layout.select_location_map,
        R.layout.enter_location_item
    )

    inner class SelectLocationVHSearch(itemView: View): RecyclerView.ViewHolder(itemView) {}
    inner class SelectLocationVHCurrentLocation(itemView: View): RecyclerView.ViewHolder(itemView) {}
    inner class SelectLocationVHMap(itemView: View): RecyclerView.ViewHolder(itemView) {}
    inner class SelectLocationVHEnterManually(itemView: View): RecyclerView.ViewHolder(itemView) {}

    /**
     * The second argument is the view type from getItemViewType, which here equals the row
     * position; any type outside 1 to 3, including 0, gets the search layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return when(position) {
            1-> SelectLocationVHCurrentLocation(LayoutInflater.from(parent.context).inflate(R.layout.select_current_location, parent, false))
            2-> SelectLocationVHMap(LayoutInflater.from(parent.context).inflate(R.layout.select_location_map, parent, false))
            3-> SelectLocationVHEnterManually(LayoutInflater.from(parent.context).inflate(R.layout.enter_location_item, parent, false))
            else -> SelectLocationVHSearch(LayoutInflater.from(parent.context).inflate(R.layout.select_search, parent, false))
        }
    }

    override fun getItemCount(): Int {
       return listOfViews.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // For example, tapping row 2 calls onLocationSelectOnMap; a position outside 0 to 3 gets a
        // listener that does nothing.
        holder.itemView.setOnClickListener {
            when(pos) {
                0-> callbacks.onSearchClick()
                1-> callbacks.onCurrentLocationSelected()
                2-> callbacks.onLocationSelectOnMap()
                3-> callbacks.onEnterLocationSelected()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface SelectLocationCallbacks {
        fun onSearchClick()
        fun onCurrentLocationSelected()
        fun onLocationSelectOnMap()
        fun onViewMoreClick()
        fun onLastAddressSelected(mFavouriteResponse: SavedAddressesResponse.Data)
        fun onSavedAddressSelected()
        fun onEnterLocationSelected()
    }
}

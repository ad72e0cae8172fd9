/*
 * Fills the navigation drawer list from string and icon resource arrays and passes row taps to a
 * NavigationCallbacks listener. At construction, UserPreferences selects one of three menus:
 * logged in with a nonzero ongoing-shipments count, logged in without one, or guest. getItemCount
 * and onBindViewHolder both branch on the same two flags to pick the matching title array, icon
 * array and position-to-callback mapping. For each menu, those three must therefore list items in
 * the same order.
 */
package com.talmeto.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

class NavigationAdapter(var navigationCallbacks: NavigationCallbacks?, var mContext: Context?) : RecyclerView.Adapter<NavigationAdapter.NavigationVH>() {

    /**
     * Both flags are read once, when the adapter is built, so later changes in UserPreferences
     * appear only in a new adapter.
     */
    var mIsLoggedInUser = UserPreferences().isUserLoggedIn
    /**
     * Only a stored count equal to "0" hides the ongoing-trips row.
     */
    var mShowOnGoingShipments = !UserPreferences().ongoingShipmentsCount.equals("0")

    interface NavigationCallbacks {
        fun myBookings()

        fun onGoingTrips()

        fun payments()

        fun offers()

        fun favourites()

        fun fare()

        fun settings()

        fun inviteFriends()

        fun about()

        fun logout()
    }

    /**
     * itemView must not be null; the !! throws otherwise.
     */
    inner class NavigationVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.navigation_list_item, parent, false)
        return NavigationVH(view)
    }

    /**
     * Row count is the size of the title array for the active menu, so the click mapping in
     * onBindViewHolder must cover the same positions.
     */
    override fun getItemCount() = if (mIsLoggedInUser) {
        if (mShowOnGoingShipments) mContext!!.resources.getStringArray(R.array.nav_titles).size else mContext!!.resources.getStringArray(R.array.nav_titles_wo_ongoing).size
    } else {
        mContext!!.resources.getStringArray(R.array.nav_titles_guests).size
    }

    override fun onBindViewHolder(holder: NavigationVH, position: Int) {

        holder.itemView.findViewById<WagonTextView>(R.id.navtitleTV)?.text = if (mIsLoggedInUser) {
            if (mShowOnGoingShipments) mContext!!.resources.getStringArray(R.array.nav_titles)[position] else mContext!!.resources.getStringArray(R.array.nav_titles_wo_ongoing)[position]
        } else {
            mContext!!.resources.getStringArray(R.array.nav_titles_guests)[position]
        }

        // Each branch opens a TypedArray of icons, takes the drawable at this row's position and
        // recycles the array at once, since a TypedArray must be recycled after use.
        val drawable: Drawable? = if (mIsLoggedInUser) {
            if (mShowOnGoingShipments) mContext!!.resources.obtainTypedArray(R.array.nav_titles_icons)
                    .let { icons -> icons.getDrawable(position).also { icons.recycle() } } else mContext!!.resources
                    .obtainTypedArray(R.array.nav_titles_wo_ongoing_icons)
                    .let { icons -> icons.getDrawable(position).also { icons.recycle() } }

        } else {
            mContext!!.resources.obtainTypedArray(R.array.nav_titles_guests_icons).let { icons -> icons.getDrawable(position).also { icons.recycle() } }
        }
        holder.itemView.findViewById<ImageView>(R.id.navIconTV)?.setImageDrawable(drawable)
        // In the full menu, row 0 is ongoing trips, so every later item sits one position higher
        // than in the menu without it; for example, myBookings is 1 here and 0 below.
        if (mIsLoggedInUser && mShowOnGoingShipments) {
            // Only the first row (ongoing trips) shows the count badge
            when (position) {
                0 -> {
                    val ongoingShipmentsCount = UserPreferences().ongoingShipmentsCount
                    // The badge needs a non-null, non-empty count other than "0"; otherwise it is
                    // hidden.
                    if (ongoingShipmentsCount != null &&
                            !ongoingShipmentsCount.isEmpty() && !UserPreferences().ongoingShipmentsCount.equals("0")) {
                        holder.itemView.findViewById<WagonTextView>(R.id.navCountTV)?.visibility = View.VISIBLE
                        holder.itemView.findViewById<WagonTextView>(R.id.navCountTV)?.text = UserPreferences().ongoingShipmentsCount
                    } else {
                        holder.itemView.findViewById<WagonTextView>(R.id.navCountTV)?.visibility = View.GONE
                    }
                }
                else -> {
                    // Other rows hide the badge explicitly, because a recycled view holder may
                    // still show the badge it had as row 0.
                    holder.itemView.findViewById<WagonTextView>(R.id.navCountTV)?.visibility = View.GONE
                }
            }
            // The listener captures the position at bind time; positions 0 to 9 map to ten
            // callbacks in menu order.
            holder.itemView.setOnClickListener {
                when (position) {
                    0 -> navigationCallbacks?.onGoingTrips()
                    1 -> navigationCallbacks?.myBookings()
                    2 -> navigationCallbacks?.payments()
                    3 -> navigationCallbacks?.offers()
                    4 -> navigationCallbacks?.favourites()
                    5 -> navigationCallbacks?.fare()
                    6 -> navigationCallbacks?.inviteFriends()
                    7 -> navigationCallbacks?.settings()
                    8 -> navigationCallbacks?.about()
                    9 -> navigationCallbacks?.logout()
                }
            }
        } else {
            if (mIsLoggedInUser) {
                // Logged in without ongoing trips: positions 0 to 8 map to nine callbacks, the
                // full menu minus onGoingTrips.
                holder.itemView.setOnClickListener {
                    when (position) {
                        0 -> navigationCallbacks?.myBookings()
                        1 -> navigationCallbacks?.payments()
                        2 -> navigationCallbacks?.offers()
                        3 -> navigationCallbacks?.favourites()
                        4 -> navigationCallbacks?.fare()
                        5 -> navigationCallbacks?.inviteFriends()
                        6 -> navigationCallbacks?.settings()
                        7 -> navigationCallbacks?.about()
                        8 -> navigationCallbacks?.logout()
                    }
                }
            } else {
                // Guests get only settings and about, with the badge hidden.
                holder.itemView.findViewById<WagonTextView>(R.id.navCountTV)?.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    when (position) {
                        0 -> navigationCallbacks?.settings()
                        1 -> navigationCallbacks?.about()
                    }
                }
            }
        }

    }
}

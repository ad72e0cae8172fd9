/*
 * Serves a fixed list of fragments and their tab titles to a ViewPager, looking both up by page
 * position.
 */
package com.talmeto.home

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * fm must not be null, since the !! throws otherwise; titles needs at least as many entries as
 * fragments.
 */
class MyBookingsPagerAdapter(fm: FragmentManager?, private var fragments: List<Fragment> = ArrayList(), var mContext: Context?, private val titles: Array<String>) : FragmentStatePagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

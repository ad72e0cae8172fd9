/*
 * Pages through a fixed list of fragments, titling each page from the titles array at the same
 * index. The page count comes from fragments, so titles must have at least as many entries.
 */
package com.talmeto.offers

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MyOffersPagerAdapter(
    fm: FragmentManager,
    private var fragments: List<Fragment> = ArrayList(),
    var mContext: Context?,
    private  val titles: Array<String>
) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Returns the instance given at construction, not a new fragment each time.
        return fragments[position];

    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

}

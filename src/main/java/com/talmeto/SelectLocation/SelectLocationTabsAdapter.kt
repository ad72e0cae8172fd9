/*
 * Serves a view pager from a fixed fragment list and a parallel title array. Each position indexes
 * both, so titles needs at least as many entries as fragments. The state-saving base class may
 * destroy pages that are off screen and call getItem again later.
 */
package com.talmeto.SelectLocation

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class SelectLocationTabsAdapter : FragmentStatePagerAdapter {

    private var fragments: List<Fragment>
    private val titles: Array<String>
    var mContext: Context? = null

    /**
     * The manager is forced non-null, so passing null throws before the adapter exists.
     */
    constructor(
        fm: FragmentManager?,
        fragments: List<Fragment> = ArrayList(),
        context: Context?,
        titles: Array<String>
    ) : super(fm!!) {
        this.fragments = fragments
        this.titles = titles
        this.mContext = context
    }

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

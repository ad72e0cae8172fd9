/*
 * Starts each pager page's reveal animation when that page becomes selected; scroll events are
 * ignored.
 */
package com.talmeto.shipment

import androidx.viewpager.widget.ViewPager

import com.talmeto.base.BasePagerFragment

class ItemPagerPageListener (val pagerAdapter: ItemDetailsPagerAdapter) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The position indexes mFragmentList directly, so the list order must match the page order,
     * and every entry must be a BasePagerFragment.
     */
    override fun onPageSelected(position: Int) {
        (pagerAdapter.mFragmentList[position] as BasePagerFragment).initRevealAnimation()
    }
}

/*
 * Builds the three pages of a shipment item-details pager once, up front, and hands them out by
 * position. The constructor fills mFragmentList, giving each page the same listener so all pages
 * report back to one host. getItem only indexes that prebuilt list, and getCount fixes the page
 * total at three.
 */
package com.talmeto.shipment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talmeto.shipment.fragments.ItemDetailFinishFragment
import com.talmeto.shipment.fragments.ItemsInformationFragment
import com.talmeto.shipment.fragments.ItemsPaymentSummaryFragment

class ItemDetailsPagerAdapter(
    var mItemDetailsPagerInteractorListener: ItemDetailsPagerInteractorListener,
    var mSupportFragmentManager: FragmentManager
) : FragmentStatePagerAdapter(mSupportFragmentManager) {

    var mFragmentList: ArrayList<Fragment>

    init {
        mFragmentList = ArrayList()
        // Pages: 0 = information, 1 = payment summary, 2 = finish
        for (i in 0..2) {
            when (i) {
                0 -> mFragmentList.add(
                    ItemsInformationFragment.getInstance(mItemDetailsPagerInteractorListener)
                )
                1 -> mFragmentList.add(
                    ItemsPaymentSummaryFragment.getInstance(
                        mItemDetailsPagerInteractorListener
                    )
                )
                2 -> mFragmentList.add(
                    ItemDetailFinishFragment.getInstance(
                        mItemDetailsPagerInteractorListener
                    )
                )
                else -> mFragmentList.add(
                    ItemsInformationFragment.getInstance(
                        mItemDetailsPagerInteractorListener
                    )
                )
            }
        }

    }

    /**
     * Position is expected in 0..2; any other value makes the ArrayList lookup throw
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }


    /**
     * The count is a constant rather than mFragmentList.size, so it must stay equal to the number
     * of pages added in init.
     */
    override fun getCount(): Int {
        return 3
    }
}

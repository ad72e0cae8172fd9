/*
 * Feeds fare fragments to a ViewPager and builds a custom tab view for each wagon. The page count
 * comes from mWagonList, but the pages themselves come from fragments. Both lists must therefore
 * have the same length and order, or getItem goes out of range.
 */
package com.talmeto.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.talmeto.R
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonItem
import com.talmeto.utils.preferences.UserPreferences

import kotlinx.android.synthetic.main.fare_tab_view.view.*

import java.util.ArrayList

class FareDetailsPagerAdapter(
    fm: FragmentManager?,
    private var fragments: List<Fragment>,
    private var mWagonList: ArrayList<WagonItem?>, var mContext: Context
) : FragmentStatePagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return mWagonList.size
    }

    /**
     * The tab layout is inflated without a parent. The image is loaded through the cached Picasso
     * instance built from mContext rather than from the context argument. The Arabic wagon name is
     * shown only when the saved language equals "ar"; otherwise the default name is used.
     */
    fun getTabView(context: Context?, position: Int): View? {
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.fare_tab_view, null)


        val picassoInstance =
            PicassoCache.getPicassoInstance(mContext)
        picassoInstance.load(mWagonList[position]?.wagonImageSelected)
            .into(v.vehicleIV)

        if(UserPreferences().selectedLanguage.equals("ar")) {
            v.vehicleNameTV.text = mWagonList[position]?.wagonNameAr
        } else {
            v.vehicleNameTV.text = mWagonList[position]?.wagonName
        }

        return v
    }
}

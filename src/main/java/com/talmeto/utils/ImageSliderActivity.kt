/*
 * Shows a paging gallery of the image URLs passed in the intent extras under "array". The pager
 * adapter builds one ImageSlideFragment per URL on demand, from that URL's position in the list.
 */
package com.talmeto.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talmeto.R
import com.talmeto.base.WagonActivity

class ImageSliderActivity : WagonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_slider)
        var mImageArray: ArrayList<String>? = intent.extras?.getStringArrayList("array")

        //Slider Pager adapter
        val pager = findViewById<ViewPager>(R.id.image_slider_pager)
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return mImageArray!!.size
            }

            override fun getItem(position: Int): Fragment {
                return ImageSlideFragment.getInstance(mImageArray!![position])
            }

        }
        // Turning off clipToPadding with 40 pixels of side padding lets the neighbouring pages
        // peek in at both edges, 20 pixels apart.
        pager.clipToPadding = false
        pager.setPadding(40, 0, 40, 0)
        pager.pageMargin = 20
    }
}

/*
 * Shows the user's offers in tabs. On start it asks the server for the OTHER_OFFERS app setting
 * while a progress dialog is showing. Whether the call succeeds or fails, the dialog is closed and
 * the pager is built once, with one tab or with two depending on mOtherOffersEnabled. The pager is
 * not built until that answer arrives.
 */
package com.talmeto.offers

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.base.WagonFragment
import com.talmeto.models.response.ResponseAppSettings
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.WagonServicesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOffersActivity : WagonActivity() {

    private var myOffersPagerAdapter: MyOffersPagerAdapter? = null
   /**
    * Starts false and stays false when the call fails or the response doesn't qualify, so the
    * single tab is the default.
    */
   var mOtherOffersEnabled= false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_offers)
        initToolbar()
        checkFlag()
    }

    // The OTHER_OFFERS app setting decides whether the second tab is shown
    private fun checkFlag() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getAppSettings("OTHER_OFFERS").enqueue(object :
            Callback<ResponseAppSettings> {
            override fun onFailure(call: Call<ResponseAppSettings>, t: Throwable) {
                destroyDialog()

                // A failed call still builds the pager, with only the offers tab.
                initPager()
            }

            override fun onResponse(call: Call<ResponseAppSettings>, response: Response<ResponseAppSettings>) {
                destroyDialog()
                response?.body()?.apply {
                    // Status 1 with a first entry whose value is true gives two tabs. Status 0, an
                    // empty data list, or a value that is false or null gives one.
                    mOtherOffersEnabled= (status==1) && !data.isNullOrEmpty() && (data!![0]!!.value==true )

                }
                // Runs after the flag is set, so the pager sees the final value.
                initPager()
            }



        })

    }


    private fun initPager() {
        // The answer can come after the screen was destroyed (rotated or left), and its pager with it.
        if (isDestroyed) return
        val fragments:List<Fragment>
        val titles:Array<String>
        // The titles array is matched to fragments by index, and both must have the same length.
        if (!mOtherOffersEnabled){
            fragments = listOf<Fragment>(WagonOffersFragment())
            titles=arrayOf(getString(R.string.wagon_offers))
        }
        else{
            fragments = listOf<WagonFragment>(WagonOffersFragment(),OtherOffersFragment())
            titles = arrayOf(getString(R.string.wagon_offers),getString(R.string.other_offers))

        }
        // Fragments are attached through the activity's fragment manager.
        myOffersPagerAdapter = MyOffersPagerAdapter(supportFragmentManager, fragments, this,titles)
        findViewById<ViewPager>(R.id.pager).apply {
            adapter = myOffersPagerAdapter
        }
        // Creates one tab per page, labelled from the adapter's getPageTitle.
        findViewById<TabLayout>(R.id.sliding_tabs).setupWithViewPager(findViewById<ViewPager>(R.id.pager))

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.offers)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    /**
     * Same up-button handling as the details screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

}

/*
 * Shows the user's bookings as swipeable tabs under a toolbar with a close icon. onCreate reads
 * the "upcoming_shipments" intent extra, then sets up the toolbar and then the pager. That flag
 * decides whether the pager holds only an upcoming tab, or a past tab followed by an upcoming tab.
 */
package com.talmeto.home

import android.os.Bundle
import android.view.MenuItem
import com.talmeto.R
import com.talmeto.base.WagonActivity
import kotlinx.android.synthetic.main.activity_my_booking.*

class MyBookingsActivity : WagonActivity() {

    private lateinit var myBookingsPagerAdapter: MyBookingsPagerAdapter

    // Set from the launching intent in onCreate; false, the default when the extra is absent,
    // gives both tabs.
    var mUpcomingShipments = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initToolbar and initPager, which reach appBar, titleTV, pager and
        // sliding_tabs through this layout's synthetic view bindings.
        setContentView(R.layout.activity_my_booking)
        mUpcomingShipments = intent.getBooleanExtra("upcoming_shipments", false)
        initToolbar()
        initPager()
    }

    private fun initPager() {
        val fragments = if (mUpcomingShipments)
            listOf(
                UpcomingBookingsFragment())
        else
            listOf(
                PastBookingsFragment(),
                UpcomingBookingsFragment())
        // Titles keep the same order and count as fragments, because the adapter looks both up by
        // the same page position.
        val titles: Array<String> =
            if (mUpcomingShipments) {
                arrayOf(getString(R.string.upcoming_shipments))
            } else {
                arrayOf(getString(R.string.past_bookings), getString(R.string.upcoming_shipments))
            }

        myBookingsPagerAdapter = MyBookingsPagerAdapter(supportFragmentManager, fragments, this, titles)

        pager.adapter = myBookingsPagerAdapter
        // Runs after the adapter is set, so the tabs are built from its page count and
        // getPageTitle values.
        sliding_tabs.setupWithViewPager(pager)
    }

    private fun initToolbar() {
        setSupportActionBar(appBar)
        titleTV.text = getString(R.string.my_bookings)
        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

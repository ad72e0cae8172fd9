/*
 * Hosts a tabbed screen where the user picks an address, either from a map-based fragment or from
 * a saved-address list, and returns the choice to the caller. onCreate reads three boolean extras
 * first, because both the toolbar title and the set of tabs depend on them. Fragments report back
 * through onSelectCompleted, which packs the selection as JSON into the result intent and closes
 * the screen. The title is cleared on pause and rebuilt on resume.
 */
package com.talmeto.home

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.SelectLocation.SelectLocationPickerFragment
import com.talmeto.SelectLocation.SelectSavedLocationFragment
import com.talmeto.SelectLocation.SelectionListner
import com.talmeto.base.WagonActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

class SelectLocationPickerActivity : WagonActivity(), SelectionListner {
    private var mIsFrom: Boolean = true
    private var isFromSavedAddress: Boolean=false
    private var isNewAddress: Boolean = true
    var selectedAddress: SavedAddressesResponse.Data? = null
    /**
     * The launching intent is reused as the result, so any extras it carried go back alongside the
     * JSON stored under address.
     */
    override fun onSelectCompleted(addressSelectionModal: AddressSelectionModal) {
        val i = intent
        i.putExtra("address", Gson().toJson(addressSelectionModal))
        setResult(Activity.RESULT_OK, i)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location_picker)
        // Extras must be present or the !! throws; a missing key falls back to the default shown
        // in each call.
        mIsFrom = intent.extras!!.getBoolean("shipment_from_loc", true)
        isFromSavedAddress = intent.extras!!.getBoolean("add_new_address", false)
        isNewAddress = intent.extras!!.getBoolean("is_new_address", true)
        initToolbar()
        initPager()

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        val tv = findViewById<WagonTextView>(R.id.titleTV)
        // Title choice: the saved-address flow with is_new_address true shows add_new_address, the
        // saved-address flow otherwise shows update_address, and any other launch shows
        // select_address.
        tv.text = getString(if (isFromSavedAddress){
            if (isNewAddress) R.string.add_new_address
            else R.string.update_address
        }else R.string.select_address)
        if (supportActionBar != null) {
            getSupportActionBar()!!.setTitle("")
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()!!.setHomeAsUpIndicator(R.drawable.ic_close_white)

        }
    }

    override fun onPause() {
        super.onPause()
            // Clearing the title here pairs with onResume, which sets it again through
            // initToolbar.
            val tv = findViewById<WagonTextView>(R.id.titleTV)
            tv.text = ""
        }

    override fun onResume() {
        super.onResume()
            initToolbar()
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Finishes on the toolbar close icon, then still passes the item on to the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initPager() {
        var titles: Array<String>
        // Three cases build parallel titles and fragments lists, matched by index: a logged-in
        // user in the saved-address flow gets one map tab, a logged-out user gets one map tab, and
        // a logged-in user otherwise gets a map tab plus a saved-addresses tab. Every path that
        // reads HomeActivity.mLastLocation needs it to be non-null.
        var fragments = if (isFromSavedAddress && UserPreferences().isUserLoggedIn){
            titles = arrayOf(getString(R.string.google_map_tab))
                if (isNewAddress)
                listOf(
                    SelectLocationPickerFragment.newInstance(
                        this,
                        isFromSavedAddress,
                        isNewAddress,
                        HomeActivity.mLastLocation!!.latitude.toString(),
                        HomeActivity.mLastLocation!!.longitude.toString(),
                        selectedAddress
                    )
                )
            else {
                    // Updating an existing address centres the map on that address instead of the
                    // last location, so the update_address extra and its latitude and longitude
                    // must all be non-null.
                    selectedAddress = intent.getParcelableExtra<SavedAddressesResponse.Data>("update_address")
                    listOf(
                    SelectLocationPickerFragment.newInstance(this, isFromSavedAddress, isNewAddress, selectedAddress!!.latitude!!, selectedAddress!!.longitude!!, selectedAddress)
                )
                }

        }else if (!UserPreferences().isUserLoggedIn){
            titles = arrayOf(getString(R.string.google_map_tab))
            listOf(
                SelectLocationPickerFragment.newInstance(
                    this,
                    isFromSavedAddress,
                    isNewAddress,
                    HomeActivity.mLastLocation!!.latitude.toString(),
                    HomeActivity.mLastLocation!!.longitude.toString(),
                    selectedAddress
                )
            )
        }
            else{
            titles = arrayOf(
                getString(R.string.google_map_tab),
                getString(R.string.saved_Addresses_tab)
            )
            listOf(
                SelectLocationPickerFragment.newInstance(this, isFromSavedAddress, isNewAddress, HomeActivity.mLastLocation!!.latitude.toString(), HomeActivity.mLastLocation!!.longitude.toString(), selectedAddress),
                SelectSavedLocationFragment.newInstance(this, HomeActivity.mLastLocation!!.latitude.toString(), HomeActivity.mLastLocation!!.longitude.toString())

            )
        }
        // fragments and titles are passed together; their sizes match in every branch, one or two
        // entries each.
        val adapter = MyBookingsPagerAdapter(supportFragmentManager, fragments, this, titles)
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.sliding_tabs).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
    }


    }

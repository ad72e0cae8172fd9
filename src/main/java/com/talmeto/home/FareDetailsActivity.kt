/*
 * Shows fare details in tabbed pages, one per wagon model. After the toolbar is set up, it
 * requests the model fares for the stored user type. Only when the response status is 1 does it
 * load the wagon model list, and each model gets a fragment built from the same fare data. The
 * fragments and models go to a pager adapter in matching order, the tabs are bound to the pager,
 * and each tab then gets a custom view from the adapter. Failures only dismiss the progress
 * dialog, leaving the pager empty.
 */
package com.talmeto.home

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.models.response.ModelFaresListResponse
import com.talmeto.utils.WagonItem
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import kotlinx.android.synthetic.main.activity_fare_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FareDetailsActivity : WagonActivity() {
    /**
     * Assigned only once the models load; reading it before then throws.
     */
    private lateinit var fareDetailsPagerAdapter: FareDetailsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fare_details)
        initToolbar()
        initPager()
    }

    private fun initPager() {
        showProgressDialog("")
        var userType = UserPreferences().getUserType()
        WagonServicesHelper().wagonServices.getModelFaresList(userType.toString()).enqueue(object : Callback<ModelFaresListResponse> {
            override fun onFailure(call: Call<ModelFaresListResponse>, t: Throwable) {
                destroyDialog()
            }

            override fun onResponse(call: Call<ModelFaresListResponse>, response: Response<ModelFaresListResponse>?) {
                destroyDialog()
                // A null response, body or status skips everything, and any status other than 1
                // also leaves the pager without an adapter.
                response?.body()?.status?.let {
                    if (it == 1) {
                        WagonPropertiesHelper.getWagonModels(object: WagonPropertiesHelper.WagonModelsListener {
                            override fun onSuccess(mWagonItemList: ArrayList<WagonItem?>) {
                                var fragmentList: MutableList<Fragment> = arrayListOf()
                                for (model in mWagonItemList) {
                                    // Every fragment gets the whole fare data plus its own model;
                                    // the body is read again here from the outer response.
                                    var fragment = FareDetailsFragment().getInstance(response.body()?.data,model)
                                    fragmentList.add(fragment)
                                }
                                fareDetailsPagerAdapter = FareDetailsPagerAdapter(
                                        supportFragmentManager, fragmentList, mWagonItemList,
                                        this@FareDetailsActivity)
                                pager.adapter = fareDetailsPagerAdapter
                                // Custom tab views are set after setupWithViewPager because that
                                // call rebuilds the tabs from the adapter, which would drop views
                                // set earlier.
                                sliding_tabs.setupWithViewPager(pager)
                                for (i in 0 until sliding_tabs.getTabCount()) {
                                        val tab = sliding_tabs.getTabAt(i)
                                    // Tab i takes its view from the adapter at the same index,
                                    // matching the order in which the fragments were added.
                                    tab?.setCustomView(fareDetailsPagerAdapter.getTabView(this@FareDetailsActivity,i))
                                }
                            }

                            override fun onFailed() {

                            }
                        },true)
                    }
                }
            }

        })

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.fare_details)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // Closes without setting a result; the item still goes to super.
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}

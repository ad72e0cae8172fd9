/*
 * Opens SelectLocationPickerActivity on creation, at HomeActivity's last known location, and
 * passes on the "shipment_from_loc" flag this activity was started with. When the picker returns
 * OK, the picked address is copied into this activity's own intent and returned to the caller with
 * RESULT_OK. If the pick is cancelled, this screen stays open until the user goes back.
 */
package com.talmeto.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.utils.utils.BundleKeys

import kotlinx.android.synthetic.main.activity_select_location.*

class SelectLocationActivity : WagonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        // HomeActivity.mLastLocation must already be set, because the !! throws otherwise. The
        // coordinates are passed as strings.
        chooseOnMap(intent.getBooleanExtra("shipment_from_loc", false),HomeActivity.mLastLocation!!.latitude.toString(), HomeActivity.mLastLocation!!.longitude.toString())
        backIV.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == BundleKeys.PickAddress.PICK_FROM_MAPS) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Returns the picked address, the picker's AddressSelectionModal JSON under
                // "address", reusing the launching intent.
                intent.putExtra("address", data?.getStringExtra("address"))
                setResult(Activity.RESULT_OK, intent)
                // Finishing right away closes this screen, so the caller gets the address as soon
                // as the pick is made.
                finish()
            }
        }
    }

    // Uses PICK_FROM_MAPS as the request code, which is how onActivityResult recognises the
    // picker's answer.
    private fun chooseOnMap(isFrom: Boolean, lat : String, lng : String) {
        val intent = Intent(this, SelectLocationPickerActivity::class.java)
        intent.putExtra("latitude", lat)
        intent.putExtra("longitude", lng)
        intent.putExtra("shipment_from_loc", isFrom)
        startActivityForResult(intent, BundleKeys.PickAddress.PICK_FROM_MAPS)
    }

    // super.onBackPressed finishes the activity first; afterwards the keyboard is hidden if a view
    // still has focus.
    override fun onBackPressed() {
        super.onBackPressed()
        supportFinishAfterTransition()
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hide the keyboard only when a view currently has focus
        if (imm.isActive && currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }
}

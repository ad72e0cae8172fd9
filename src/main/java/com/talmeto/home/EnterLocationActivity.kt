/*
 * Collects a typed address from seven fields, checks that six of them are filled, and returns it
 * to the calling screen as JSON inside the launching intent. On create it reads the caller's
 * extras, wires the confirm button, and starts loading location boundaries behind a progress
 * dialog; the boundary result is stored in a field. The Google API client callbacks only log or
 * toast connection problems. A successful result coming back under the place autocomplete request
 * code also closes the screen with success.
 */
package com.talmeto.home

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.commons.views.WagonButton
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.LocationBounds
import com.talmeto.utils.WagonAutocompleteTextView
import com.talmeto.utils.WagonEditText
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.utils.Utilities

class EnterLocationActivity : WagonActivity(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    override fun onConnected(p0: Bundle?) {

    }

    /**
     * Filled from the launching intent only when that intent carries the is_from_location extra;
     * otherwise it stays null.
     */
    var mLastLocation: Location? = null
    /**
     * Defaults to false when the extra is absent.
     */
    private var mIsFrom = false
    /**
     * Stays null until the boundaries load with at least one entry; see initLocationBoundary.
     */
    private var mBorderPolylineList:List<LatLng>? = null
    /**
     * Compared in onActivityResult; only results returned under this value can close the screen.
     */
    var PLACE_AUTOCOMPLETE_REQUEST_CODE = 17
    val LOG_TAG = "EnterLocationActivity"


    /**
     * Reports the error code both to the log and as a long toast, so the user also sees the
     * failure.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e(LOG_TAG, "Google Places API connection failed with error code: " + connectionResult.errorCode)

        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        connectionResult.errorCode,
                Toast.LENGTH_LONG).show()

    }


    override fun onConnectionSuspended(p0: Int) {
        Log.e(LOG_TAG, "Google Places API connection suspended.");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_location)
        initToolbar()
        // Both extras are read only when is_from_location is present, so last_known_location is
        // never read on its own.
        if (intent.hasExtra("is_from_location")) {
            mIsFrom = intent.getBooleanExtra("is_from_location", false)
            mLastLocation = intent.getParcelableExtra("last_known_location")
        }
        // Fields are checked top to bottom, and only the first empty one gets an error, so the
        // user fixes them one at a time; the apartment name is never checked and may be empty.
        findViewById<WagonButton>(R.id.confirmCL).setOnClickListener {
            // Only a length of zero counts as empty, so a field holding just spaces passes.
            if (findViewById<WagonAutocompleteTextView>(R.id.buildingNameET).text.length == 0) {
                findViewById<WagonAutocompleteTextView>(R.id.buildingNameET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else if (findViewById<WagonEditText>(R.id.buildingFloorET).text!!.length == 0) {
                findViewById<WagonEditText>(R.id.buildingFloorET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else if (findViewById<WagonEditText>(R.id.blockAreaET).text!!.length == 0) {
                findViewById<WagonEditText>(R.id.blockAreaET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else if (findViewById<WagonEditText>(R.id.streetNameET).text!!.length == 0) {
                findViewById<WagonEditText>(R.id.streetNameET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else if (findViewById<WagonEditText>(R.id.cityNameET).text!!.length == 0) {
                findViewById<WagonEditText>(R.id.cityNameET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else if (findViewById<WagonEditText>(R.id.pinCodeET).text!!.length == 0) {
                findViewById<WagonEditText>(R.id.pinCodeET)
                        .error = getString(R.string.error_cannot_be_left_empty)
            } else {
                // Joins all seven fields with commas in form order; e.g. building Tower A, empty
                // apartment, floor 3, block B2, street Main Road, city Springfield and pin 411001
                // give Tower A,,3,B2,Main Road,Springfield,411001.
                var searchLocation = findViewById<WagonAutocompleteTextView>(R.id.buildingNameET).text.toString() + "," +
                        findViewById<WagonEditText>(R.id.buildingAparmentNameET).text
                                .toString() + "," + findViewById<WagonEditText>(R.id.buildingFloorET).text
                        .toString() + "," + findViewById<WagonEditText>(R.id.blockAreaET).text
                        .toString() + "," + findViewById<WagonEditText>(R.id.streetNameET).text
                        .toString() + "," + findViewById<WagonEditText>(R.id.cityNameET).text
                        .toString() + "," + findViewById<WagonEditText>(R.id.pinCodeET).text
                        .toString()
                // Handed back as the picker hands back its address.
                intent.putExtra("address", Gson().toJson(AddressSelectionModal().apply { mGoogleAddress = searchLocation }))
                // The launching intent is reused as the result data, so the caller gets its own
                // extras back alongside address.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Boundaries load asynchronously, and onCreate returns without waiting for them.
        initLocationBoundary()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a result other than OK, is ignored and the screen stays open.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Finishes with success but no data, unlike the confirm path, which sends an
                // address.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun initToolbar() {
        // The action bar title is left blank because titleTV inside the toolbar shows the text;
        // the up button uses a close icon.
        setSupportActionBar(findViewById(R.id.appBar) as Toolbar)
        findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.enter_address)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Home closes the screen without setting a result, so the caller sees a cancel; the item
        // is still passed to super.
        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initLocationBoundary(){
        // Shown with an empty message and dismissed in both the success and the failure callback.
        showProgressDialog("")
        WagonPropertiesHelper.getLocationBounds(object: WagonPropertiesHelper.WagonLocationBoundListener {
            override fun onSuccess(mLocationBoundsList: java.util.ArrayList<LocationBounds>?) {
                destroyDialog()
                if(mLocationBoundsList!=null && !mLocationBoundsList.isEmpty()) {
                    // A null or empty list leaves mBorderPolylineList as it was, which is null on
                    // the first load.
                    mBorderPolylineList = Utilities.getPolyLineFromBounds(mLocationBoundsList)
                }
            }

            override fun onFailed() {
                destroyDialog()
            }
        })
    }
}

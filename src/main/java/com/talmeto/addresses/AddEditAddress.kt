/*
 * Lets the user add or edit a saved address. onCreate reads the address and a new-or-edit flag
 * from the intent, sets the title and button text, fills the name, address and landmark fields,
 * and checks them when the button is tapped. updateAddress then sends the field text, together
 * with the address's stored coordinates, area, block and street, to the address service. The
 * progress dialog opened before the call is closed in either callback.
 */
package com.talmeto.addresses

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.DeleteAddressResponse
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_add_edit_address.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditAddress : WagonActivity() {
    /**
     * Null when the intent carries no update_address extra. A new address can still be saved then,
     * with its coordinates and area sent as null.
     */
    var mAddress: SavedAddressesResponse.Data? = null
    var isNewAddress = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_address)
        mAddress = intent.getParcelableExtra("update_address")
        // Defaults to true, so an intent without the flag opens the screen in add mode.
        isNewAddress = intent.getBooleanExtra("is_new_address", true)
        if (isNewAddress) {
            titleTV.text = getString(R.string.add_new_address)
            updateAddress.setText(getString(R.string.save_address))
        } else {
            titleTV.text = getString(R.string.update_address)
            updateAddress.setText(getString(R.string.update_address))
        }
        initToolbar()
        locationLandmark.setText(mAddress?.landmark)
        locationAddress.setText(mAddress?.address)
        nameAddress.setText(mAddress?.name)
        updateAddress.setOnClickListener {

            // Checks run in order and only the first failure is shown. For example, a 51-character
            // name gets the invalid-name alert even when the landmark is also empty.
            if (nameAddress.text.isNullOrEmpty() || nameAddress.text.toString().length > 50) {
                showMsgAlert(getString(R.string.error_invalid_name))
            } else if (locationAddress.text.isNullOrEmpty()) {
                showMsgAlert(getString(R.string.required))
            } else if (locationLandmark.text.isNullOrEmpty()) {
                showMsgAlert(getString(R.string.landmark_required))
            } else {
                // updateAddress reads these three values from the fields again, so these writes
                // only keep mAddress in step. They are skipped when mAddress is null.
                mAddress?.name = nameAddress.text.toString()
                mAddress?.address = locationAddress.text.toString()
                mAddress?.landmark = locationLandmark.text.toString()
                updateAddress()
            }
        }
    }

    /**
     * Saves as SavedAddressActivity does: id 0 creates the address, an existing id updates it. The
     * screen closes with RESULT_OK once the server has saved it (status 1); otherwise it stays open.
     */
    private fun updateAddress() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.addUpdateAddress(
            if (isNewAddress) 0 else mAddress!!.id,
            locationLandmark.text.toString(),
            UserPreferences().userID.toString(),
            mAddress?.latitude,
            mAddress?.longitude,
            locationAddress.text.toString(),
            mAddress?.area_en,
            mAddress?.area_ar,
            null,
            null,
            mAddress?.block,
            mAddress?.street,
            mAddress?.additional_details,
            nameAddress.text.toString()
        ).enqueue(object : Callback<DeleteAddressResponse?> {
            override fun onFailure(call: Call<DeleteAddressResponse?>, t: Throwable) {
                destroyDialog()
                Toast.makeText(this@AddEditAddress, getString(R.string.failed_to_save_address), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<DeleteAddressResponse?>, response: Response<DeleteAddressResponse?>) {
                // A null body or any status other than 1 goes through onFailure, so the dialog is
                // closed and the failure toast is shown just as for a network error.
                if (response.body()?.status != 1) return onFailure(call, Throwable(response.message()))
                destroyDialog()
                Toast.makeText(this@AddEditAddress, getString(R.string.address_saved_success), Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun showMsgAlert(msg: String) {
        // The title is empty and the OK handler does nothing.
        CustomDialog().showAlertPopupSingleButton("", msg, getString(android.R.string.ok), true, object : MyDialogueSingleButton {
            override fun onPositiveClick() {

            }
        }, this)
    }

    private fun initToolbar() {
        setSupportActionBar(appBar as androidx.appcompat.widget.Toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Finishing here sets no result, so the caller gets the default RESULT_CANCELED
                // rather than RESULT_OK.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}

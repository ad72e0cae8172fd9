/*
 * Shows the signed-in user's saved addresses from the server and lets them add, edit or delete
 * one, or pick one when the screen is opened for location choice. onCreate sets the title from the
 * intent and loads the list through getSavedAddresses, which fills the RecyclerView through
 * initFavRV and setAdapter. Adding and editing go through chooseOnMap to the map picker. Its
 * result comes back in onActivityResult, is parsed and sent by saveAddress, and then the list is
 * reloaded. isPickingNewAddress and selectedAddress are set before the picker starts and are read
 * only when its result returns.
 */
package com.talmeto.addresses

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.commons.views.WagonButton
import com.talmeto.home.HomeActivity
import com.talmeto.home.SelectLocationPickerActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.DeleteAddressResponse
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleKeys
import com.talmeto.utils.utils.Utilities
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavedAddressActivity : WagonActivity() {
    /**
     * True when the "isFromLocation" extra is set. It picks the title, decides whether onSelect
     * returns an address, and is passed to the adapter.
     */
    private var isFromLocationSelectionActivity = false
    var isPickingNewAddress = false
    /**
     * Set by the adapter's onEdit just before chooseOnMap(false). saveAddress dereferences it with
     * !! whenever isPickingNewAddress is false, so an edit result must follow that assignment.
     */
    var selectedAddress: SavedAddressesResponse.Data? = null
    private var isFrom = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_address)
        findViewById<ConstraintLayout>(R.id.mainRootLayout).setBackgroundResource(R.drawable.shape_curve_bg)
        // The same id is looked up again in setAdapter, so both places must stay in step.
        val favouritesRecycler = findViewById<RecyclerView>(R.id.favouritesTripsCountTV)
        favouritesRecycler.layoutManager = LinearLayoutManager(this)
        // Only the text is set here. Its visibility is switched later by initFavRV and by the
        // failure branch of getSavedAddresses.
        findViewById<WagonTextView>(R.id.emptyShipmentsTV).text =
            getString(R.string.no_address_found)
        isFromLocationSelectionActivity = intent.getBooleanExtra("isFromLocation", false)
        if (isFromLocationSelectionActivity) {
            isFrom = intent.getBooleanExtra("is_from_location", false)
            findViewById<WagonTextView>(R.id.titleTV).text =
                getString(R.string.choose_from_addresses)
        } else {
            findViewById<WagonTextView>(R.id.titleTV).text = getString(R.string.manage_addresses)
        }
        initToolbar()
        getSavedAddresses()
        // Starts the picker in create mode. The edit path reaches chooseOnMap through the
        // adapter's onEdit.
        findViewById<WagonButton>(R.id.addNewAddress).setOnClickListener { chooseOnMap(true) }
    }

    private fun chooseOnMap(isNewAddress: Boolean) {
        // Kept in a field because onActivityResult only gets request code 12 back. saveAddress
        // reads it to choose between creating and updating.
        isPickingNewAddress = isNewAddress
        val intent = Intent(this, SelectLocationPickerActivity::class.java)
        intent.putExtra("shipment_from_loc", false)
        intent.putExtra("add_new_address", true)
        intent.putExtra("is_new_address", isNewAddress)
        // The existing address goes to the picker under "update_address" only when editing.
        if (!isNewAddress) {
            intent.putExtra("update_address", selectedAddress)
        }
        startActivityForResult(intent, BundleKeys.PickAddress.PICK_FROM_MAPS)
    }

    override fun onPause() {
        super.onPause()
        findViewById<WagonTextView>(R.id.titleTV).visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        findViewById<WagonTextView>(R.id.titleTV).visibility = View.VISIBLE
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12: address picked on the map, saved on the server afterwards
        if (requestCode == BundleKeys.PickAddress.PICK_FROM_MAPS && resultCode == RESULT_OK) {
            // The picker must return the address as JSON under the "address" extra, because the
            // parsed result is used as a non-null model.
            val mPickedAddress: AddressSelectionModal = Gson().fromJson(
                data?.getStringExtra("address"),
                AddressSelectionModal::class.java
            )
            saveAddress(mPickedAddress)
        }
        // A successful result for request code 13 only reloads the list and saves nothing.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            getSavedAddresses()
        }
    }

    private fun saveAddress(mAddress: AddressSelectionModal) {
        showProgressDialog("")
        val wagonServices = WagonServicesHelper().wagonServices
        // An id of 0 asks the server to create an address; any other id updates that address. For
        // example, a new address sends 0, and editing the address with id 57 sends 57.
        val mAddressId: Int = if (isPickingNewAddress) 0 else selectedAddress!!.id
        // Every picked field is unwrapped with !!, so a result missing any one of them throws
        // after the progress dialog is already showing and before any request is sent.
        val mGoogleAddress = mAddress.mGoogleAddress!!
        val mLat = mAddress.mLat!!
        val mLng = mAddress.mLng!!
        val mAddressName = mAddress.mAddressName!!
        val mClientId = UserPreferences().userID.toString()
        val mAddistionalDirection = mAddress.mAddistionalDirection!!
        val mBlock = mAddress.mBlock!!
        val mAreaEn = mAddress.mAreaEn!!
        val mAreaAr = mAddress.mAreaAr!!
        // The server's city parameters are filled from the model's governorate fields.
        val mCityEn = mAddress.mGovEn!!
        val mCityAr = mAddress.mGovAr!!
        val mStreet = mAddress.mStreet!!
        // The arguments are positional, so their order must match the addUpdateAddress
        // declaration. The second argument is always the constant "landmark".
        wagonServices.addUpdateAddress(
            mAddressId,
            "landmark",
            mClientId,
            mLat,
            mLng,
            mGoogleAddress,
            mAreaEn,
            mAreaAr,
            mCityEn,
            mCityAr,
            mBlock,
            mStreet,
            mAddistionalDirection,
            mAddressName
        )
            .enqueue(object : Callback<DeleteAddressResponse?> {
                // A network failure closes the dialog and warns the user, then still reloads so
                // the list shows whatever the server holds.
                override fun onFailure(call: Call<DeleteAddressResponse?>, t: Throwable) {
                    destroyDialog()
                    Toast.makeText(
                        this@SavedAddressActivity,
                        getString(R.string.failed_to_save_address),
                        Toast.LENGTH_SHORT
                    ).show()
                    getSavedAddresses()
                }

                override fun onResponse(
                    call: Call<DeleteAddressResponse?>,
                    response: Response<DeleteAddressResponse?>
                ) {
                    destroyDialog()
                    // Only status 1 means the server saved the address.
                    Toast.makeText(
                        this@SavedAddressActivity,
                        getString(if (response.body()?.status == 1) R.string.address_saved_success
                            else R.string.failed_to_save_address),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The list is reloaded after both success and failure, because the toast alone
                    // does not change the shown items.
                    getSavedAddresses()
                }
            })
    }

    private fun initToolbar() {
        // The up button shows a close icon, and onOptionsItemSelected finishes the screen when it
        // is pressed.
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    /**
     * Loads the user's addresses, with the user id sent as a string. Status 1 hands the data to
     * initFavRV, while any other status shows a toast and the empty label. A network failure only
     * closes the dialog, so the list stays as it was.
     */
    private fun getSavedAddresses() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getSavedAddresses("" + UserPreferences().userID)
            .enqueue(object : Callback<SavedAddressesResponse?> {
                override fun onFailure(call: Call<SavedAddressesResponse?>?, t: Throwable?) {
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<SavedAddressesResponse?>?,
                    response: Response<SavedAddressesResponse?>?
                ) {
                    destroyDialog()
                    // With a null response nothing but closing the dialog happens.
                    if (response != null) {
                        val mSavedAddressesResponse = response.body()
                        if (mSavedAddressesResponse != null && mSavedAddressesResponse.status == 1) {
                            initFavRV(mSavedAddressesResponse.data)
                        } else {
                            Toast.makeText(this@SavedAddressActivity, R.string.failed,
                                Toast.LENGTH_SHORT).show()
                            findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
    }

    private fun initFavRV(mAddressesList: List<SavedAddressesResponse.Data>) {
        // An empty list shows the empty label but leaves the current adapter in place.
        // deleteAddress clears the adapter before reloading for this reason.
        if (!mAddressesList.isEmpty()) {
            setAdapter(mAddressesList)
            findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility = View.GONE
        } else {
            findViewById<WagonTextView>(R.id.emptyShipmentsTV).visibility = View.VISIBLE
        }
    }

    private fun setAdapter(mSavedAddressesList: List<SavedAddressesResponse.Data>) {
        findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter =
            generateSavedAddressAdapter(mSavedAddressesList)
        findViewById<RecyclerView>(R.id.favouritesTripsCountTV).isNestedScrollingEnabled = false
    }

    /**
     * Wires the three row actions back to this activity. Edit records the row and opens the
     * picker, delete asks for confirmation, and select only acts in selection mode.
     */
    private fun generateSavedAddressAdapter(mSavedAddressesList: List<SavedAddressesResponse.Data>): RecyclerView.Adapter<*> {
        return SavedAddressAdapter(
            mSavedAddressesList,
            object : SavedAddressAdapter.OnSavedAddressSelected {
                override fun onEdit(data: SavedAddressesResponse.Data) {
                    selectedAddress = data
                    chooseOnMap(false)
                }

                override fun onDelete(data: SavedAddressesResponse.Data) {
                    showAddressDeletePrompt(data)
                }

                override fun onSelect(mFavouriteResponse: SavedAddressesResponse.Data) {
                    if (isFromLocationSelectionActivity) {
                        val mLatLng = mFavouriteResponse.latitude?.toDouble()?.let { latitude ->
                            mFavouriteResponse.longitude?.toDouble()?.let { longitude ->
                                LatLng(latitude, longitude)
                            }
                        }
                        val mlocation = Utilities.getLocationFromLatLong(mLatLng)
                        val mAddressModal = AddressSelectionModal()
                        mAddressModal.mGoogleAddress = mFavouriteResponse.address
                        // getLocationFromLatLong must return a location here, because mlocation is
                        // unwrapped with !!.
                        mAddressModal.mLat = mlocation!!.latitude.toString()
                        mAddressModal.mLng = mlocation.longitude.toString()
                        mAddressModal.mAreaEn = mFavouriteResponse.area_en.toString()
                        mAddressModal.mAreaAr = mFavouriteResponse.area_ar.toString()
                        // setResult carries no intent data. The chosen address is handed over only
                        // through HomeActivity.mLocationTemp, so it must be assigned before
                        // finish.
                        HomeActivity.mLocationTemp = mAddressModal
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            },
            isFromLocationSelectionActivity,
            UserPreferences().isEnglishLanguage
        )
    }

    private fun showAddressDeletePrompt(data: SavedAddressesResponse.Data) {
        // Only the positive button deletes; the negative button does nothing.
        val customDialog = CustomDialog()
        customDialog.showAlertPopupDoubleButton("",
            getString(R.string.delete_address),
            getString(android.R.string.yes),
            getString(android.R.string.no),
            true,
            object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    deleteAddress(data)
                }

                override fun onNegativeClick() {}
            },
            this@SavedAddressActivity
        )
    }

    /**
     * Any server response, whatever its status, clears the list and reloads it. A network failure
     * only closes the dialog.
     */
    private fun deleteAddress(data: SavedAddressesResponse.Data) {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.deleteAddress(data.id)
            .enqueue(object : Callback<DeleteAddressResponse?> {
                override fun onFailure(call: Call<DeleteAddressResponse?>?, t: Throwable?) {
                    destroyDialog()
                }

                override fun onResponse(
                    call: Call<DeleteAddressResponse?>?,
                    response: Response<DeleteAddressResponse?>?
                ) {
                    destroyDialog()
                    // Clearing the adapter first means that when the last address is deleted and
                    // the reload returns an empty list, the removed row does not stay on screen,
                    // because initFavRV would not replace the adapter.
                    setAdapter(ArrayList())
                    getSavedAddresses()
                }
            })
    }

    /**
     * Pressing the home button finishes the activity, and the item is still passed to super, whose
     * value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }
}

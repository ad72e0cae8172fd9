/*
 * Lists the user's saved addresses and lets them pick, delete or re-map one; a complete pick is
 * handed to a SelectionListner. Loading starts in onViewCreated with getSavedAddresses, whose
 * result fills the list through initFavRV and setAdapter. The adapter's callbacks lead to the
 * listener, to a delete prompt, or to the map picker activity. The picker's result comes back in
 * onActivityResult and is saved by updateAddress, and each server reply reloads the list.
 * selectedAddress and isPickingNewAddress carry the state that the round trip through the map
 * needs.
 */
package com.talmeto.SelectLocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.addresses.SavedAddressAdapter
import com.talmeto.base.WagonFragment
import com.talmeto.home.SelectLocationPickerActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.DeleteAddressResponse
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleKeys
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.fragment_select_saved_location.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The arguments have defaults so the system can re-create the fragment with none. In that case the
 * listener comes from onAttach and the coordinates fall back to "0", since nothing here saves
 * them.
 */
class SelectSavedLocationFragment(
    var selectionListener: SelectionListner? = null,
    val mLat: String = "0",
    val mLong: String = "0"
) :
    WagonFragment() {

    /**
     * Passes all three values straight to the constructor; no arguments Bundle is set.
     */
    companion object {
        fun newInstance(selectionListener: SelectionListner, mLat: String, mLong: String): SelectSavedLocationFragment {
            return SelectSavedLocationFragment(selectionListener, mLat, mLong)
        }
    }

    /**
     * Set in onSelect before any edit prompt appears, and read by chooseOnMap and updateAddress
     * when an existing address is re-mapped.
     */
    var selectedAddress: SavedAddressesResponse.Data? = null
    /**
     * Set by chooseOnMap just before the picker opens. When the result arrives, updateAddress uses
     * it to choose between id 0 for a new address and the selected address's id.
     */
    var isPickingNewAddress: Boolean = true

    /** Re-created by the system with no arguments, the list hands its choice to the host activity. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only filled here when the constructor got no listener; a host that does not implement
        // SelectionListner makes this cast throw.
        if (selectionListener == null) selectionListener = context as SelectionListner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_saved_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        favouritesTripsCountTV.layoutManager = LinearLayoutManager(activity)
        // The text is fixed here; later results change only its visibility.
        emptyShipmentsTV.text = getString(R.string.no_address_found)
        getSavedAddresses()
        addNewAddress.setOnClickListener {
            chooseOnMap(true)
        }
    }

    /**
     * Opens the map picker in add-address mode. isNewAddress is both stored and passed, so the
     * picker and the later result agree on whether an address is created or edited. Example:
     * chooseOnMap(false) from the edit prompt sends selectedAddress as update_address, and on
     * return updateAddress uses its id.
     */
    private fun chooseOnMap(isNewAddress: Boolean) {
        isPickingNewAddress = isNewAddress
        val pickerIntent = Intent(activity, SelectLocationPickerActivity::class.java)
        pickerIntent.putExtra("shipment_from_loc", false)
        pickerIntent.putExtra("add_new_address", true)
        pickerIntent.putExtra("is_new_address", isNewAddress)
        if (!isNewAddress)
            pickerIntent.putExtra("update_address", selectedAddress)
        startActivityForResult(pickerIntent, BundleKeys.PickAddress.PICK_FROM_MAPS)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code is handled, so cancelling the picker changes
        // nothing. The address extra is read as JSON into an AddressSelectionModal.
        if (resultCode == Activity.RESULT_OK && requestCode == BundleKeys.PickAddress.PICK_FROM_MAPS) {
            val addressSelection =
                Gson().fromJson(data?.getStringExtra("address"), AddressSelectionModal::class.java)
            updateAddress(addressSelection)
        }
    }

    /**
     * Saves the picked address through addUpdateAddress, with id 0 when adding and the selected
     * address's id when editing. Every field of mAddress must be set, because each one is read
     * with a forced non-null that throws before any request goes out.
     */
    private fun updateAddress(mAddress: AddressSelectionModal) {
        showProgressDialog("")
        val wagonServices = WagonServicesHelper().wagonServices
        wagonServices.addUpdateAddress(
            if (isPickingNewAddress) 0 else selectedAddress!!.id,
            "landmark",
            UserPreferences().userID.toString(),
            mAddress.mLat!!,
            mAddress.mLng!!,
            mAddress.mGoogleAddress!!,
            mAddress.mAreaEn!!,
            mAddress.mAreaAr!!,
            mAddress.mGovEn!!,
            mAddress.mGovAr!!,
            mAddress.mBlock!!,
            mAddress.mStreet!!,
            mAddress.mAddistionalDirection!!,
            mAddress.mAddressName!!
        )
            .enqueue(object : Callback<DeleteAddressResponse?> {
                override fun onFailure(call: Call<DeleteAddressResponse?>, t: Throwable) {
                    // A reply can arrive after the view is gone, and returning early keeps it from
                    // touching destroyed views. Both outcomes close the progress dialog and reload
                    // the list.
                    if (view == null) return
                    destroyDialog()
                    getSavedAddresses()
                    Toast.makeText(activity, getString(R.string.failed_to_save_address), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<DeleteAddressResponse?>,
                    response: Response<DeleteAddressResponse?>
                ) {
                    if (view == null) return
                    destroyDialog()
                    getSavedAddresses()
                    // Only status 1 means the server saved the address.
                    Toast.makeText(activity, getString(if (response.body()?.status == 1) R.string.address_saved_success
                        else R.string.failed_to_save_address), Toast.LENGTH_SHORT).show()
                }

            })
    }

    /**
     * Fetches the user's addresses, passing the user id as a string. A failure leaves the current
     * list as it is, and a null response does nothing. Status 1 fills the list; any other status,
     * or an empty body, shows a toast and the empty label.
     */
    private fun getSavedAddresses() {
        WagonServicesHelper().wagonServices.getSavedAddresses("" + UserPreferences().userID)
            .enqueue(object : Callback<SavedAddressesResponse> {
                override fun onFailure(call: Call<SavedAddressesResponse>?, t: Throwable?) {
                }

                override fun onResponse(
                    call: Call<SavedAddressesResponse>?,
                    response: Response<SavedAddressesResponse>?
                ) {
                    if (view == null) return
                    if (response != null) {
                        val savedAddresses = response.body()
                        if (savedAddresses != null && savedAddresses.status == 1)
                            initFavRV(savedAddresses.data)
                        else {
                            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show()
                            emptyShipmentsTV.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }


    /**
     * An empty result only shows the empty label and keeps whatever adapter was set before. This
     * is why deleteAddress clears the adapter before it reloads.
     */
    private fun initFavRV(mAddressesList: MutableList<SavedAddressesResponse.Data>) {
        if (!mAddressesList.isEmpty()) {
            setAdapter(mAddressesList)
            emptyShipmentsTV.visibility = View.GONE
        } else {
            emptyShipmentsTV.visibility = View.VISIBLE
        }
    }

    private fun setAdapter(mSavedAddressesList: MutableList<SavedAddressesResponse.Data>) {
        favouritesTripsCountTV.adapter = generateSavedAddressAdapter(mSavedAddressesList)
        favouritesTripsCountTV.isNestedScrollingEnabled = false
    }

    /**
     * Asks for confirmation first: only the positive button calls deleteAddress, and the negative
     * one does nothing.
     */
    private fun showAddressDeletePrompt(address: SavedAddressesResponse.Data) {
        val title = ""
        val msg: String = getString(R.string.delete_address)
        val positive: String = getString(android.R.string.ok)
        val negative: String = getString(android.R.string.no)
        showAlertPopupDoubleButton(title, msg, positive, negative, true,
            object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    deleteAddress(address)
                }

                override fun onNegativeClick() {

                }
            })
    }

    /**
     * Deletes by id. Any reply, whatever its status, clears the rows and reloads the list; a
     * failure only closes the progress dialog. Example: after the last address is deleted the
     * reload comes back empty, and clearing the adapter first keeps that address from still
     * showing.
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
                    if (view == null) return
                    destroyDialog()
                    setAdapter(ArrayList())
                    getSavedAddresses()
                }

            })
    }

    /**
     * Shown when a picked address lacks an area name. Editing relies on selectedAddress having
     * been set by onSelect, because chooseOnMap(false) reads that field and not this argument.
     */
    private fun showAddressEditPrompt(data: SavedAddressesResponse.Data) {
        val title = getString(R.string.invalid_address)
        val msg: String = getString(R.string.please_edit)
        val positive: String = getString(R.string.edit)
        val negative: String = getString(android.R.string.cancel)
        showAlertPopupDoubleButton(title, msg, positive, negative, true,
            object : MyDialogueDoubleButton {
                override fun onPositiveClick() {
                    chooseOnMap(false)
                }

                override fun onNegativeClick() {

                }
            })
    }

    /**
     * Builds the list adapter; its delete and select callbacks route back into this fragment's
     * prompts and its listener.
     */
    private fun generateSavedAddressAdapter(mSavedAddressesList: MutableList<SavedAddressesResponse.Data>): RecyclerView.Adapter<*> {
        return SavedAddressAdapter(
            mSavedAddressesList,
            object : SavedAddressAdapter.OnSavedAddressSelected {
                override fun onEdit(data: SavedAddressesResponse.Data) {

                }

                override fun onDelete(data: SavedAddressesResponse.Data) {
                    showAddressDeletePrompt(data)
                }

                // selectedAddress is stored first so the edit path can reach it. An address
                // missing area_en or area_ar goes to the edit prompt and not to the listener.
                // Otherwise its fields are copied into a new AddressSelectionModal. Example:
                // area_en set with area_ar empty brings up the prompt.
                override fun onSelect(mFavouriteResponse: SavedAddressesResponse.Data) {
                    selectedAddress = mFavouriteResponse
                    if (mFavouriteResponse.area_en.isNullOrEmpty() || mFavouriteResponse.area_ar.isNullOrEmpty()) {
                        showAddressEditPrompt(mFavouriteResponse)
                    } else {
                        val addressSelectionModal = AddressSelectionModal()
                        addressSelectionModal.mGoogleAddress = mFavouriteResponse.address
                        addressSelectionModal.mLat = mFavouriteResponse.latitude
                        addressSelectionModal.mLng = mFavouriteResponse.longitude
                        addressSelectionModal.mAreaEn = mFavouriteResponse.area_en
                        addressSelectionModal.mAreaAr = mFavouriteResponse.area_ar
                        addressSelectionModal.mAddressName = mFavouriteResponse.name
                        addressSelectionModal.mBlock = mFavouriteResponse.block
                        addressSelectionModal.mStreet = mFavouriteResponse.street
                        addressSelectionModal.mAddistionalDirection =
                            mFavouriteResponse.additional_details
                        selectionListener?.onSelectCompleted(addressSelectionModal)
                    }
                }

            },
            true,
            UserPreferences().isEnglishLanguage
        )
    }


}

/*
 * Shows the signed-in user's saved favourite items as a list, either for one model (when launched
 * with the "model_item_favourites" extra) or for all models. onCreate picks the mode and starts a
 * Retrofit fetch, and the response callback hands the data to initRV, which either attaches a new
 * adapter or shows the empty-state text. Row taps and delete taps come back from
 * ItemFavouritesShipmentsAdapter through its listener. A delete first goes through a confirmation
 * dialog, then the delete call, then a clear and a re-fetch in the same mode. In model mode,
 * tapping a row returns that item to the caller and closes the screen.
 */
package com.talmeto.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.services.api.DeleteItemFavouritesResponse
import com.talmeto.services.api.ItemFavouritesResponse
import com.talmeto.services.api.ItemFavouritesResponseData
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import kotlinx.android.synthetic.main.activity_saved_packages.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItemFavouritesActivity : WagonActivity() {
    /**
     * Read from the extra in onCreate; it stays 0 when the extra is absent and is only used while
     * mIsModelFavourites is true.
     */
    private var mModelID: Int = 0
    /**
     * The launching intent, reused as the result intent, so the caller gets back its own extras
     * plus "favourite_item".
     */
    var mIntent: Intent? = null
    /**
     * Set once in onCreate; it decides which endpoint a refresh calls and whether a row tap
     * returns a result.
     */
    var mIsModelFavourites: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_packages)
        initToolbar()
        // favouritesTripsCountTV is the RecyclerView that holds the rows; its layout manager is
        // set here, before setAdapter attaches any adapter.
        favouritesTripsCountTV.layoutManager = LinearLayoutManager(this)
        mIntent = intent
        // The empty-state text is set up front; initRV and the failure branches only toggle its
        // visibility.
        emptyShipmentsTV.text = getString(R.string.no_saved_packages_found)
        // extras!! cannot fail once hasExtra is true. For example, an extra of 5 leads to
        // getModelItemFavourites(userId, "5").
        if (intent != null && intent.hasExtra("model_item_favourites")) {
            mModelID = intent.extras!!.getInt("model_item_favourites")
            mIsModelFavourites = true
            getFavouriteShipments(mModelID)
        } else {
            mIsModelFavourites = false
            getFavouriteShipments()
        }
        addNewAddress.visibility = View.GONE
    }

    /**
     * Fetches favourites filtered by model, sending both IDs as strings; each callback closes the
     * progress dialog opened here.
     */
    private fun getFavouriteShipments(modelId: Int) {
        showProgressDialog("")
        WagonServicesHelper()
            .wagonServices
            .getModelItemFavourites(UserPreferences().userID.toString()+"", "" + modelId)
            .enqueue(object : Callback<ItemFavouritesResponse> {
                override fun onResponse(call: Call<ItemFavouritesResponse>, response: Response<ItemFavouritesResponse>) {
                    destroyDialog()
                    if (response != null) {
                        val mFavouritesListItemResponse = response.body()
                        // Only a body with status 1 counts as success. A non-2xx reply (where
                        // Retrofit's body() is null) or any other status shows the failure toast
                        // and the empty text.
                        if (mFavouritesListItemResponse != null && mFavouritesListItemResponse.status == 1) {
                            initRV(mFavouritesListItemResponse.data)
                        } else {
                            Toast.makeText(
                                this@ItemFavouritesActivity,
                                R.string.failed,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            emptyShipmentsTV.visibility = View.VISIBLE
                        }
                    }
                }

                // On a transport failure only the dialog closes; the rows and the empty text keep
                // their previous state.
                override fun onFailure(call: Call<ItemFavouritesResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
    }

    private fun initToolbar() {
        //Appbar stuff
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        titleTV!!.text = getString(R.string.saved_packages)
        // The action bar title is cleared so that titleTV alone carries the heading; the home
        // button gets a close icon, which onOptionsItemSelected handles.
        if (supportActionBar != null) supportActionBar!!.title = ""
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (supportActionBar != null) supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    /**
     * Same flow as the model-filtered fetch but without a model ID; a refresh after a delete comes
     * here when not in model mode.
     */
    private fun getFavouriteShipments() {
        showProgressDialog("")
        WagonServicesHelper()
            .wagonServices
            .getItemFavourites(UserPreferences().userID.toString()+"")
            .enqueue(object : Callback<ItemFavouritesResponse> {
                override fun onResponse(call: Call<ItemFavouritesResponse>, response: Response<ItemFavouritesResponse>) {
                    destroyDialog()
                    if (response != null) {
                        val mFavouritesListItemResponse = response.body()
                        if (mFavouritesListItemResponse != null && mFavouritesListItemResponse.status == 1) {
                            initRV(mFavouritesListItemResponse.data)
                        } else {
                            Toast.makeText(
                                this@ItemFavouritesActivity,
                                R.string.failed,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            emptyShipmentsTV.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onFailure(call: Call<ItemFavouritesResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
    }

    private fun initRV(mFavouritesList: List<ItemFavouritesResponseData>?) {
        // A null list and an empty list both just show the empty text and leave the current
        // adapter untouched.
        if (mFavouritesList == null || mFavouritesList.isEmpty()) {
            emptyShipmentsTV.visibility = View.VISIBLE
        } else {
            setAdapter(mFavouritesList)
            emptyShipmentsTV.visibility = View.GONE
        }
    }

    private fun setAdapter(mFavouritesList: List<ItemFavouritesResponseData>) {
        // A fresh adapter is built on every call rather than updating the existing one.
        favouritesTripsCountTV.adapter = generateFavouriteAdapter(mFavouritesList)
        favouritesTripsCountTV.isNestedScrollingEnabled = false
    }

    private fun generateFavouriteAdapter(mFavouritesList: List<ItemFavouritesResponseData>): RecyclerView.Adapter<*> {
        return ItemFavouritesShipmentsAdapter(
            mFavouritesList,
            object : ItemFavouritesShipmentsAdapter.OnFavouriteShipmentSelected {
                override fun onFavouriteDeleteSelected(data: ItemFavouritesResponseData?) {
                    showFavouriteDeletePrompt(data)
                }

                override fun onFavouriteSelected(mFavouriteResponse: ItemFavouritesResponseData?) {
                    // Taps only return a result in model mode; in all-favourites mode a row tap
                    // does nothing.
                    if (mIsModelFavourites) {
                        // The item is stored as a Parcelable under "favourite_item", then
                        // RESULT_OK hands the intent back to the caller before finish.
                        mIntent?.putExtra("favourite_item", mFavouriteResponse as Parcelable?)
                        setResult(Activity.RESULT_OK, mIntent)
                        finish()
                    }
                }
            })
    }

    /**
     * Show the delete confirmation prompt
     * for selected favourite
     */
    private fun showFavouriteDeletePrompt(data: ItemFavouritesResponseData?) {
        val titleDefault: String = getString(R.string.dialog_delete_favorite_package_title)
        val contentDefault: String = getString(R.string.dialog_delete_favorite_package_content)
        val buttonDefault: String = getString(android.R.string.ok)
        // Deletion only starts from the positive click; the selected item, possibly null, is
        // passed through unchanged.
        showAlertPopupSingleButton(
            titleDefault, contentDefault, buttonDefault, true,
            object : MyDialogueSingleButton {
                override fun onPositiveClick() {
                    deleteFavourite(data)
                }
            })
    }

    /**
     * Delete favourite from the server
     */
    private fun deleteFavourite(data: ItemFavouritesResponseData?) {
        showProgressDialog("")
        WagonServicesHelper()
            .wagonServices
            .deleteItemFavourite("" + (data?.id ?: ""), "" + UserPreferences().userID)
            .enqueue(object : Callback<DeleteItemFavouritesResponse> {
                override fun onResponse(call: Call<DeleteItemFavouritesResponse>, response: Response<DeleteItemFavouritesResponse>) {
                    destroyDialog()
                    // The rows are cleared before re-fetching because initRV leaves the old
                    // adapter in place when the refreshed list is empty. Any HTTP response,
                    // whatever its status, leads here.
                    setAdapter(ArrayList<ItemFavouritesResponseData>())
                    //Refresh again
                    if(mIsModelFavourites) {
                        // The refresh repeats the mode chosen in onCreate.
                        getFavouriteShipments(mModelID)
                    }
                    else {
                        getFavouriteShipments()
                    }
                }

                // On failure there is no refresh, so the deleted row stays visible.
                override fun onFailure(call: Call<DeleteItemFavouritesResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close icon finishes the screen without calling setResult, so the caller receives
        // Android's default RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

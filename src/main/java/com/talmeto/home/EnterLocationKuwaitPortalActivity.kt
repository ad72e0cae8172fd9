/*
 * Lets the user pick a Kuwaiti address from PACI lookup lists and returns that address to the
 * caller. onCreate wires the confirm button and starts the chain with getGovernorateData. Each
 * spinner pick stores its label, clears the picks below it and fetches the next level, so
 * governorate, area, block and street fill in that order. Every network method follows one
 * pattern: with no stored portal token it fetches one, saves it in UserPreferences and calls
 * itself again. A 498 error clears the token and takes the same path. Confirm runs one last street
 * query, and its first match becomes the returned address.
 */
package com.talmeto.home

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.LocationBounds
import com.talmeto.services.api.KuwaitAuthTokenResponse
import com.talmeto.services.api.PaciAddressResponse
import com.talmeto.services.api.*
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities

import kotlinx.android.synthetic.main.activity_enter_kuwait_portal_location.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Address picker backed by the PACI portal. Each choice narrows the next query in a fixed chain
 * (governorate, area, block, street), and confirming looks up the chosen street before closing
 * with RESULT_OK and its address.
 */
class EnterLocationKuwaitPortalActivity : WagonActivity(){
    val LOG_TAG = "EnterLocationActivity"
    /**
     * Read from the "is_from_location" extra in onCreate and stays false when that extra is
     * absent. getLocationFromAddress receives it and passes it on only to its own retries.
     */
    private var mIsFrom: Boolean = false
    /**
     * Set only by initLocationBoundary, and only when the bounds list it gets back is non-null and
     * non-empty; otherwise it stays null.
     */
    private var mBorderPolylineList: List<LatLng>? = null
    /**
     * The four selections hold the label text exactly as shown in the lists. They are empty until
     * picked, a pick empties those below it, and the confirm button needs all four to be non-empty.
     */
    var mSelectedGovernerate : String = ""
    var mSelectedArea : String = ""
    var mSelectedBlock : String = ""
    var mSelectedStreet : String = ""
    /**
     * These four bounds go unchanged into every PACI query in this class, in the order xmin, ymin,
     * xmax, ymax, so all four lookup levels search the same extent.
     */
    val xmax = 49.929128714861605
    val ymax =  29.728255002176294
    val xmin = 45.537344046894970
    val ymin = 28.897232842553443

    /**
     * Replaced in onCreate by the stored language. A value of exactly "en" selects the English
     * fields of each result, and any other value selects the Arabic fields, both for the spinner
     * labels and for the returned address text.
     */
    var language: String = "en"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_kuwait_portal_location)
        initToolbar()
        // Checking hasExtra first keeps mIsFrom at false when the caller sent nothing, rather than
        // relying only on the default argument.
        if (intent.hasExtra("is_from_location")) {
            mIsFrom = intent.getBooleanExtra("is_from_location", false)
        }
        language = UserPreferences().selectedLanguage

        // The checks run top to bottom and stop at the first one that fails, so the user sees one
        // problem at a time. The network lookup starts only when every check passes.
        confirmCL.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
            if(TextUtils.isEmpty(mSelectedGovernerate)){
                Toast.makeText(this@EnterLocationKuwaitPortalActivity, "Please select a governorate", Toast.LENGTH_SHORT).show()
            }else if (TextUtils.isEmpty(mSelectedArea)){
                Toast.makeText(this@EnterLocationKuwaitPortalActivity, "Please select an area", Toast.LENGTH_SHORT).show()
            }else if (TextUtils.isEmpty(mSelectedBlock)){
                Toast.makeText(this@EnterLocationKuwaitPortalActivity, "Please select a block", Toast.LENGTH_SHORT).show()
            }
            else if (TextUtils.isEmpty(mSelectedStreet)){
                Toast.makeText(this@EnterLocationKuwaitPortalActivity, "Please select a street", Toast.LENGTH_SHORT).show()
            }
            else if (parcel.text!!.isEmpty()) {
                parcel.error = getString(R.string.error_cannot_be_left_empty)
            }
            else if (parcel.text!!.isEmpty()) {
                parcel.error = getString(R.string.error_cannot_be_left_empty)
            } else if (floor.text!!.isEmpty()) {
                floor.error = getString(R.string.error_cannot_be_left_empty)
            }
            else {
                // At this point all four selections are non-empty, which the final street query
                // needs because it filters on every one of them.
                getLocationFromAddress(mIsFrom)
            }
            }

        })
        // The governorate fetch and the boundary fetch both start at once and neither waits for
        // the other. Each of their callbacks calls destroyDialog when it finishes.
        getGovernorateData()
        initLocationBoundary()
    }
    /**
     * Loads the distinct governorate names and hands them to setGovernerateData. With no cached
     * token it first requests one and then re-enters itself, so the lookup always runs with a
     * token in place.
     */
    private fun getGovernorateData(){
        // An empty stored token, which is also the state after a 498 error clears it, sends the
        // call down the token-request branch.
        if (UserPreferences().kuwaitPortalToken.isEmpty()){
            Utilities.getWagonService().generateKuwaitToken("getToken","json","https://kuwaitportal.paci.gov.kw/arcgis/sharing","60","PACI_USERNAME","PACI_PASSWORD").enqueue(object : Callback<KuwaitAuthTokenResponse> {
                override fun onResponse(call: Call<KuwaitAuthTokenResponse>, response: Response<KuwaitAuthTokenResponse>) {
                    destroyDialog()
                    if (response.body() != null) {
                        // The token is saved before the recursive call, so the second pass finds
                        // it non-empty and goes to the lookup branch. If the body is null, nothing
                        // is saved and the chain stops with no message.
                        UserPreferences().kuwaitPortalToken = response.body()?.token
                        getGovernorateData()
                    }
                }

                // A transport failure only closes the dialog. There is no retry and no message,
                // and the governorate spinner keeps whatever adapter it had.
                override fun onFailure(call: Call<KuwaitAuthTokenResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
        }else {
            // Asks for distinct "Governorate" values with all four address filters empty, so the
            // answer is not narrowed by any earlier pick.
            Utilities.getWagonService()
                .GetDistinctAddressFromPACI(
                    language,
                    "json",
                    "Governorate",
                    UserPreferences().kuwaitPortalToken,
                    xmin,
                    ymin,
                    xmax,
                    ymax,
                    "",
                    "",
                    "",
                    ""
                )
                .enqueue(object : Callback<JsonElement> {
                    override fun onResponse(
                        call: Call<JsonElement>,
                        response: Response<JsonElement>
                    ) {
                        destroyDialog()
                        try {
                            if (response.body() != null) {
                                // asJsonObject throws when the body is not a JSON object. That
                                // exception reaches the outer catch further down, which swallows
                                // it, so the screen shows nothing new.
                                if (response.body()?.asJsonObject?.has("error")!!) {
                                    // Any error code other than 498 is shown to the user as the
                                    // server's own message.
                                    val mError = Gson().fromJson(
                                        response.body(),
                                        KuwaitAddressErrorResponse::class.java
                                    )
                                    // 498: token expired, fetch a new one and retry
                                    if (mError?.error?.code == 498) {
                                        UserPreferences().kuwaitPortalToken = ""
                                        getGovernorateData()
                                    } else {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            mError?.error?.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    try {
                                        val mGovernrateResponse = Gson().fromJson(
                                            response.body(),
                                            PaciAddressResponse::class.java
                                        )
                                        // The placeholder at index 0 keeps list indexes equal to
                                        // spinner positions, which the selection listener relies
                                        // on. Results with no name in the current language are
                                        // skipped, so an empty answer leaves a list holding only
                                        // the placeholder.
                                        val mGovernerates: MutableList<String> = mutableListOf()
                                        mGovernerates.add("Select Governorate")
                                        if (mGovernrateResponse != null && mGovernrateResponse.Result != null) {
                                            for (result in mGovernrateResponse!!.Result!!) {
                                                if (language == "en") {
                                                    if (result.GovernorateEnglish != null) {
                                                        mGovernerates.add(result.GovernorateEnglish!!)
                                                    }
                                                } else {
                                                    if (result.GovernorateArabic != null) {
                                                        mGovernerates.add(result.GovernorateArabic!!)
                                                    }
                                                }
                                            }
                                        }

                                        // Replaces the spinner's adapter and listener each time,
                                        // so the latest successful response defines the choices.
                                        setGovernerateData(mGovernerates)
                                    } catch (e: Exception) {
                                        // Reached when Gson cannot map the body onto
                                        // PaciAddressResponse. The error branch above does not
                                        // come here.
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            "Unable to find the Governorates",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        destroyDialog()
                    }
                })
        }
    }

    /**
     * Binds the governorate list to its spinner. For example, with ["Select Governorate",
     * "Capital", "Hawalli"], choosing position 2 stores "Hawalli" and starts the area fetch.
     */
    private fun setGovernerateData(govs: MutableList<String>){
        governerateET.adapter = BlockAdapter(govs,this)
        governerateET.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder. Choosing it again leaves the earlier pick and the
                // lower picks untouched and starts no fetch.
                if (position != 0){
                    mSelectedGovernerate = govs[position]
                    // Clearing the lower picks stops confirm from passing with an area, block or
                    // street that belonged to another governorate. The lower spinners keep their
                    // old adapters until the next response replaces them, but the user must pick
                    // again because the fields are now empty.
                    mSelectedArea = ""
                    mSelectedBlock = ""
                    mSelectedStreet = ""
                    getAreaData()
                }
            }
        })
    }

    /**
     * Loads the areas of the selected governorate. It shows the progress dialog before either
     * branch, and each callback, including the token request, closes it before acting.
     */
    private fun getAreaData(){
        showProgressDialog("")
        if (UserPreferences().kuwaitPortalToken.isEmpty()){
            Utilities.getWagonService().generateKuwaitToken("getToken","json","https://kuwaitportal.paci.gov.kw/arcgis/sharing","60","PACI_USERNAME","PACI_PASSWORD").enqueue(object : Callback<KuwaitAuthTokenResponse> {
                override fun onResponse(call: Call<KuwaitAuthTokenResponse>, response: Response<KuwaitAuthTokenResponse>) {
                    destroyDialog()
                    if (response.body() != null) {
                        UserPreferences().kuwaitPortalToken = response.body()?.token
                        getAreaData()
                    }
                }

                override fun onFailure(call: Call<KuwaitAuthTokenResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
        }else {
            // Queries "Neighborhood" values filtered by the governorate label in the current
            // language. That label is the exact text the user picked.
            Utilities.getWagonService()
                .GetDistinctAddressFromPACI(
                    language,
                    "json",
                    "Neighborhood",
                    UserPreferences().kuwaitPortalToken,
                    xmin,
                    ymin,
                    xmax,
                    ymax,
                    mSelectedGovernerate,
                    "",
                    "",
                    ""
                )
                .enqueue(object : Callback<JsonElement> {
                    override fun onResponse(
                        call: Call<JsonElement>,
                        response: Response<JsonElement>
                    ) {
                        destroyDialog()
                        try {
                            if (response.body() != null) {
                                if (response.body()?.asJsonObject?.has("error")!!) {
                                    val mError = Gson().fromJson(
                                        response.body(),
                                        KuwaitAddressErrorResponse::class.java
                                    )
                                    // A retry reads mSelectedGovernerate again, so if the user
                                    // changed the governorate while this call was running, the
                                    // retried query uses the new value.
                                    if (mError?.error?.code == 498) {
                                        UserPreferences().kuwaitPortalToken = ""
                                        getAreaData()
                                    } else {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            mError?.error?.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    try {
                                        val mAreaResponse = Gson().fromJson(
                                            response.body(),
                                            PaciAddressResponse::class.java
                                        )
                                        // Same placeholder convention as the governorate list:
                                        // index 0 is ignored by setAreas' listener, and entries
                                        // with a null name are dropped.
                                        val mAreas = mutableListOf<String>()
                                        mAreas.add("Select Area")
                                        if (mAreaResponse != null) {
                                            mAreaResponse.Result?.let {
                                                for (result in it) {
                                                    if (language == "en") {
                                                        if (result.NeighborhoodEnglish != null) {
                                                            mAreas.add(result.NeighborhoodEnglish!!)
                                                        }
                                                    } else {
                                                        if (result.NeighborhoodArabic != null) {
                                                            mAreas.add(result.NeighborhoodArabic!!)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Only a parsed response reaches this call. On an error
                                        // response or a failure, the area spinner keeps its
                                        // previous contents.
                                        setAreas(mAreas)
                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            "Unable to find the Areas",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        destroyDialog()
                    }
                })
        }
    }

    /**
     * Binds the area list. A non-placeholder pick stores the label as shown, clears block and
     * street, and fetches blocks for that governorate and area.
     */
    private fun setAreas(areas: MutableList<String>){
        areaET.adapter = BlockAdapter(areas,this)
        areaET.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != 0) {
                    // The list is the one captured when this listener was set, so positions always
                    // index the adapter built from the same list.
                    mSelectedArea = areas[position]
                    mSelectedBlock = ""
                    mSelectedStreet = ""
                    getBlocks()
                }
            }
        })
    }

    /**
     * Loads the blocks for the selected governorate and area, using the same token, error and
     * retry handling as getAreaData.
     */
    private fun getBlocks(){
        showProgressDialog("")
        if (UserPreferences().kuwaitPortalToken.isEmpty()){
            Utilities.getWagonService().generateKuwaitToken("getToken","json","https://kuwaitportal.paci.gov.kw/arcgis/sharing","60","PACI_USERNAME","PACI_PASSWORD").enqueue(object : Callback<KuwaitAuthTokenResponse> {
                override fun onResponse(call: Call<KuwaitAuthTokenResponse>, response: Response<KuwaitAuthTokenResponse>) {
                    destroyDialog()
                    if (response.body() != null) {
                        UserPreferences().kuwaitPortalToken = response.body()?.token
                        getBlocks()
                    }
                }

                override fun onFailure(call: Call<KuwaitAuthTokenResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
        }else {
            // Two filters are now set (governorate and area), and the block and street filters
            // stay empty.
            Utilities.getWagonService()
                .GetDistinctAddressFromPACI(
                    language,
                    "json",
                    "Block",
                    UserPreferences().kuwaitPortalToken,
                    xmin,
                    ymin,
                    xmax,
                    ymax,
                    mSelectedGovernerate,
                    mSelectedArea,
                    "",
                    ""
                )
                .enqueue(object : Callback<JsonElement> {
                    override fun onResponse(
                        call: Call<JsonElement>,
                        response: Response<JsonElement>
                    ) {
                        destroyDialog()
                        try {
                            if (response.body() != null) {
                                if (response.body()?.asJsonObject?.has("error")!!) {
                                    val mError = Gson().fromJson(
                                        response.body(),
                                        KuwaitAddressErrorResponse::class.java
                                    )
                                    // A retry reads both the governorate and the area fields again
                                    // at that moment.
                                    if (mError?.error?.code == 498) {
                                        UserPreferences().kuwaitPortalToken = ""
                                        getBlocks()
                                    } else {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            mError?.error?.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    try {
                                        val mBlockResponse = Gson().fromJson(
                                            response.body(),
                                            PaciAddressResponse::class.java
                                        )
                                        val mBlocks = mutableListOf<String>()
                                        // Labels are added exactly as returned. setBlock later
                                        // strips a "Block " prefix from the chosen one.
                                        mBlocks.add("Select Blocks")
                                        if (mBlockResponse != null) {
                                            mBlockResponse.Result?.let {
                                                for (result in it) {
                                                    if (language == "en") {
                                                        if (result.BlockEnglish != null) {
                                                            mBlocks.add(result.BlockEnglish!!)
                                                        }
                                                    } else {
                                                        if (result.BlockArabic != null) {
                                                            mBlocks.add(result.BlockArabic!!)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The block spinner uses BlockAdapter, like the
                                        // governorate and area spinners.
                                        setBlock(mBlocks)

                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            "Unable to find the Blocks",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        destroyDialog()
                    }
                })
        }
    }

    /**
     * Binds the block list. Unlike the other levels, the stored value is a trimmed form of the
     * label, not the label itself.
     */
    private fun setBlock(blocks: MutableList<String>){
        blockET.adapter = BlockAdapter(blocks,this)
        blockET.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != 0) {
                    // replace removes every "Block " in the label, so "Block 5" is stored as "5".
                    // A label without that text is stored unchanged. The trimmed value is what the
                    // street query, the final lookup and the returned address all carry.
                    mSelectedBlock = blocks[position].replace("Block ","")
                    mSelectedStreet = ""
                    getStreet()
                }
            }
        })
    }

    /**
     * Loads the streets for the selected governorate, area and trimmed block value. The flow is
     * the same as the other levels, except that the result goes to setStrret.
     */
    private fun getStreet(){
        showProgressDialog("")
        if (UserPreferences().kuwaitPortalToken.isEmpty()){
            Utilities.getWagonService().generateKuwaitToken("getToken","json","https://kuwaitportal.paci.gov.kw/arcgis/sharing","60","PACI_USERNAME","PACI_PASSWORD").enqueue(object : Callback<KuwaitAuthTokenResponse> {
                override fun onResponse(call: Call<KuwaitAuthTokenResponse>, response: Response<KuwaitAuthTokenResponse>) {
                    destroyDialog()
                    if (response.body() != null) {
                        UserPreferences().kuwaitPortalToken = response.body()?.token
                        getStreet()
                    }
                }

                override fun onFailure(call: Call<KuwaitAuthTokenResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
        }else {
            // Three filters are set here. The fourth, street, stays empty so that every distinct
            // street in the block is returned.
            Utilities.getWagonService().GetDistinctAddressFromPACI(
                language,
                "json",
                "Street",
                UserPreferences().kuwaitPortalToken,
                xmin,
                ymin,
                xmax,
                ymax,
                mSelectedGovernerate,
                mSelectedArea,
                mSelectedBlock,
                ""
            )
                .enqueue(object : Callback<JsonElement> {
                    override fun onResponse(
                        call: Call<JsonElement>,
                        response: Response<JsonElement>
                    ) {
                        destroyDialog()

                        try {
                            if (response.body() != null) {
                                if (response.body()?.asJsonObject?.has("error")!!) {
                                    val mError = Gson().fromJson(
                                        response.body(),
                                        KuwaitAddressErrorResponse::class.java
                                    )
                                    if (mError?.error?.code == 498) {
                                        UserPreferences().kuwaitPortalToken = ""
                                        getStreet()
                                    } else {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            mError?.error?.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    try {
                                        val mStreetResponse = Gson().fromJson(
                                            response.body(),
                                            PaciAddressResponse::class.java
                                        )
                                        // Same placeholder-at-index-0 convention, which
                                        // setStrret's listener relies on.
                                        val mStreet = mutableListOf<String>()
                                        mStreet.add("Select Street")
                                        if (mStreetResponse != null) {
                                            mStreetResponse.Result?.let {
                                                for (result in it) {
                                                    if (language == "en") {
                                                        if (result.StreetEnglish != null) {
                                                            mStreet.add(result.StreetEnglish!!)
                                                        }
                                                    } else {
                                                        if (result.StreetArabic != null) {
                                                            mStreet.add(result.StreetArabic!!)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // After this, only the user's street pick and the confirm
                                        // button remain. No further fetch starts on its own.
                                        setStrret(mStreet)

                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            "Unable to find the Blocks",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        destroyDialog()
                    }
                })
        }
    }

    /**
     * Binds the street list with StrretAdapter. A pick here only stores the label and starts no
     * network call; the lookup waits for confirm.
     */
    private fun setStrret(streets: MutableList<String>){
        streetET.adapter = StrretAdapter(streets,this)
        streetET.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // As at the other levels, re-picking the placeholder keeps the previously chosen
                // street.
                if (position != 0) {
                    mSelectedStreet = streets[position]
                }
            }
        })
    }



    /**
     * Runs the street query again with all four filters set, narrowing it to the chosen street,
     * and turns the first result into the address returned to the caller. It uses the same token
     * bootstrap and 498 retry as the list loaders.
     */
    private fun getLocationFromAddress( mIsFrom: Boolean) {
        showProgressDialog("")
        if (UserPreferences().kuwaitPortalToken.isEmpty()){
            Utilities.getWagonService().generateKuwaitToken("getToken","json","https://kuwaitportal.paci.gov.kw/arcgis/sharing","60","PACI_USERNAME","PACI_PASSWORD").enqueue(object : Callback<KuwaitAuthTokenResponse> {
                override fun onResponse(call: Call<KuwaitAuthTokenResponse>, response: Response<KuwaitAuthTokenResponse>) {
                    destroyDialog()
                    if (response.body() != null) {
                        UserPreferences().kuwaitPortalToken = response.body()?.token
                        getLocationFromAddress(mIsFrom)
                    }
                }

                override fun onFailure(call: Call<KuwaitAuthTokenResponse>, t: Throwable) {
                    destroyDialog()
                }
            })
        }else {
            // Identical to getStreet's query except that mSelectedStreet fills the last filter, so
            // the result describes the chosen street rather than listing the streets of the block.
            Utilities.getWagonService().GetDistinctAddressFromPACI(
                language,
                "json",
                "Street",
                UserPreferences().kuwaitPortalToken,
                xmin,
                ymin,
                xmax,
                ymax,
                mSelectedGovernerate,
                mSelectedArea,
                mSelectedBlock,
                mSelectedStreet
            )
                .enqueue(object : Callback<JsonElement> {
                    override fun onResponse(
                        call: Call<JsonElement>,
                        response: Response<JsonElement>
                    ) {
                        destroyDialog()
                        try {
                            if (response.body() != null) {
                                if (response.body()?.asJsonObject?.has("error")!!) {
                                    val mError = Gson().fromJson(
                                        response.body(),
                                        KuwaitAddressErrorResponse::class.java
                                    )
                                    if (mError?.error?.code == 498) {
                                        UserPreferences().kuwaitPortalToken = ""
                                        // A retry re-reads all four selection fields, so it
                                        // queries whatever they hold when the retry runs.
                                        getLocationFromAddress(mIsFrom)
                                    } else {
                                        Toast.makeText(
                                            this@EnterLocationKuwaitPortalActivity,
                                            mError?.error?.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    try {
                                        // Result is read straight from the parsed object. If Gson
                                        // returns null, the access throws and the catch below
                                        // shows the same "Unable to find the location" toast.
                                        val mResult = Gson().fromJson(
                                            response.body(),
                                            PaciAddressResponse::class.java
                                        ).Result
                                                // A null or empty result keeps the screen open with
                                                // a toast. Only the first match is read.
                                                if (mResult != null && mResult.isNotEmpty()){
                                                    val mAddress = AddressSelectionModal()
                                                    // Y becomes latitude and X becomes longitude, both
                                                    // stored as their string form.
                                                    mAddress.mLat = mResult[0].Y.toString()
                                                    mAddress.mLng = mResult[0].X.toString()
                                                    // English joins title and details with ", " and any
                                                    // other language joins them with the Arabic comma.
                                                    // For example, title "Street 10" and details "Block
                                                    // 5" become "Street 10, Block 5".
                                                    mAddress.mGoogleAddress = if (language == "en") mResult[0].TitleEnglish + ", " + mResult[0].DetailsEnglish
                                                        else mResult[0].TitleArabic + "، " + mResult[0].DetailsArabic
                                                    // Governorate and area are stored in both languages
                                                    // whatever the current language, with an empty
                                                    // string when the result lacks one. Block and street
                                                    // come from the user's picks, so the block is the
                                                    // trimmed value.
                                                    mAddress.mGovEn = mResult[0].GovernorateEnglish ?: ""
                                                    mAddress.mGovAr = mResult[0].GovernorateArabic ?: ""
                                                    mAddress.mAreaEn = mResult[0].NeighborhoodEnglish ?: ""
                                                    mAddress.mAreaAr = mResult[0].NeighborhoodArabic ?: ""
                                                    mAddress.mBlock = mSelectedBlock
                                                    mAddress.mStreet = mSelectedStreet
                                                    // The activity finishes with RESULT_OK and the intent it was
                                                    // started with, carrying the address as the picker does.
                                                    intent.putExtra("address", Gson().toJson(mAddress))
                                                    setResult(Activity.RESULT_OK, this@EnterLocationKuwaitPortalActivity.intent)
                                                    finish()
                                                }
                                                else{
                                                    Toast.makeText(this@EnterLocationKuwaitPortalActivity,"Unable to find the location", Toast.LENGTH_SHORT).show()
                                                }
                                    } catch (e: Exception) {
                                        // Any exception while parsing or building the address
                                        // lands here, so the screen stays open and the user can
                                        // confirm again.
                                        Toast.makeText(this@EnterLocationKuwaitPortalActivity,"Unable to find the location", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        } catch (e: Exception) {}
                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        destroyDialog()
                    }
                })
        }
    }

    /**
     * The layout must contain a Toolbar with id appBar. The title shows in titleTV, and the action
     * bar's own title is blanked so it does not appear twice. The up button uses a close icon,
     * which onOptionsItemSelected treats as leaving the screen.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        titleTV.text = getString(R.string.enter_address)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    /**
     * The close icon finishes without calling setResult, so the caller gets the default canceled
     * result and no address. super is still called after finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fetches location bounds through WagonPropertiesHelper and, when there are any, converts them
     * into a polyline kept in mBorderPolylineList. It shows its own progress dialog, and each
     * callback closes it.
     */
    private fun initLocationBoundary() {
        showProgressDialog("")
        WagonPropertiesHelper.getLocationBounds(object : WagonPropertiesHelper.WagonLocationBoundListener {
            override fun onSuccess(mLocationBoundsList: ArrayList<LocationBounds>?) {
                destroyDialog()
                if (mLocationBoundsList != null && !mLocationBoundsList.isEmpty()) {
                    // Utilities.getPolyLineFromBounds does the conversion. The list is replaced
                    // only on a non-empty answer, so a failure or an empty answer leaves it
                    // unchanged.
                    mBorderPolylineList = Utilities.getPolyLineFromBounds(mLocationBoundsList)
                }
            }

            override fun onFailed() {
                destroyDialog()
            }
        })
    }
}

/*
 * Gets a location in the background, asks the server for nearby wagons around it, and hands the
 * list and its count to a ResultReceiver taken from the starting intent. onCreate builds the
 * location client. onHandleIntent reads the receiver and scan type and picks the model argument,
 * and startFindingNearbyWagons chains the location lookup to an enqueued network call. Results are
 * packed into a Bundle by deliverResultToReceiver, with the model read back from the sent request
 * body.
 */
package com.talmeto.services

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.talmeto.home.HomeActivity
import com.talmeto.models.requests.NearbyModelsRequest
import com.talmeto.models.response.NearbyModelsResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleKeys
import com.talmeto.utils.utils.WagonServicesHelper

import java.io.IOException
import java.util.ArrayList

import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyWagonsService : IntentService("NearbyWagonsService") {
    internal var mLastLocation: Location? = null
    private var receiver: ResultReceiver? = null
    private var mScanType: String? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    @SuppressLint("MissingPermission")
    private fun startFindingNearbyWagons(selectedWagonModel: Int?, receiver: ResultReceiver?, mScanType: String?) {

        // The location lookup is asynchronous, so onHandleIntent returns before any request is
        // sent; results arrive only through these callbacks. They answer this intent's receiver
        // and scan type, which a later intent may have replaced in the fields by then.
        fusedLocationClient.lastLocation.addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // Got last known location. In some rare situations this can be null.

                if (HomeActivity.mFromLocation != null)
                    // A location already chosen in HomeActivity takes precedence over the last
                    // known device location; if its mLocation() returns null, the !! throws inside
                    // this callback.
                    mLastLocation = HomeActivity.mFromLocation!!.mLocation()!!
                else
                    mLastLocation = location


                // With no location from either source, no request is sent and the receiver hears
                // nothing.
                if (mLastLocation != null) {
                    val mNearbyModelsReq = NearbyModelsRequest()
                    mNearbyModelsReq.lat = mLastLocation!!.latitude
                    mNearbyModelsReq.long = mLastLocation!!.longitude
                    // A model argument of 0, as the All scan passes, leaves model unset in the
                    // request. Any other value, or null, sends the model stored in preferences
                    // rather than the argument itself, e.g. a stored 3 becomes the string "3".
                    if (selectedWagonModel == null || selectedWagonModel != 0)
                        mNearbyModelsReq.model = "" + UserPreferences().selectedWagonModel
                    Log.d("eee mNearbyModelsReq", Gson().toJson(mNearbyModelsReq))
                    WagonServicesHelper().wagonServices.getNearbyModels(mNearbyModelsReq)
                        .enqueue(object :
                            Callback<NearbyModelsResponse> {
                            override fun onFailure(
                                call: Call<NearbyModelsResponse>,
                                t: Throwable
                            ) {
                                // A failed call still reports RESULT_CODE_SUCCESS with an empty
                                // list and a count of 0, the same shape as a search that found
                                // nothing.
                                val mRequestedModel = getRequestedModelFromCall(call)
                                deliverResultToReceiver(arrayListOf(), 0, mRequestedModel, receiver, mScanType)
                            }

                            override fun onResponse(
                                call: Call<NearbyModelsResponse>,
                                response: Response<NearbyModelsResponse>?
                            ) {
                                if (response != null) {
                                    val mRequestedModel = getRequestedModelFromCall(call)
                                    val mResponse = response.body()
                                    if (mResponse != null) {
                                        // When success is false nothing is delivered; a null
                                        // success or null data throws through !!.
                                        if (mResponse.success!!) {

                                            val mNearbyModelsList = mResponse.data!!
                                            val mTotalWagonsNearby = mNearbyModelsList.size
                                            deliverResultToReceiver(
                                                mNearbyModelsList,
                                                mTotalWagonsNearby,
                                                mRequestedModel,
                                                receiver,
                                                mScanType
                                            )
                                        }
                                    } else {
                                        deliverResultToReceiver(
                                            arrayListOf(),
                                            0,
                                            mRequestedModel,
                                            receiver,
                                            mScanType
                                        )
                                    }
                                }
                            }
                        })
                }



            }
        })
    }

    /**
     * Parses the JSON that was sent and reads its model field, so the bundle carries the model
     * matching this response. An empty or unparsable body, a missing model field or a non-numeric
     * value ends in the catch and gives 0; Gson's asInt also turns a string such as "3" into 3.
     */
    internal fun getRequestedModelFromCall(call: Call<NearbyModelsResponse>?): Int {
        try {
            val mBodyString = bodyToString(call!!.request().body())
            val json = JsonParser().parse(mBodyString)
            return json.asJsonObject.get("model").asInt
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * With a null receiver the bundle is built but dropped.
     */
    internal fun deliverResultToReceiver(
        mNearbyModelsList: ArrayList<NearbyModelsResponse.Data>?,
        mTotalWagonsNearby: Int,
        mModel: Int,
        receiver: ResultReceiver?,
        mScanType: String?
    ) {

        val bundle = Bundle()
        bundle.putInt("nearby_wagons_count", mTotalWagonsNearby)
        bundle.putParcelableArrayList("nearby_wagons_list", mNearbyModelsList)
        bundle.putInt("nearby_wagons_model", mModel)
        bundle.putString("nearby_wagons_scan_type", mScanType)
        if (receiver != null)
            receiver.send(BundleKeys.NearbyWagons.RESULT_CODE_SUCCESS, bundle)
    }

    /**
     * Writes the request body into an Okio buffer and reads it back as UTF-8 text. A null body
     * gives an empty string, and a write failure gives a fixed text that is not JSON, which the
     * caller's parse turns into model 0.
     */
    private fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            if (request != null)
                request.writeTo(buffer)
            else
                return ""
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }

    }

    /**
     * The client must exist before onHandleIntent, which IntentService calls only after onCreate.
     */
    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }
    override fun onHandleIntent(intent: Intent?) {

        receiver = intent?.getParcelableExtra("nearby_wagons_receiver")
        mScanType = intent?.getStringExtra("nearby_wagons_scan_type")
        if (mScanType == null) {
            mScanType = "All"
        }
        // The comparison is case-sensitive, so only exactly "Specific" passes the stored model;
        // "All", a missing extra or any other text passes 0.
        if ("Specific".equals(mScanType,false)) {
            startFindingNearbyWagons(UserPreferences().selectedWagonModel, receiver, mScanType)
        } else {
            startFindingNearbyWagons(0, receiver, mScanType)
        }


    }
}

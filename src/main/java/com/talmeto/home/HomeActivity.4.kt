package com.talmeto.home

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.BusinessUserProfileResponse
import com.talmeto.models.response.MultiShipmentStatusResponse
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.models.response.Shipment
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.offers.OfferBannerDialogFragment
import com.talmeto.services.api.UpcomingBookingsResponse
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.utils.utils.WagonServicesHelper
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : WagonActivity(), NavigationAdapter.NavigationCallbacks,
    OnMapReadyCallback {
    private var str_Fromwhere: String? = null
    private lateinit var offerBannerDialogFragment: OfferBannerDialogFragment
    private var navigationView: View? = null

    companion object {
        const val SHOP_SELECTION_REQUEST_CODE = 111
        /**
         * Companion fields are shared by every HomeActivity instance and outlive a recreated
         * activity within the same process.
         */
        private var multiShipmentLevel = 0
        private var mLastLocation: Location? = null
        var isMultiShipmentEnabled = false
    }

    // Section: Initialization
    private fun initLocationSelection() {
        WagonServicesHelper().getWagonServices().isMultiShipmentOn(UserPreferences().getUserType().toString()).enqueue(
            object : Callback<MultiShipmentStatusResponse> {
                override fun onFailure(
                    call: Call<MultiShipmentStatusResponse>, t: Throwable
                ) {
                    // Text watchers are attached on every outcome, so the fields work even when
                    // the multi shipment status cannot be fetched.
                    addTextWatchersForFields()
                }
                override fun onResponse(
                    call: Call<MultiShipmentStatusResponse>, response: Response<MultiShipmentStatusResponse>
                ) {
                    val body = response.body()
                    val data = body?.getData()
                    // Only the first entry is read; on failure or empty data the flag keeps
                    // whatever value it already had.
                    if (data != null && data.isNotEmpty()) {
                        // Only "1" means multi shipment is on
                        isMultiShipmentEnabled = data[0].isMultiShipmentOn() == "1"
                        addTextWatchersForFields()
                    } else {
                        addTextWatchersForFields()
                    }
                }
            }
        )

        WagonServicesHelper().getWagonServices()
            .getOffersV2(UserPreferences().getUserID().toString(), UserPreferences().getSelectedLanguage()).enqueue(
                object : Callback<OfferResponseV2> {
                    override fun onResponse(
                        call: Call<OfferResponseV2>, response: Response<OfferResponseV2>
                    ) {
                        val offerList = response.body()?.getData()?.getGIFT()
                        // Only the first gift offer is considered, and its popup appears only when
                        // showPopup is exactly 1; a failed request shows nothing.
                        if (!offerList.isNullOrEmpty()) {
                            val firstOffer = offerList.get(0)
                            if (firstOffer.getShowPopup() == 1) {
                                showOfferPopup(firstOffer)
                            }
                        }
                    }

                    override fun onFailure(call: Call<OfferResponseV2>, t: Throwable) {}
                }
            )

    }

    private fun showOfferPopup(data: OfferResponseV2.Data.GIFT) {
        // The field is assigned before the dialog is shown, so the listener callbacks can safely
        // reference it to dismiss.
        offerBannerDialogFragment = OfferBannerDialogFragment.Companion.getInstance(data, object : OfferBannerDialogFragment.OfferDialogListener {
            override fun skipOffer() {
                offerBannerDialogFragment.dismiss()
            }

            override fun acceptOffer(offerId: String) {
                offerBannerDialogFragment.dismiss()
            }
        })

        offerBannerDialogFragment.isCancelable = true
        offerBannerDialogFragment.show(supportFragmentManager, "offerDialogFragment")
    }

    private fun openSelection() {
        // Without a known location the picker is not opened; the recenter button is clicked
        // instead.
        if (mLastLocation != null) {
            val i = Intent(this, SelectLocationPickerActivity::class.java)
            i.putExtra("shipment_type", BundleValues.Shipment.Type.PICKUP)
            // True only at the first multi shipment level.
            i.putExtra("shipment_from_loc", multiShipmentLevel == 0)
            startActivityForResult(i, SHOP_SELECTION_REQUEST_CODE)
        } else {
            findViewById<ImageView>(R.id.recenterLocationIV).performClick()
        }
    }

    private fun setUI() {
        str_Fromwhere = ""
        var userWelcomeMsg =
            if (UserPreferences().isUserLoggedIn())
                // The placeholder is replaced with the stored name when logged in and with an
                // empty string otherwise.
                getString(R.string.choose_an_option_welcome).replace(
                    "{profile_name}", UserPreferences().getName()
                )
            else
                getString(R.string.choose_an_option_welcome).replace(
                    "{profile_name}", ""
                )

        findViewById<WagonTextView>(R.id.chooseOptionTV).text = userWelcomeMsg

        // Shipment counts and profile are fetched only for a logged in user.
        if (UserPreferences().isUserLoggedIn()) {
            getOngoingShipments()
            getUpcomingShipments()
            updateUserProfile()
        }
        // The navigation list is set up only when the current layout contains it.
        if (findViewById<RecyclerView>(R.id.navigationRV) != null) {
            findViewById<RecyclerView>(R.id.navigationRV).layoutManager =
                LinearLayoutManager(this)
            setNavigationAdapter()
        }
    }

    private fun getUpcomingShipments() {
        WagonServicesHelper().getWagonServices()
            .getUpcomingShipments("" + UserPreferences().getUserID()).enqueue(
                object : Callback<UpcomingBookingsResponse> {
                    override fun onFailure(call: Call<UpcomingBookingsResponse>, t: Throwable) {
                        // The progress dialog is closed on both success and failure.
                        destroyDialog()
                    }

                    override fun onResponse(
                        call: Call<UpcomingBookingsResponse>,
                        response: Response<UpcomingBookingsResponse>
                    ) {
                        destroyDialog()
                        val upcomingBookingsResponse: UpcomingBookingsResponse? =
                            response.body()
                        // Only a status of exactly 1 is treated as success; anything else shows
                        // zero scheduled trips.
                        if (upcomingBookingsResponse != null && upcomingBookingsResponse.getStatus() != null && upcomingBookingsResponse.getStatus() == 1) {
                            initRV(upcomingBookingsResponse.getData())
                        } else {
                            initRV(ArrayList())
                        }
                    }
                }
            )

    }

    private fun initRV(scheduledShipments1: List<UpcomingBookingsResponse.Data?>?) {
        val upcomingBookingsDataList: MutableList<UpcomingBookingsResponse.Data?> =
            ArrayList()
        // The list must be non-null; a successful response whose data is null throws here.
        for (i in scheduledShipments1!!.indices) {
            val date: String? = scheduledShipments1.get(i)?.getScheduledDate()
            val startTimeFromObservable: String? =
                scheduledShipments1.get(i)?.getScheduledTime()
            // Keeps only bookings for which currentdate accepts the scheduled date and time; null
            // entries are passed through as null values.
            if (currentdate(date, startTimeFromObservable)) {
                upcomingBookingsDataList.add(scheduledShipments1.get(i))
            }
        }
        // The count badge is hidden when no booking qualifies, but the count text is still set, to
        // "0".
        if (upcomingBookingsDataList.size > 0) {
        findViewById<ConstraintLayout>(R.id.scheduledTripsCountLayout).visibility = View.VISIBLE
        } else {
        findViewById<ConstraintLayout>(R.id.scheduledTripsCountLayout).visibility = View.GONE
        }
        findViewById<WagonTextView>(R.id.scheduledTripsCountTV).text = "" + upcomingBookingsDataList.size
    }

    private fun updateUserProfile() {
        // Business users and regular users are loaded from different endpoints with the same
        // handling.
        if (UserPreferences().isUserBusiness()) {
            WagonServicesHelper().getWagonServices()
                .getBusinessUserProfile("" + UserPreferences().getUserID())
                .enqueue(
                    object : Callback<BusinessUserProfileResponse> {
                        override fun onResponse(
                            call: Call<BusinessUserProfileResponse>,
                            response: Response<BusinessUserProfileResponse>
                        ) {
                            try {
                                val userResponseDataItems: BusinessUserProfileResponse? =
                                    response.body()
                                if (userResponseDataItems != null && userResponseDataItems.getStatus() == 1) {
                                    val responseDataItems: List<BusinessUserProfileResponse.Data> =
                                        userResponseDataItems.getData()
                                    // Indexing the first data entry and first customer detail
                                    // throws on an empty list; the catch below only prints it,
                                    // leaving the drawer unchanged.
                                    val customerDetail = responseDataItems[0].getCustomerDetails()[0]
                                    if (customerDetail != null) {
                                        val userImage: String? = customerDetail.getCustomerImage()
                                        // A null or empty image URL keeps the current image;
                                        // otherwise dummy_user shows while loading and on error.
                                        if (userImage != null && userImage.length > 0) {
                                            PicassoCache.getPicassoInstance(this@HomeActivity)
                                                .load(userImage)
                                                .error(R.drawable.dummy_user)
                                                .placeholder(R.drawable.dummy_user)
                                                .centerCrop().resize(100, 100)
                                                .into(
                                                    findViewById<CircleImageView>(R.id.userIVDrawerLayout)
                                                )
                                        }
                                        // Preferences are stored before the drawer data is
                                        // refreshed.
                                        UserPreferences().storeUserPreferences(customerDetail)
                                        setDataToNavigationUI(navigationView)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // A failed profile request leaves the drawer and stored preferences as
                        // they were.
                        override fun onFailure(
                            call: Call<BusinessUserProfileResponse>,
                            t: Throwable
                        ) {
                        }
                    }
                )

        } else {
            WagonServicesHelper().getWagonServices()
                .getUserProfile("" + UserPreferences().getUserID()).enqueue(
                    object : Callback<UserProfileResponse> {
                        override fun onResponse(
                            call: Call<UserProfileResponse>,
                            response: Response<UserProfileResponse>
                        ) {
                            try {
                                val userResponseDataItems: UserProfileResponse? =
                                    response.body()
                                if (userResponseDataItems != null && userResponseDataItems.getStatus() == 1) {
                                    val responseDataItems: List<UserProfileResponse.Data> =
                                        userResponseDataItems.getData()
                                    // Same first entry indexing as the business branch; an empty
                                    // list ends in the catch below.
                                    val customerDetail = responseDataItems[0].getCustomerDetails()[0]
                                    if (customerDetail != null) {
                                        val userImage: String? = customerDetail.getCustomerImage()
                                        if (userImage != null && userImage.length > 0) {
                                            PicassoCache.getPicassoInstance(this@HomeActivity)
                                                .load(userImage)
                                                .error(R.drawable.dummy_user)
                                                .placeholder(R.drawable.dummy_user)
                                                .centerCrop().resize(100, 100)
                                                .into(
                                                    findViewById<CircleImageView>(R.id.userIVDrawerLayout)
                                                )
                                        }
                                        UserPreferences().storeUserPreferences(customerDetail)
                                        setDataToNavigationUI(navigationView)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                        }
                    }
                )
        }
    }

    private fun getOngoingShipments() {
        val db = FirebaseDatabase.getInstance()
        // This list is created once per call and kept by the listener, so it persists across every
        // onDataChange; entries are only ever added, never removed or updated.
        val ongoingShipmentList: MutableList<Shipment> = ArrayList()

        val query: Query = db.getReference("shipments/customer/" + UserPreferences().getUserID())
            .orderByChild("status").startAt(1.0).endAt(10.0)
        query.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    // Checked before any view lookup, so a snapshot that arrives after the screen
                    // is gone only resets the stored count.
                    if (isDestroyed || isFinishing) {
                        UserPreferences().storeOngoingShipmentsCount("0")
                        return
                    }
                    if (!dataSnapshot.hasChildren()) {
                        UserPreferences().storeOngoingShipmentsCount("0")
                    }
                    for (snapshot in dataSnapshot.children) {
                        // Add shipments not yet listed whose status counts as ongoing
                        val shipment = snapshot.getValue(Shipment::class.java)!!
                        // A shipment already in the list is skipped on later snapshots, so the
                        // count does not grow when the same shipment is delivered again.
                        val isContain = ongoingShipmentList.any { it.getShipment_id() == shipment.getShipment_id() }
                        if (!isContain &&
                            (shipment.getStatus() == 1 || shipment.getStatus() == 2 || shipment.getStatus() == 3 ||
                                    shipment.getStatus() == 4 || shipment.getStatus() == 5 || shipment.getStatus() == 10)
                        ) {
                            ongoingShipmentList.add(shipment)
                        }
                    }
                    UserPreferences().storeOngoingShipmentsCount("" + ongoingShipmentList.size)
                    findViewById<WagonTextView>(R.id.onGoingTripsCountTV).text =
                        "${ongoingShipmentList.size}"
                    if (ongoingShipmentList.size > 0) {
                        findViewById<ConstraintLayout>(R.id.onGoingTripsCountLayout).visibility =
                            View.VISIBLE
                        // Any payment status other than 2 counts as pending; for example, three
                        // ongoing shipments with statuses 2, 0 and 1 give a pending count of 2.
                        val shipmentsSpecificList: List<Shipment> = ongoingShipmentList.filter { it.getPayment_status() != 2 }
                        val pendingShipmentCount = shipmentsSpecificList.size
                        if (pendingShipmentCount > 0) {
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).text =
                                "Payment is pending for $pendingShipmentCount shipments"
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.VISIBLE
                        } else {
                            findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.onGoingTripsCountLayout).visibility = View.GONE
                        findViewById<WagonTextView>(R.id.pendingPaymentTV).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // Any failure while reading the snapshot or updating views leaves the stored
                    // ongoing count at "0".
                    UserPreferences().storeOngoingShipmentsCount("0")
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

}

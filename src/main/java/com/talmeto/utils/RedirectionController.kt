package com.talmeto.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.talmeto.WagonApplication
import com.talmeto.base.WagonActivity
import com.talmeto.constants.Constants
import com.talmeto.home.BookingDetailActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.models.response.Shipment
import com.talmeto.utils.utils.BundleValues

/**
 * This class handles the redirection to a screen chosen by the type
 *
 * @param mShipmentID The parameter containing the shipment id
 * @param mCustomerID The parameter containing the customer id
 * @param mDriverID   The parameter containing the driver id
 * @param mType       The parameter containing the redirection type
 * @param onNothingOpened Runs when the redirection opens no screen
 */
class RedirectionController(private var mShipmentID: String?, private var mCustomerID: String?,
                            private var mDriverID: String?, private var mType: String?,
                            private val onNothingOpened: () -> Unit = {}) {

    /**
     * Opens the screen chosen by mType. Without an activity, the application context starts it. An
     * unmatched type opens nothing and runs onNothingOpened.
     */
    private fun initRedirection(mActivity: WagonActivity?) {
        try {
            val mContext: Context = mActivity ?: WagonApplication.getInstance()
            when (mType) {
                Types.GENERAL -> {
                    val mToHome = Intent(mContext, HomeActivity::class.java)
                    navigateToScreen(mToHome, mContext, mActivity)
                }
                Types.PAST_SHIPMENT_DETAIL -> {
                    val i = Intent(mContext, BookingDetailActivity::class.java)
                    i.putExtra("shipment_id", mShipmentID)
                    i.putExtra("shipment_type", BundleValues.Shipment.Type.PAST_SHIPMENT)
                    navigateToScreen(i, mContext, mActivity)
                }
                Types.SCHEDULED_SHIPMENT_DETAIL -> {
                    val i = Intent(mContext, BookingDetailActivity::class.java)
                    i.putExtra("shipment_id", mShipmentID)
                    i.putExtra("shipment_type", BundleValues.Shipment.Type.SCHEDULED)
                    navigateToScreen(i, mContext, mActivity)
                }
                Types.TRACK_SHIPMENT -> {
                    val i = Intent(mContext, ShipmentDetailTrackingActivity::class.java)
                    // The tracking screen takes the ids as Long and Int. A non-numeric id throws
                    // here, and the outer catch ends the redirection with onNothingOpened.
                    i.putExtra("shipment_id", mShipmentID?.toLong())
                    i.putExtra("shipment_customer_id", mCustomerID?.toInt())
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    // Reads the shipment once from the customer's path, e.g.
                    // "shipments/customer/12/345", to decide whether tracking may open.
                    val mDatabaseReference = firebaseDatabase.getReference("shipments/customer/" + mCustomerID + "/" + mShipmentID)
                    mDatabaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(p0: DataSnapshot) {
                            try {
                                val shipment = p0.getValue(Shipment::class.java)
                                if (shipment != null) {
                                    // For statuses 1, 9, 10 and 11, mType is switched to GENERAL
                                    // and the redirection runs again, which opens the home screen.
                                    if (shipment.status == Constants.ShipmentStatus.OPEN_REQUEST || shipment.status == Constants.ShipmentStatus.SCHEDULED_CONFIRMED ||
                                            shipment.status == Constants.ShipmentStatus.SCHEDULED || shipment.status == Constants.ShipmentStatus.REQUESTED) {
                                        Toast.makeText(mContext, "Tracking not available for the shipment. Please wait until a driver is assigned", Toast.LENGTH_LONG).show()
                                        mType = Types.GENERAL
                                        initRedirection(mActivity)
                                    } else if (shipment.status == Constants.ShipmentStatus.CUSTOMER_CANCELLED || shipment.status == Constants.ShipmentStatus.DRIVER_CANCELLED) {
                                        Toast.makeText(mContext, "Tracking not available for the shipment. Shipment has been cancelled", Toast.LENGTH_LONG).show()
                                        mType = Types.GENERAL
                                        initRedirection(mActivity)
                                    } else {
                                        navigateToScreen(i, mContext, mActivity)
                                    }
                                } else {
                                    // If nothing is stored at that path, this toast appears and
                                    // no screen is opened.
                                    Toast.makeText(mContext, "Unable to track the shipment, Link is expired or invalid", Toast.LENGTH_LONG).show()
                                    onNothingOpened()
                                }
                            } catch (e: Exception) {
                                onNothingOpened()
                            }
                        }

                        // A cancelled read opens no screen.
                        override fun onCancelled(p0: DatabaseError) {
                            onNothingOpened()
                        }
                    })
                }
                else -> onNothingOpened()
            }
        } catch (e: Exception) {
            onNothingOpened()
        }

    }

    /**
     * Runs without an activity, so the target screen is started from the application context.
     */
    fun initRedirection() {
        initRedirection(null)
    }

    /**
     * This method handles the navigation to a specific screen
     *
     * @param nextScreenIntent The parameter containing the Intent of next screen
     * @param wagonContext     The parameter containing the Context of current screen
     * @param wagonActivity    The parameter containing the Activity of current screen
     */
    private fun navigateToScreen(nextScreenIntent: Intent?, wagonContext: Context, wagonActivity: WagonActivity?) {
        // CLEAR_TASK with NEW_TASK replaces the whole back stack with the new screen. NEW_TASK is
        // also required when starting from a non-activity context.
        nextScreenIntent?.let {
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            if (wagonActivity == null) {
                wagonContext.startActivity(it)
            } else {
                wagonActivity.startActivity(it)
                wagonActivity.finish()
            }
        }
    }

    /**
     * Values matched against mType. They are strings, so a type arrives as "4", not 4.
     */
    class Types {
        companion object {
            const val GENERAL = "1"
            const val PAST_SHIPMENT_DETAIL = "2"
            const val SCHEDULED_SHIPMENT_DETAIL = "3"
            const val TRACK_SHIPMENT = "4"
        }
    }
}

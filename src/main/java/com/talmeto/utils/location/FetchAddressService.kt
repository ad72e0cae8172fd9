package com.talmeto.utils.location

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import com.talmeto.utils.utils.BundleValues

import java.io.IOException
import java.util.Locale

class FetchAddressService() : IntentService("FetchAddressService") {

    // Store the ResultReceiver
    private var receiver: ResultReceiver? = null
    // Store the address source
    private var source: String? = ""

    /**
     * This method is where we will be doing our work
     **/
    override fun onHandleIntent(intent: Intent?) {
        // Get a geocoder instance, get the latitude and longitude
        // look up the address, and return it
        // Create a geocoder
        val geocoder = Geocoder(this, Locale.getDefault())

        intent?.let {
            // Get the location passed to this intent
            val lastKnownLocation =
                    it.getParcelableExtra<Location>("last_known_location")
            // Get the ResultReceiver to send the information
            receiver =
                    it.getParcelableExtra<ResultReceiver>("address_receiver")
            // Get the address source
            source = it.getStringExtra("pick_address_source")
            var addresses: List<Address>? = emptyList()

            try {
                // Get the address
                addresses = lastKnownLocation?.let {
                    geocoder.getFromLocation(
                            it.latitude, it.longitude,
                    // Return only one result
                        1)
                }
            } catch (ioException: IOException) {
                // Catch this if there is a network problem
            } catch (illegalArgumentException: IllegalArgumentException) {
                // Catch an incorrect latitude/longitude used
            }


            if (addresses.isNullOrEmpty()) {
                source?.let { deliverResultToReceiver(BundleValues.Address.FAILURE_RESULT, null, it) }
            } else {
                // Get the first address
                val address = addresses[0]
              source?.let { deliverResultToReceiver(BundleValues.Address.SUCCESS_RESULT, address, it) }

            }
        }
    }

    /**
     * Send the appropriate resultCode back to the receiver with the given
     * address
     * @param resultCode The result code to send to the receiver
     * @param mAddress The address to send to the receiver, or null
     * @param source The place that address was chosen from.
     */
    private fun deliverResultToReceiver(resultCode: Int, mAddress: Address?, source: String) {
        val bundle = Bundle().apply {
            putParcelable("address_result", mAddress)
            putString("pick_address_source", source)
        }
        receiver?.send(resultCode, bundle)
    }
}

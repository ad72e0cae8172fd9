/*
 * Startup handler passed to AWSMobileClient initialization; all it does is write a debug log line
 * once startup completes.
 */
package com.talmeto.shipment

import android.util.Log

import com.amazonaws.mobile.client.AWSStartupHandler
import com.amazonaws.mobile.client.AWSStartupResult

object AwsStartupLogger : AWSStartupHandler {
    override fun onComplete(awsStartupResult: AWSStartupResult) {
        Log.d("YourMainActivity", "AWSMobileClient is instantiated and you are connected to AWS!")
    }
}

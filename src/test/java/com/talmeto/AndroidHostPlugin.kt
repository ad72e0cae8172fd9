package com.talmeto

import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import com.talmeto.home.HomeActivity
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Runs before each Application is created. The VM reports itself as Android's, as on a device, so that libraries
 * (Retrofit) take their Android paths, such as answering on the main thread. Statics live across tests in one
 * sandbox, so the singletons the app sets up are cleared.
 */
class AndroidHostPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("java.vm.name", "Dalvik")
        if (Looper.getMainLooper() == null) return
        FirebaseDatabase.resetForTests()
        HomeActivity.clearLocations()
        HomeActivity.mLastLocation = null
        HomeActivity.multiShipmentLevel = 0
        HomeActivity.isMultiShipmentEnabled = false
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }
}

package com.talmeto

import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Statics live across tests in one sandbox: clears the singletons the app sets up before each Application is created. */
class ResetSingletons : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (Looper.getMainLooper() == null) return
        FirebaseDatabase.resetForTests()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }
}

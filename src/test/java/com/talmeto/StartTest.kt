package com.talmeto

import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.auth.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun newUserStartsAtSplashAndReachesThePhoneNumberScreen() {
        Host.startBackend().use {
            val splash = Host.launchLauncher()
            assertEquals(SplashActivity::class.java, splash.javaClass)
            val screen = Host.runUntil(splash) { it !== splash }
            assertEquals(EnterPhoneNumberActivity::class.java, screen.javaClass)
        }
    }
}

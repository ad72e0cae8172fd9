package com.talmeto

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** README's start: runs the app as Android would, up to the first screen a user sees, and prints it. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Host.startBackend().use {
            val splash = Host.launchLauncher()
            val screen = Host.runUntil(splash) { it !== splash }
            println("Screen: ${screen.javaClass.name}")
            Host.texts(screen).forEach { println("  $it") }
        }
    }
}

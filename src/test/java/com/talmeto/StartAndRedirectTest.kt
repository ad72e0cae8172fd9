/*
 * Robolectric tests of how the app starts and where it sends the user. Each test starts its own
 * backend with Host.startBackend and sets that backend's fields, or DateTimeManagement.difference,
 * before launching. It then drives the launcher, an opened link or a tapped push, and asserts
 * which activity ends up on top. The private helpers chain into one another. splash and
 * Host.launchLauncher give the first activity. startFrom and untilDialog run that activity until a
 * new one or a dialog appears. tapPush clears earlier started intents before handing push data to
 * OneSignal, so it inspects only the intent the push causes.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.onesignal.OneSignal
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.auth.view.SplashActivity
import com.talmeto.home.BookingDetailActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.utils.DateTimeManagement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartAndRedirectTest {
    /**
     * This is read again on each use, so it shadows the application of the test now running. Its
     * nextStartedActivity consumes the started intents one at a time.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The user opens a link: Android launches the launcher activity with the link as its data. */
    private fun splash(link: String): Activity = Host.launch(
        RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.talmeto")!!.setData(Uri.parse(link)))

    /**
     * The activities are compared by identity, not by class, so a new instance of the same
     * activity class also counts as moving on.
     */
    private fun startFrom(first: Activity) = Host.runUntil(first) { it !== first }

    /** The user taps a push: OneSignal's stand-in hands its data to the app; returns the screen opened, if any. */
    private fun tapPush(vararg data: Pair<String, Any>): Activity? {
        // This empties the queue of intents already started, so the intent read after the push is
        // the push's own.
        while (app.nextStartedActivity != null) Unit
        OneSignal.handleNotificationOpen(JSONObject(mapOf(*data)))
        // Posted main-thread work runs here, so an activity the push starts is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // If no activity was started, the push opened nothing and the caller gets null, as the
        // unknown-shipment case asserts.
        val next = app.nextStartedActivity ?: return null
        // The push must start its screen as a fresh task: both flags are set and no others,
        // because the whole flags value is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        // The condition holds at once, so the test does not wait for any later screen.
        return Host.runUntil(Host.launch(next)) { true }
    }

    /** Runs until a dialog shows: the update dialog waits for the video in 1 s steps. */
    private fun untilDialog(first: Activity) = Host.runUntil(first) { ShadowDialog.getLatestDialog()?.isShowing == true }

    private fun shows(activity: Activity, text: String) = Host.texts(activity).contains(text)

    @Test
    fun newUserStartsAtSplashAndReachesPhoneScreenOnTheServerClock() {
        Host.startBackend().use { backend ->
            backend.clockAhead = 2 * 3600_000L
            // The difference is reset first, so the range check below proves that this start
            // worked out the difference again.
            DateTimeManagement.difference = 0
            val splash = Host.launchLauncher()
            assertEquals(SplashActivity::class.java, splash.javaClass)
            assertEquals(EnterPhoneNumberActivity::class.java, startFrom(splash).javaClass)
            // The accepted range runs from 7,199,000 to 7,200,000 ms. get_time formats to whole
            // seconds (HH:mm:ss), which drops up to 999 ms, and the device clock moves on while
            // the start runs, so the difference can only come out slightly under two hours.
            assertTrue(DateTimeManagement.difference in 2 * 3600_000L - 1000..2 * 3600_000L)
        }
    }

    @Test
    fun loggedInUserStartsAtHome() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = startFrom(Host.launchLauncher())
            assertEquals(HomeActivity::class.java, home.javaClass)
            assertTrue(shows(home, "Welcome Sara"))
        }
    }

    @Test
    fun anotherServerVersionAsksForAnUpdateThatOnlyTheForcedOneRequires() {
        Host.startBackend().use { backend ->
            backend.appVersion = "3.26"
            // The first launch shows the optional update dialog. Its No button dismisses it, and
            // the start carries on to the phone screen.
            val optional = untilDialog(Host.launchLauncher())
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogNoButton)!!.performClick()
            assertEquals(EnterPhoneNumberActivity::class.java, startFrom(optional).javaClass)

            // The backend sends is_force_update as 1, and the next launch's dialog has no No
            // button.
            backend.forceUpdate = 1
            val forced = untilDialog(Host.launchLauncher())
            val dialog = ShadowDialog.getLatestDialog()
            assertNull(dialog.findViewById(R.id.dialogNoButton))
            dialog.findViewById<TextView>(R.id.dialogOkButton)!!.performClick()
            // The OK button opens the store's page for this package.
            assertEquals("market://details?id=com.talmeto", app.nextStartedActivity.dataString)
            // After idling, nothing else has started and the splash is not finishing, so a forced
            // update keeps the user where they are.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(app.nextStartedActivity)
            assertFalse(forced.isFinishing)
        }
    }

    @Test
    fun tappedPushOfAShipmentOnTheWayOpensItsTracking() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            // The last argument decides what a tracking push does in these tests: 3 and 5 open
            // tracking, while 1 and 7 send the user home with a toast.
            Host.shipment(customer, 42, 3)
            val tracking = tapPush("type" to "4", "shipment_id" to "42", "customer_id" to "$customer")!!
            assertEquals(ShipmentDetailTrackingActivity::class.java, tracking.javaClass)
            assertTrue(shows(tracking, "42"))
        }
    }

    @Test
    fun pushTypesOpenHomeOrTheBookingEvenWithoutAnId() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // Type 1 goes home. Types 2 and 3 with an id show past bookings or upcoming shipments.
            // Type 2 without an id still opens BookingDetailActivity.
            assertEquals(HomeActivity::class.java, tapPush("type" to "1")!!.javaClass)
            assertTrue(shows(tapPush("type" to "2", "shipment_id" to "42")!!, "Past bookings"))
            assertTrue(shows(tapPush("type" to "3", "shipment_id" to "42")!!, "Upcoming shipments"))
            assertEquals(BookingDetailActivity::class.java, tapPush("type" to "2")!!.javaClass)
        }
    }

    @Test
    fun trackingOpensHomeUntilADriverIsAssignedOrWhenCancelledAndNothingForAnUnknownShipment() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            Host.shipment(customer, 42, 1)
            assertEquals(HomeActivity::class.java, tapPush("type" to "4", "shipment_id" to "42", "customer_id" to "$customer")!!.javaClass)
            assertTrue(ShadowToast.getTextOfLatestToast().contains("until a driver is assigned"))
            Host.shipment(customer, 42, 7)
            assertEquals(HomeActivity::class.java, tapPush("type" to "4", "shipment_id" to "42", "customer_id" to "$customer")!!.javaClass)
            assertTrue(ShadowToast.getTextOfLatestToast().contains("cancelled"))
            // For a shipment the backend does not know, nothing is started, so tapPush returns
            // null and only a toast explains.
            assertNull(tapPush("type" to "4", "shipment_id" to "43", "customer_id" to "$customer"))
            assertTrue(ShadowToast.getTextOfLatestToast().contains("expired or invalid"))
        }
    }

    @Test
    fun linkToAShipmentOnTheWayOpensItsTrackingFromSplash() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            Host.shipment(customer, 42, 5)
            val screen = startFrom(splash("https://app.link.example/?type=4&shipment_id=42&customer_id=$customer"))
            assertEquals(ShipmentDetailTrackingActivity::class.java, screen.javaClass)
        }
    }

    @Test
    fun linkThatOpensNothingLetsSplashGoOnAsWithoutALink() {
        Host.startBackend().use {
            // Neither link opens a screen: one has a type with no handler, and the other asks to
            // track a shipment in a test where no one logged in and no shipment was made. Both
            // leave the splash to go on as if no link had been given, so both reach the phone
            // screen.
            for (link in listOf("https://app.link.example/?type=9", "https://app.link.example/?type=4&shipment_id=42&customer_id=1")) {
                assertEquals(EnterPhoneNumberActivity::class.java, startFrom(splash(link)).javaClass)
            }
        }
    }
}

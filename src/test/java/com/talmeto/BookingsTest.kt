/*
 * Checks the bookings screens against a BackendStub whose shipments each test seeds directly,
 * using the customer id returned by Host.logIn. Tests reach the lists through Home's drawer or its
 * scheduled badge, or open the detail straight from an intent as a push would. They wait with
 * Host.runUntil for the server's data to fill the views, then act. The assertions read the UI and
 * also the stub's shipment and user fields, which the app's requests change. Rating, cancelling,
 * rescheduling and paying run through dialogs, and Host.recreate re-creates a screen as a rotation
 * would.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backendstub.BackendStub
import com.google.gson.JsonParser
import com.talmeto.home.BookingDetailActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.MyBookingsActivity
import com.talmeto.home.PastBookingsFragment
import com.talmeto.home.ScheduledShipmentPaymentDialogFragment
import com.talmeto.home.ShipmentRatingDialog
import com.talmeto.home.UpcomingBookingsFragment
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.utils.ImageSliderActivity
import com.talmeto.utils.utils.BundleValues
import com.talmeto.wallet.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Bookings, from Home's drawer, its scheduled badge or a push: the lists, the detail, and what a user does with one. */
@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    /**
     * A getter, so every use reads the current test's application rather than one captured when
     * the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /**
     * A shipment the server already keeps: delivered ones have a driver; a scheduled one has its date. With [of], it is a
     * further leg of that order.
     */
    private fun BackendStub.seed(customer: Int, status: Int, date: String? = null, fare: Double = 2.5, of: BackendStub.Shipment? = null) = BackendStub.Shipment().apply {
        // Ids follow the list size: the first seeded shipment is 1001, the second 1002. A leg
        // seeded with `of` takes that shipment's id as master, and others are their own master.
        // For example, in the wallet test the leg gets id 1002 and master 1001.
        id = 1001 + shipments.size; master = of?.id ?: id; this.customer = customer; this.status = status; model = 1; this.fare = fare; item = "Lamp"
        scheduledDate = date
        // A time exists only when a date was given, so unscheduled shipments have neither.
        scheduledTime = date?.let { "10:00:00" }
        // The stored request carries the fields the detail screen shows. The first test finds
        // "Fragile" from the instruction, "Ali" from the receiver and the image list for the
        // slider.
        request = JsonParser.parseString("""{"pickup_address":"Kuwait City","drop_address":"Salmiya","receiver_name":"Ali",
            "receiver_phone":"55501234","payment_method":"KNET","shipment_package_value":15,"shipment_package_instruction":"Fragile",
            "shipment_package_type_id":2,"master_flag":0,"payable_flag":true,"date_of_pickup":"2026-12-01","model_id":1,"customer_id":$customer,
            "pickup_latitude":"29.3759","pickup_longitude":"47.9774","drop_latitude":"29.3375","drop_longitude":"48.0260",
            "images":["android.resource://com.talmeto/drawable/dummy_user"]}""").asJsonObject
        // Only status 6 gets a driver, which is what the detail's call and rate actions use.
        if (status == 6) driver = BackendStub.Driver().apply { id = 5; name = "Hamad"; mobile = "55577777"; image = "android.resource://com.talmeto/drawable/dummy_user" }
    }.also { shipments.add(it) }

    /**
     * Finds the drawer entry by its localized label and casts whatever it opens to
     * MyBookingsActivity.
     */
    private fun bookings(home: HomeActivity) = home.openFromDrawer(app.getString(R.string.my_bookings)) as MyBookingsActivity

    /**
     * T is reified so the fragment can be matched by type at runtime.
     */
    private inline fun <reified T> MyBookingsActivity.list(id: Int): RecyclerView {
        val page = { (supportFragmentManager.fragments.firstOrNull { it is T } as androidx.fragment.app.Fragment?)?.view?.findViewById<RecyclerView>(id) }
        // `?:` binds tighter than `>`, so a missing fragment, view or adapter counts as zero rows.
        // The loop therefore waits until the page has loaded at least one row.
        Host.runUntil(this) { page()?.adapter?.itemCount ?: 0 > 0 }
        return page()!!
    }

    /** The date-time screen hands back its launching intent with the date and time chosen, as it does. */
    private fun chooseTime(activity: Activity, date: String, time: String) = answer(activity, Activity.RESULT_OK,
        Intent(shadowOf(activity).peekNextStartedActivityForResult().intent).putExtra("shipment_schedule_date", date).putExtra("shipment_schedule_time", time))

    /**
     * A non-empty status title means the shipment details have arrived from the stub. Waiting for
     * that, and then settling, keeps the tests from acting on a half-filled screen.
     */
    private fun detail(from: Activity) = (Host.runUntil(from) { it is BookingDetailActivity && it.findViewById<TextView>(R.id.textViewBookingStatusTitle).text.isNotEmpty() } as BookingDetailActivity)
        .also { it.settle() }

    @Test
    fun pastBookingsListTheirStatusAndTheDetailRatesTheDriver() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            val delivered = backend.seed(user, 6)
            backend.seed(user, 7)
            val screen = bookings(Host.home())
            // Reached from the drawer, the pager has two pages, the upcoming list and the past
            // list.
            assertEquals(2, screen.findViewById<ViewPager>(R.id.pager).adapter!!.count)
            val rows = screen.list<PastBookingsFragment>(R.id.pastBookingsRV).rows()
            // Rows keep seeding order: the status 6 shipment reads delivered and the status 7 one
            // reads cancelled by the customer.
            assertEquals(listOf(R.string.delivered, R.string.cancelled_customer).map { app.getString(it) },
                rows.map { it.findViewById<TextView>(R.id.textViewBookingStatusTitle).text.toString() })
            rows[0].performClick()
            val detail = detail(screen)
            assertTrue(Host.texts(detail).containsAll(listOf("Lamp", "Fragile", "Ali", "Hamad")))
            detail.tap(R.id.shipment_detail_thumbnail)
            val slider = opened()
            slider.of(ImageSliderActivity::class.java)
            assertEquals(listOf("android.resource://com.talmeto/drawable/dummy_user"), slider!!.getStringArrayListExtra("array"))
            detail.tap(R.id.shipment_detail_driver_name_call)
            // The dial intent prefixes the driver's mobile with "+965", so "55577777" becomes
            // "+96555577777".
            assertEquals(Intent.ACTION_DIAL to "+96555577777", opened()!!.let { it.action to it.data!!.schemeSpecificPart })

            detail.tap(R.id.shipment_detail_driver_rate_layout)
            detail.shown<ShipmentRatingDialog>()
            // Android re-creates the screen (rotation): the rating dialog it re-creates closes, and the screen offers the rating again.
            val again = Host.recreate(detail) as BookingDetailActivity
            assertTrue(again.supportFragmentManager.fragments.none { it is ShipmentRatingDialog })
            Host.runUntil(again) { again.findViewById<View>(R.id.shipment_detail_driver_rate_layout).isShown }
            again.tap(R.id.shipment_detail_driver_rate_layout)
            val rating = again.shown<ShipmentRatingDialog>()
            rating.findViewById<View>(R.id.confirmCL).performClick()
            again.settle()
            // Confirming with no stars leaves the stub's rating at 0. After the bar is set to 4,
            // the stub records 4 and the rate action hides.
            assertEquals(0, delivered.rating)
            rating.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 4f
            rating.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(again) { !again.findViewById<View>(R.id.shipment_detail_driver_rate_layout).isShown }
            assertEquals(4, delivered.rating)
        }
    }

    @Test
    fun upcomingBookingsShowExpiredAndAScheduledOneIsCancelledWithItsReason() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.seed(user, 9, "2026-01-10")
            val later = backend.seed(user, 9, "2099-12-30")
            val home = Host.home()
            home.tap(R.id.scheduledTripsCountLayout)
            val screen = Host.runUntil(home) { it is MyBookingsActivity } as MyBookingsActivity
            // From the scheduled badge, the pager has only the upcoming page.
            assertEquals(1, screen.findViewById<ViewPager>(R.id.pager).adapter!!.count)
            val rows = screen.list<UpcomingBookingsFragment>(R.id.upcomingRV).rows()
            // Both seeded shipments have status 9; the one with the earlier date is listed first
            // and shows as expired.
            assertEquals(app.getString(R.string.expired), rows[0].findViewById<TextView>(R.id.textViewBookingStatusTitle).text.toString())
            rows[1].performClick()
            val detail = detail(screen)
            detail.tap(R.id.textViewBookingCancel)
            dialog()!!.findViewById<EditText>(R.id.dialogInput).setText("Not needed")
            tapOk()
            Host.runUntil(detail) { detail.isFinishing }
            // Cancelling sets the stub's status to 7 and stores the reason typed in the dialog.
            assertEquals(7 to "Not needed", later.status to later.cancelReason)
        }
    }

    @Test
    fun aPushOpensTheDetailAndRescheduleSendsTheNewTime() {
        Host.startBackend().use { backend ->
            val scheduled = backend.seed(Host.logIn(backend), 9, "2099-12-30")
            // The id travels as a string extra together with the scheduled type, as a push would
            // deliver them, with no list screen before it.
            val detail = detail(Host.launch(Intent(app, BookingDetailActivity::class.java)
                .putExtra("shipment_id", "${scheduled.id}").putExtra("shipment_type", BundleValues.Shipment.Type.SCHEDULED)))
            detail.tap(R.id.rescheduleCL)
            opened().of(DateTimeSelectionActivity::class.java)
            // The screen receives its own launching intent back with the new date and time, and
            // sends both to the stub.
            chooseTime(detail, "2099-12-31", "12:00:00")
            detail.alert()
            tapOk()
            assertTrue(detail.isFinishing)
            assertEquals("2099-12-31" to "12:00:00", scheduled.scheduledDate to scheduled.scheduledTime)
        }
    }

    @Test
    fun aPastBookingIsOrderedAgainNowAndHomeOpensOnAClearedStack() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.seed(user, 6)
            val screen = bookings(Host.home())
            screen.list<PastBookingsFragment>(R.id.pastBookingsRV).rows()[0].performClick()
            val detail = detail(screen)
            detail.tap(R.id.reorderPastShipment)
            // Waits for the reorder dialog. Its confirmCL button orders now, and scheduleCL picks
            // a time first.
            Host.runUntil(detail) { dialog()?.findViewById<View>(R.id.scheduleCL) != null }
            dialog()!!.findViewById<View>(R.id.confirmCL).performClick()
            detail.alert()
            // Ordering again adds a new shipment with status 1 after the original status 6 one.
            assertEquals(listOf(6, 1), backend.shipments.map { it.status })
            tapOk()
            val home = opened()
            home.of(HomeActivity::class.java)
            // Masks the intent's flags to the two flags and checks that both are set, so Home
            // starts a new task with the old stack cleared.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home!!.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    @Test
    fun aScheduledBookingIsPaidFromTheWalletAfterTheRechargePromptForAShortOne() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            val later = backend.seed(user, 9, "2099-12-30")
            backend.seed(user, 9, "2099-12-30", fare = 4.0, of = later)
            backend.users[0].apply { wallet = 5.0; email = "sara@example.com" }
            val home = Host.home()
            home.tap(R.id.scheduledTripsCountLayout)
            val screen = Host.runUntil(home) { it is MyBookingsActivity } as MyBookingsActivity
            screen.list<UpcomingBookingsFragment>(R.id.upcomingRV).rows()[0].performClick()
            val detail = detail(screen)
            // Opens the payment dialog and returns its view, so a test can reopen it and get fresh
            // views.
            fun pay(): View {
                detail.tap(R.id.paymentScheduleCL)
                return detail.shown<ScheduledShipmentPaymentDialogFragment>()
            }
            // The order of two legs, 2.5 and 4.0 KD, is paid whole.
            var dialogView = pay()
            // The total adds both legs, 2.5 + 4.0 = 6.5, shown with two decimals as "6.50".
            assertEquals("${app.getString(R.string.kuwait_dinar)} 6.50", dialogView.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            dialogView.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            dialogView.findViewById<View>(R.id.confirmCL).performClick()
            // The wallet holds 5.0, which is less than 6.5, so the app shows the recharge prompt,
            // and OK opens WalletActivity.
            assertEquals(app.getString(R.string.insufficient_balance_body), detail.alert())
            tapOk()
            opened().of(WalletActivity::class.java)
            dialogView.findViewById<RadioButton>(R.id.knetRadioButton).performClick()
            dialogView.findViewById<View>(R.id.confirmCL).performClick()
            // Choosing card starts a payment screen for a result, carrying the whole 6.5 as its
            // total.
            assertEquals(6.5, shadowOf(detail).peekNextStartedActivityForResult().intent.getDoubleExtra("payment_shipment_total", 0.0), 1e-9)
            detail.payByCard()
            Host.runUntil(detail) { ShadowToast.showedToast(app.getString(R.string.payment_failed)) }

            // With the wallet raised to 10.0, the dialog is closed and reopened, so that it loads
            // the new balance before the wallet is chosen again.
            backend.users[0].wallet = 10.0
            dialogView.findViewById<View>(R.id.payment_details_close).performClick()
            detail.settle()
            dialogView = pay()
            detail.settle()
            dialogView.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            dialogView.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(detail) { later.paymentStatus == 2 && !detail.findViewById<View>(R.id.paymentScheduleCL).isShown }
            // Paying from the wallet leaves 10.0 − 6.5 = 3.5 in the stub, marks the shipment with
            // payment status 2, and hides the pay action.
            assertEquals(3.5, backend.users[0].wallet, 1e-9)
        }
    }

    @Test
    fun aScheduledBookingsPaymentDialogClosesWhenAndroidReCreatesItOrTheUserClosesItBeforeItsBalance() {
        Host.startBackend().use { backend ->
            backend.seed(Host.logIn(backend), 9, "2099-12-30")
            val home = Host.home()
            home.tap(R.id.scheduledTripsCountLayout)
            val screen = Host.runUntil(home) { it is MyBookingsActivity } as MyBookingsActivity
            screen.list<UpcomingBookingsFragment>(R.id.upcomingRV).rows()[0].performClick()
            val detail = detail(screen)
            detail.tap(R.id.paymentScheduleCL)
            detail.shown<ScheduledShipmentPaymentDialogFragment>()
            // Android re-creates the screen (rotation): the payment dialog it re-creates closes; the user opens it again.
            val again = Host.recreate(detail) as BookingDetailActivity
            // The dialog Android re-creates does not survive; the pay action shows again for a
            // fresh one.
            assertTrue(again.supportFragmentManager.fragments.none { it is ScheduledShipmentPaymentDialogFragment })
            Host.runUntil(again) { again.findViewById<View>(R.id.paymentScheduleCL).isShown }
            // The user closes it as soon as it shows, before the wallet balance arrives.
            var closed = false
            // Clicks close at onFragmentResumed, which comes before the wallet balance can arrive.
            // The false argument limits the callback to this manager's own fragments, not their
            // children.
            again.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    f.requireView().findViewById<View>(R.id.payment_details_close).performClick()
                    closed = true
                }
            }, false)
            again.tap(R.id.paymentScheduleCL)
            Host.runUntil(again) { closed }
            again.settle()
            // After a close that came before the balance, no payment dialog remains once pending
            // work settles.
            assertTrue(again.supportFragmentManager.fragments.none { it is ScheduledShipmentPaymentDialogFragment })
        }
    }

    @Test
    fun whenSchedulingIsForcedAReorderPicksItsDateAndTimeFirst() {
        Host.startBackend().use { backend ->
            backend.seed(Host.logIn(backend), 6)
            // With forced scheduling set in the stub, the reorder dialog hides its order-now
            // button, so only scheduling is possible.
            backend.settings["IS_FORCE_SCHEDULED"] = true
            val screen = bookings(Host.home())
            screen.list<PastBookingsFragment>(R.id.pastBookingsRV).rows()[0].performClick()
            val detail = detail(screen)
            detail.tap(R.id.reorderPastShipment)
            Host.runUntil(detail) { dialog()?.findViewById<View>(R.id.scheduleCL) != null }
            assertFalse(dialog()!!.findViewById<View>(R.id.confirmCL).isShown)
            dialog()!!.findViewById<View>(R.id.scheduleCL).performClick()
            opened().of(DateTimeSelectionActivity::class.java)
            chooseTime(detail, "2099-12-31", "12:00:00")
            detail.alert()
            // The new shipment is stored with the chosen date and status 9, as the scheduled seeds
            // are.
            assertEquals("2099-12-31" to 9, backend.shipments.last().let { it.scheduledDate to it.status })
        }
    }
}

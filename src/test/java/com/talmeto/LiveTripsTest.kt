/*
 * Drives the live-trip screens end to end under Robolectric, acting as both the server (through
 * `BackendStub`) and the driver (by writing to Firebase under `shipments/customer/<customer>/<id>`
 * and `available_wagon/on_shipment`). The private helpers `live` and `record` seed each order on
 * the stub and mirror it into that record. `ongoing`, `payDialog` and `track` open the list, its
 * payment dialog or tracking, and `payFromWallet` pays from there. Each test then rewrites record
 * fields step by step to move an order through its statuses, waiting with `Host.runUntil` after
 * each write before asserting on what the screen shows and on the stub's stored order.
 */
package com.talmeto

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonParser
import com.talmeto.home.OnGoingTripsActivity
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.home.ShipmentPaymentDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.DialogFragment
import com.talmeto.home.ShipmentRatingDialog
import com.talmeto.home.ShipmentDetailActivity
import com.talmeto.utils.ImageSliderActivity
import android.app.ProgressDialog
import org.junit.Assert.assertFalse
import com.onesignal.OneSignal
import org.json.JSONObject
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.models.requests.ShipmentRequest
import com.talmeto.models.requests.multiShipmentRequest
import com.talmeto.utils.utils.WagonServicesHelper

/** Live trips: the ongoing list from Home's badge, tracking as the driver moves, the shipment sheet; the test plays the driver through Firebase. */
@RunWith(RobolectricTestRunner::class)
class LiveTripsTest {
    /**
     * A getter, so each use reads Robolectric's application for the current test rather than
     * keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test in this class, so each starts from the device state
     * `Host.allowLocation` sets up.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /** An order for now the server keeps, and its live record in Firebase at [status]. With [of], it is a further leg of that order. */
    private fun BackendStub.live(customer: Int, status: Int, fare: Double = 2.5, of: BackendStub.Shipment? = null) = BackendStub.Shipment().apply {
        // Ids count up from the stub's list: the first order in a test is 1001, the second 1002,
        // which the guest test relies on. A first leg is its own master; a further leg takes the
        // master id of `of`.
        id = 1001 + shipments.size; master = of?.id ?: id; this.customer = customer; this.status = status; model = 1; this.fare = fare; item = "Lamp"
        // `payable_flag` is true only for a first leg, so only that leg's request is marked as
        // payable.
        request = JsonParser.parseString("""{"shipment_package_name":"Lamp","drop_address":"Salmiya","payable_flag":${of == null},"customer_id":$customer}""").asJsonObject
        Host.shipment(customer, id, status)
        // The Firebase record gets the same payable flag, package name and drop address the server
        // request holds, so the list and the stub agree from the start.
        record(customer, id, "payable_flag" to (of == null), "shipment_package_name" to "Lamp", "drop_address" to "Salmiya")
    }.also { shipments.add(it) }

    /**
     * Each pair is written as its own child, so a call changes only the named keys and leaves the
     * rest of the record as it was; tests use this to move just `status` or add driver fields.
     */
    private fun record(customer: Int, id: Int, vararg values: Pair<String, Any>) =
        values.forEach { (key, value) -> FirebaseDatabase.getInstance().getReference("shipments/customer/$customer/$id/$key").setValue(value) }

    /** A number in the live record, as the server wrote it. */
    private fun recorded(customer: Int, id: Int, key: String) =
        (FirebaseDatabase.getInstance().read("shipments/customer/$customer/$id/$key").value as Number).toLong()

    /**
     * Reaches the ongoing list the way a user does, by tapping the count on Home.
     */
    private fun ongoing(): OnGoingTripsActivity {
        val home = Host.home()
        home.tap(R.id.onGoingTripsCountLayout)
        // Waits for the adapter as well as the activity, because callers read the rows straight
        // after this returns.
        return Host.runUntil(home) { it is OnGoingTripsActivity && it.findViewById<RecyclerView>(R.id.tripsRV).adapter != null } as OnGoingTripsActivity
    }

    /**
     * Taps the pay button on the given row and returns the payment dialog's view once it shows.
     */
    private fun OnGoingTripsActivity.payDialog(row: Int): View {
        findViewById<RecyclerView>(R.id.tripsRV).rows()[row].findViewById<View>(R.id.pay_now).performClick()
        return shown<ShipmentPaymentDialogFragment>()
    }

    /** The user picks the wallet once the dialog shows the balance, and confirms. */
    private fun View.payFromWallet(screen: Activity, balance: String = "10.0") {
        // The same view can be used again after a failed card payment; the first test does this.
        val wallet = findViewById<RadioButton>(R.id.walletRadioButton)
        // The label is the `wallet_balance_amount` string with `{wallet_amount}` replaced, e.g.
        // "10.0" for a wallet of 10.0, so the click waits until the balance has arrived.
        Host.runUntil(screen) { wallet.text.toString() == app.getString(R.string.wallet_balance_amount).replace("{wallet_amount}", balance) }
        wallet.performClick()
        findViewById<View>(R.id.confirmCL).performClick()
    }

    /**
     * Three orders at statuses 2, 10 and 6 give two rows; the status-6 order is not listed.
     */
    @Test
    fun theOngoingListPaysByCardThenWalletOpensTrackingAndCancels() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            // The wallet holds 10.0 so a 2.5 fare can be paid from it later.
            backend.users[0].apply { wallet = 10.0; email = "sara@example.com" }
            val first = backend.live(user, 2)
            backend.live(user, 10)
            backend.live(user, 6)
            val screen = ongoing()
            var rows = screen.findViewById<RecyclerView>(R.id.tripsRV).rows()
            // Both listed rows show the package name written by `live`.
            assertEquals(listOf("Lamp", "Lamp"), rows.map { it.findViewById<TextView>(R.id.itemNameTV).text.toString() })

            var pay = screen.payDialog(0)
            // The 2.5 fare is shown with two decimals after the currency label.
            assertEquals("${app.getString(R.string.kuwait_dinar)} 2.50", pay.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            // The stub's card result is left as it is here, and the list then toasts
            // `payment_failed`; the two-drop test sets `knetResult` to "CAPTURED" and sees success
            // instead.
            pay.findViewById<RadioButton>(R.id.knetRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            screen.payByCard()
            assertEquals(app.getString(R.string.payment_failed), screen.toast())

            // After the failed card payment the same dialog is still open and is paid from the
            // wallet.
            pay.payFromWallet(screen)
            Host.runUntil(screen) { ShadowToast.showedToast(app.getString(R.string.payment_successful)) }
            Host.runUntil(screen) { screen.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment } }
            // Paid status is 2, and the wallet drops from 10.0 by the 2.5 fare to 7.5.
            assertEquals(2 to 7.5, first.paymentStatus to backend.users[0].wallet)
            rows = screen.findViewById<RecyclerView>(R.id.tripsRV).rows()
            // The paid row now shows its paid label.
            assertTrue(rows[0].findViewById<View>(R.id.paidTV).isShown)

            rows[0].performClick()
            val track = opened()
            track.of(ShipmentDetailTrackingActivity::class.java)
            // Tracking is opened for the order that was just paid, by its id.
            assertEquals(first.id.toLong(), track!!.getLongExtra("shipment_id", 0))

            // Row 1 is the status-10 order; cancelling from its payment dialog asks for
            // confirmation first.
            pay = screen.payDialog(1)
            pay.findViewById<View>(R.id.confirmCancelShipment).performClick()
            assertEquals(app.getString(R.string.cancel_shipment_body), screen.alert())
            tapOk()
            Host.runUntil(screen) { screen.isFinishing }
            // Only the second order changed, to 7; the first stays at 2 and the unlisted one at 6.
            assertEquals(listOf(2, 7, 6), backend.shipments.map { it.status })
            // The cancelled status is written to the live record too, not only to the stub.
            assertEquals(7L, recorded(user, backend.shipments[1].id, "status"))
        }
    }

    /**
     * Covers how the dialog splits the total, what a re-created list does with its dialog, the
     * short-wallet recharge path and which screen still listens afterwards.
     */
    @Test
    fun thePaymentDialogShowsAndWeighsTheTotalWithHelpAndARecreatedListClosesItAndLeavesTheOldScreenAlone() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            // A fare of 10.0 with a help charge of 1.5 recorded: the fare row shows 10.0 − 1.5 =
            // 8.50, help 1.50, total 10.00.
            val order = backend.live(user, 2, fare = 10.0)
            record(user, order.id, "help_total" to 1.5)
            val screen = ongoing()
            val pay = screen.payDialog(0)
            // The order's total holds the extra-help charge; the fare row shows it without.
            assertEquals(listOf("8.50", "1.50", "10.00").map { "${app.getString(R.string.kuwait_dinar)} $it" },
                listOf(R.id.shipment_detail_fare, R.id.shipment_detail_exra_help_fare, R.id.shipment_detail_total_fare)
                    .map { pay.findViewById<TextView>(it).text.toString() })
            // Android re-creates the list (rotation): the payment dialog it re-creates closes; the user opens it again.
            val again = Host.recreate(screen) as OnGoingTripsActivity
            // The re-created screen comes up without the payment dialog that was open before.
            assertTrue(again.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment })
            // The wallet is weighed against that total: 3.0 is 7.0 short, and 10.0 pays it.
            backend.users[0].wallet = 3.0
            // With 3.0 in the wallet against a 10.0 total, paying from the wallet raises the
            // insufficient-balance alert.
            val short = again.payDialog(0)
            short.payFromWallet(again, "3.0")
            assertEquals(app.getString(R.string.insufficient_balance_body), again.alert())
            tapOk()
            // Confirming that alert opens a screen asking for a recharge of the shortfall, 10.0 −
            // 3.0 = 7.0.
            assertEquals(7.0, opened()!!.getDoubleExtra("recharge_amount", 0.0), 1e-9)
            // The dialog is closed by hand so a fresh one can be opened after the wallet is topped
            // up.
            short.findViewById<View>(R.id.payment_details_close).performClick()
            Host.runUntil(again) { again.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment } }
            backend.users[0].wallet = 10.0
            again.payDialog(0).payFromWallet(again)
            Host.runUntil(again) { ShadowToast.showedToast(app.getString(R.string.payment_successful)) }
            // A wallet of exactly 10.0 pays the 10.0 total and is left at 0.0.
            assertEquals(0.0, backend.users[0].wallet, 1e-9)
            // The driver picks it up: only the live list hears it, not the destroyed one.
            record(user, order.id, "status" to 3)
            // After the status moves to 3, the old, destroyed screen is not finished by that
            // change.
            again.settle()
            assertFalse(screen.isFinishing)
        }
    }

    /** The list's row opens tracking, run until the record's status shows. */
    private fun track(backend: BackendStub): ShipmentDetailTrackingActivity {
        val screen = ongoing()
        screen.findViewById<RecyclerView>(R.id.tripsRV).rows()[0].performClick()
        return Host.runUntil(screen) { it is ShipmentDetailTrackingActivity && it.status() != app.getString(R.string.checking) } as ShipmentDetailTrackingActivity
    }

    /**
     * Reads the booking status title that tracking shows.
     */
    private fun Activity.status() = findViewById<TextView>(R.id.textViewBookingStatusTitle).text.toString()

    /**
     * Puts the vehicle at a point. The last path segment, 7, is the same `vehicle_id` the tests
     * record on an order, which is how tracking finds this position.
     */
    private fun vehicleAt(lat: Double, long: Double) =
        FirebaseDatabase.getInstance().getReference("available_wagon/on_shipment/1/7").setValue(mapOf("lat" to lat, "long" to long))

    /**
     * Follows one order from status 1 (pending) to accepted, paid, at the pickup, in transit,
     * reached, and then completed once its record is deleted, ending with a rating.
     */
    @Test
    fun trackingFollowsTheDriverFromAcceptedToDeliveredAndRates() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.users[0].apply { wallet = 10.0; email = "sara@example.com" }
            // Status 1 with a driver of id 5 on the stub; the record's driver fields come later,
            // at acceptance.
            val order = backend.live(user, 1).apply { driver = BackendStub.Driver().apply { id = 5 } }
            // A pickup code in the record lets the pickup-code tap open its dialog.
            record(user, order.id, "pickup_code" to 4321)
            val tracking = track(backend)
            assertEquals(app.getString(R.string.pending), tracking.status())
            tracking.tap(R.id.textViewBookingPickupCode)
            // The dialog is found by its tag and waited on until its view exists before it is
            // dismissed.
            Host.runUntil(tracking) { tracking.supportFragmentManager.findFragmentByTag("ShipmentDetailDialog")?.view != null }
            (tracking.supportFragmentManager.findFragmentByTag("ShipmentDetailDialog") as DialogFragment).dismiss()
            tracking.tap(R.id.shareTripLocationIV)
            val share = opened()!!
            assertEquals(Intent.ACTION_CHOOSER, share.action)
            val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The shared text names the order by its id.
            assertTrue(text.contains("${order.id}"))
            // The link's preview, the route map with the key and both points, is fetched over HTTPS.
            assertTrue(Uri.parse(text.substringAfterLast("\n")).getQueryParameter("\$og_image_url")!!.startsWith("https://maps.googleapis.com/"))

            vehicleAt(29.36, 47.99)
            // Writing driver, vehicle and status 2 together is the acceptance: tracking shows
            // `accepted` and opens the payment dialog.
            record(user, order.id, "vehicle_id" to 7, "driver_id" to 5, "driver_name" to "Hamad", "driver_image" to "android.resource://com.talmeto/drawable/dummy_user", "driver_number_code" to "965", "driver_number" to "55577777", "status" to 2)
            val pay = tracking.shown<ShipmentPaymentDialogFragment>()
            assertEquals(app.getString(R.string.accepted), tracking.status())
            pay.payFromWallet(tracking)
            Host.runUntil(tracking) { tracking.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment } }
            // Wallet payment leaves paid status 2 and 10.0 − 2.5 = 7.5 in the wallet.
            assertEquals(2 to 7.5, order.paymentStatus to backend.users[0].wallet)
            // The vehicle marker appears only after a position is known; later moves are checked
            // against it.
            Host.runUntil(tracking) { tracking.mCurrentShipmentMarker != null }
            vehicleAt(29.35, 48.01)
            // The marker counts as moved when the summed latitude and longitude gaps to (29.35,
            // 48.01) are under 0.001.
            Host.runUntil(tracking) { tracking.mCurrentShipmentMarker!!.position.let { Math.abs(it.latitude - 29.35) + Math.abs(it.longitude - 48.01) < 1e-3 } }

            tracking.tap(R.id.topCLPickerCallLayout)
            // The dial number joins "+", the code "965" and the number "55577777" into
            // "+96555577777".
            assertEquals(Intent.ACTION_DIAL to "+96555577777", opened()!!.let { it.action to it.data!!.schemeSpecificPart })
            // Statuses 3, 4 and 5 are written in order, and each write is waited on until its
            // title shows.
            mapOf(3 to R.string.driver_arrived, 4 to R.string.in_transit, 5 to R.string.reached).forEach { (status, title) ->
                record(user, order.id, "status" to status)
                Host.runUntil(tracking) { tracking.status() == app.getString(title) }
            }

            // Removing the whole record ends the trip: tracking shows `completed` and offers the
            // rating dialog.
            FirebaseDatabase.getInstance().getReference("shipments/customer/$user/${order.id}").setValue(null)
            val rating = tracking.shown<ShipmentRatingDialog>()
            assertEquals(app.getString(R.string.completed), tracking.status())
            rating.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 5f
            rating.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(tracking) { tracking.isFinishing }
            // The five stars set on the bar reach the stub as a rating of 5.
            assertEquals(5, order.rating)
        }
    }

    /**
     * Status 10 means no driver took the order; declining the prompt leads to rescheduling. A
     * second order is then cancelled by its driver while tracked.
     */
    @Test
    fun noDriverMovesTheOrderToScheduledAndADriverCancelStopsTracking() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            val waiting = backend.live(user, 10)
            var tracking = track(backend)
            assertEquals(app.getString(R.string.open_request_prompt_content), tracking.alert())
            // The No button of the prompt opens date and time selection.
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            opened().of(DateTimeSelectionActivity::class.java)
            // Answers that screen with a date and time, as it would return them.
            answer(tracking, Activity.RESULT_OK, Intent(shadowOf(tracking).peekNextStartedActivityForResult().intent)
                .putExtra("shipment_schedule_date", "2099-12-31").putExtra("shipment_schedule_time", "12:00:00"))
            Host.runUntil(tracking) { dialog()?.findViewById<TextView>(R.id.dialogMessage)?.text == app.getString(R.string.rescheduked_successfully) }
            // Rescheduling moves the order to status 9 and stores the chosen date and time on the
            // stub.
            assertEquals(Triple(9, "2099-12-31", "12:00:00"), Triple(waiting.status, waiting.scheduledDate, waiting.scheduledTime))
            tapOk()
            Host.runUntil(tracking) { tracking.isFinishing }

            // Status 2 and already paid, so tracking opens without a payment dialog.
            val taken = backend.live(user, 2).apply { paymentStatus = 2 }
            // Vehicle 7 is the one `vehicleAt` moves.
            record(user, taken.id, "payment_status" to 2, "vehicle_id" to 7)
            vehicleAt(29.36, 47.99)
            tracking = track(backend)
            Host.runUntil(tracking) { tracking.mCurrentShipmentMarker != null }
            // Status 8 is the driver's cancel: tracking shows
            // `driver_has_cancelled_this_shipment`.
            record(user, taken.id, "status" to 8)
            assertEquals(app.getString(R.string.driver_has_cancelled_this_shipment), tracking.alert())
            vehicleAt(29.35, 48.01)
            tracking.settle()
            // After the cancel, moving the vehicle no longer brings back a marker; it stays null.
            assertEquals(null, tracking.mCurrentShipmentMarker)
            tapOk()
            assertTrue(tracking.isFinishing)
        }
    }

    /**
     * Opens the detail sheet from tracking, checks what it shows and what its taps open, then
     * tries cancelling twice.
     */
    @Test
    fun theSheetShowsTheShipmentAndCancelsIt() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            // Status 3 on both the stub and the record.
            val order = backend.live(user, 3)
            val image = "android.resource://com.talmeto/drawable/dummy_user"
            // Pick-and-pay of 5.0 with a 0.5 charge, two item property ids and one image.
            record(user, order.id, "total" to 2.5, "driver_name" to "Hamad", "driver_number_code" to "965", "driver_number" to "55577777",
                "receiver_name" to "Ali", "images" to listOf(image), "shipment_package_property_id" to "1,2",
                "pick_pay" to 1, "pick_pay_amount" to 5.0, "pick_pay_charge" to 0.5)
            val tracking = track(backend)
            tracking.tap(R.id.shipment_tracking_card_details_button)
            val sheet = Host.runUntil(tracking) { it is ShipmentDetailActivity } as ShipmentDetailActivity
            // Waits on the vehicle type text because the sheet fills its fields after it opens.
            Host.runUntil(sheet) { sheet.findViewById<TextView>(R.id.shipment_detail_vehicle_type).text == "Small car" }
            // Pick-and-pay shows amount plus charge: 5.0 + 0.5 = 5.50.
            assertEquals("${app.getString(R.string.kuwait_dinar)} 5.50", sheet.findViewById<TextView>(R.id.pick_and_pay_tv).text.toString())
            // The two property ids in "1,2" come back as two named properties, in that order.
            assertEquals(listOf("Fragile", "Keep upright"), sheet.findViewById<RecyclerView>(R.id.shipment_detail_item_property_rv).rows()
                .map { it.findViewById<TextView>(R.id.item_property).text.toString() })
            assertEquals(listOf("${app.getString(R.string.kuwait_dinar)} 2.50", "Lamp", "Ali", "Hamad"),
                listOf(R.id.shipment_detail_fare, R.id.shipment_detail_item, R.id.shipment_detail_name, R.id.shipment_detail_driver_name)
                    .map { sheet.findViewById<TextView>(it).text.toString() })
            sheet.tap(R.id.shipment_detail_thumbnail)
            // The thumbnail opens the image slider with the recorded image list.
            assertEquals(listOf(image), opened()!!.also { it.of(ImageSliderActivity::class.java) }.getStringArrayListExtra("array"))
            sheet.tap(R.id.shipment_detail_driver_name_call)
            assertEquals("+96555577777", opened()!!.data!!.schemeSpecificPart)
            shadowOf(sheet).clickMenuItem(R.id.shipment_detail_share)
            assertTrue(opened()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("${order.id}"))

            // With the stub's order at 8, the cancel fails: a `failed` toast and no progress
            // dialog left showing.
            order.status = 8
            sheet.tap(R.id.shipment_detail_cancel_layout)
            sheet.alert()
            tapOk()
            assertEquals(app.getString(R.string.failed), sheet.toast())
            assertFalse(dialog() is ProgressDialog)
            // Back at 3, the cancel goes through, the sheet finishes and the order becomes 7.
            order.status = 3
            sheet.tap(R.id.shipment_detail_cancel_layout)
            sheet.alert()
            tapOk()
            Host.runUntil(sheet) { sheet.isFinishing }
            assertEquals(7, order.status)
            // Tracking, underneath, then reports that the user cancelled.
            assertEquals(app.getString(R.string.you_have_cancelled_this_shipment), tracking.alert())
            tapOk()
            assertTrue(tracking.isFinishing)
        }
    }

    /**
     * An order with a second leg: tracking's dialog charges both legs, and a failed card payment
     * leaves it unpaid.
     */
    @Test
    fun trackingsPaymentDialogPaysByCardAndClosesUnpaid() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.users[0].email = "sara@example.com"
            // An order of two legs, 3.0 and 2.0 KD; its record's total is the first leg's.
            val order = backend.live(user, 2, fare = 3.0)
            backend.live(user, 2, fare = 2.0, of = order)
            record(user, order.id, "total" to 3.0)
            val tracking = track(backend)
            val pay = tracking.shown<ShipmentPaymentDialogFragment>()
            // The dialog shows the order total 3.0 + 2.0 = 5.00, not the record's 3.0.
            assertEquals("${app.getString(R.string.kuwait_dinar)} 5.00", pay.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            pay.findViewById<RadioButton>(R.id.knetRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            // The card screen is started with that same total of 5.0.
            assertEquals(5.0, shadowOf(tracking).peekNextStartedActivityForResult().intent.getDoubleExtra("payment_shipment_total", 0.0), 1e-9)
            tracking.payByCard()
            assertTrue(ShadowToast.showedToast(app.getString(R.string.payment_failed)))
            // The failed card payment leaves the order's paid status at 0.
            assertEquals(0, order.paymentStatus)
            pay.findViewById<View>(R.id.payment_details_close).performClick()
            // Closing the unpaid dialog also finishes tracking.
            assertTrue(tracking.isFinishing)
        }
    }

    /**
     * A list whose one order leaves the listed statuses closes itself. A notification then opens
     * another customer's trip, where tracking offers no payment dialog and raises no prompt.
     */
    @Test
    fun anEmptyListClosesAndAnotherCustomersTripIsTrackedAsAGuest() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            val mine = backend.live(user, 5)
            val screen = ongoing()
            // Moving the only order from 5 to 6 empties the list, which finishes.
            record(user, mine.id, "status" to 6)
            Host.runUntil(screen) { screen.isFinishing }

            val friend = backend.newUser("55599999").apply { registered = true }
            // One order already exists, so this one gets id 1002, the id the notification carries.
            backend.live(friend.id, 2)
            // A notification of type "4" for the friend's order opens its tracking.
            OneSignal.handleNotificationOpen(JSONObject(mapOf("type" to "4", "shipment_id" to "1002", "customer_id" to "${friend.id}")))
            val tracking = Host.runUntil(screen) { it is ShipmentDetailTrackingActivity && it.status() == app.getString(R.string.accepted) } as ShipmentDetailTrackingActivity
            tracking.settle()
            assertTrue(tracking.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment })
            record(friend.id, 1002, "status" to 10)
            Host.runUntil(tracking) { tracking.status() == app.getString(R.string.driver_unavailable) }
            tracking.settle()
            // At status 10 the guest sees `driver_unavailable` and, unlike the owner in the
            // rescheduling test, no prompt.
            assertEquals(null, dialog())
        }
    }

    /**
     * Cancelling from tracking's payment dialog cancels every leg of the order; a rating dialog
     * dismissed with its cancel button leaves no rating.
     */
    @Test
    fun thePaymentDialogCancelsTheTripAndACancelledRatingClosesTracking() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            val order = backend.live(user, 1).apply { driver = BackendStub.Driver().apply { id = 5 } }
            val second = backend.live(user, 1, of = order)
            val tracking = track(backend)
            // Acceptance written while tracking is open brings up the payment dialog.
            record(user, order.id, "driver_id" to 5, "driver_name" to "Hamad", "status" to 2)
            tracking.shown<ShipmentPaymentDialogFragment>().findViewById<View>(R.id.confirmCancelShipment).performClick()
            tapOk()
            Host.runUntil(tracking) { tracking.isFinishing }
            // The whole order is cancelled, its second leg too.
            assertEquals(7 to 7, order.status to second.status)
            // The second leg's record also reads 7.
            assertEquals(7L, recorded(user, second.id, "status"))

            // Status 5 and already paid, so no payment dialog comes up.
            val again = backend.live(user, 5).apply { driver = BackendStub.Driver().apply { id = 5 } }
            record(user, again.id, "driver_id" to 5, "driver_name" to "Hamad", "driver_image" to "android.resource://com.talmeto/drawable/dummy_user", "payment_status" to 2)
            val delivered = track(backend)
            // Deleting the record brings up the rating dialog.
            FirebaseDatabase.getInstance().getReference("shipments/customer/$user/${again.id}").setValue(null)
            delivered.shown<ShipmentRatingDialog>().findViewById<View>(R.id.confirmCancelShipment).performClick()
            Host.runUntil(delivered) { delivered.isFinishing }
            // Closing the rating dialog without rating keeps the stub's rating at 0.
            assertEquals(0, again.rating)
        }
    }

    /**
     * A two-leg order sent through the app's own request call is paid by card from the list, and
     * both legs end up paid.
     */
    @Test
    fun aTwoDropOrderPaidByCardFromTheListIsPaidOnBothLegsAndKeepsItsRows() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.users[0].email = "sara@example.com"
            // The order wizard's order of two drops, as it sends it.
            WagonServicesHelper().wagonServices.requestMultiShipment(multiShipmentRequest().apply {
                // Fares 4.0 and 2.25; `master_flag` is 1 for the first leg and 0 for the second,
                // and only the first is payable.
                shipment_details = listOf(4.0, 2.25).mapIndexed { i, fare ->
                    ShipmentRequest(customerId = user, modelId = 1, total = fare, shipmentPackageName = "Lamp", master_flag = 1 - i, payable_flag = i == 0)
                }
            }).execute()
            // The stub holds the two legs in the order they were sent.
            val (first, second) = backend.shipments
            val screen = ongoing()
            // The second row names the first leg as its order.
            assertEquals("Part of order ${first.id}", screen.findViewById<RecyclerView>(R.id.tripsRV).rows()[1].findViewById<TextView>(R.id.textViewIsMaster).text.toString())

            val pay = screen.payDialog(0)
            // The first row's dialog charges both legs: 4.0 + 2.25 = 6.25.
            assertEquals("${app.getString(R.string.kuwait_dinar)} 6.25", pay.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            // A "CAPTURED" result from the stub makes the card payment succeed.
            backend.knetResult = "CAPTURED"
            pay.findViewById<RadioButton>(R.id.knetRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            screen.payByCard()
            assertTrue(ShadowToast.showedToast(app.getString(R.string.payment_successful)))
            // The paid leg leaves the list at once; the second leg's row stays.
            fun labels() = screen.findViewById<RecyclerView>(R.id.tripsRV).rows().map { it.findViewById<TextView>(R.id.textViewIsMaster).text.toString() }
            // Straight after payment, only the second leg's row is left in the list.
            assertEquals(listOf("Part of order ${first.id}"), labels())
            // Then the server's records of both legs say paid, and the list shows them so.
            Host.runUntil(screen) { labels().size == 2 }
            val rows = screen.findViewById<RecyclerView>(R.id.tripsRV).rows()
            // The first row now shows as paid and offers no pay button.
            assertTrue(rows[0].findViewById<View>(R.id.paidTV).isShown && !rows[0].findViewById<View>(R.id.pay_now).isShown)
            // The server wrote paid status 2 into the second leg's record as well.
            assertEquals(2L, recorded(user, second.id, "payment_status"))
        }
    }
}

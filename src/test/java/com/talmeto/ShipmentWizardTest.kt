/*
 * Drives the new-shipment wizard end to end under Robolectric, against a backend started for each
 * test and the Firebase database, and checks what reaches the server. Each test builds a route on
 * Home with route, opens the wizard with wizard, fills page 1 with describe or invoice and page 2
 * with people, then confirms and waits with Host.runUntil until the backend holds the shipments.
 * The wizard helpers are extensions on ItemDetailsPagedActivity that look up the page fragment by
 * type, so they only work once that page is attached. Results of the activities the app opens
 * (contacts, schedule, saved packages, card page) are fed back with answer, in the order the app
 * opens them.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backendstub.BackendStub
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import com.talmeto.home.HomeActivity
import com.talmeto.home.ItemFavouritesActivity
import com.talmeto.home.ValueImagesAdapter
import com.talmeto.home.ScheduledShipmentPaymentDialogFragment
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.wallet.WalletActivity
import com.talmeto.shipment.fragments.ItemDetailFinishFragment
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.shipment.fragments.ItemsInformationFragment
import com.talmeto.shipment.fragments.ItemsPaymentSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The new-shipment wizard, from Home's book-now or schedule, to the order on the server. */
@RunWith(RobolectricTestRunner::class)
class ShipmentWizardTest {
    /**
     * A getter rather than a stored value, so each read asks Robolectric for the application of
     * the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val a = LatLng(29.3759, 47.9774)
    /**
     * First drop in every test; c is only the second drop of the two-drop test.
     */
    private val b = LatLng(29.3375, 48.0260)
    private val c = LatLng(29.2775, 47.9586)

    /**
     * Runs before every test, so the location setup is in place before Home is opened.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation(a.latitude, a.longitude)

    /** A signed-in user (by default a new one) on Home with pickup A, the given drops and the wagon card shown. */
    private fun route(backend: BackendStub, vararg drops: LatLng): HomeActivity {
        // Logs in only when nobody is signed in, so a user logged in beforehand (Sara, the
        // business user) stays the user, and a second route call in the same test reuses the
        // session.
        if (!UserPreferences().isUserLoggedIn) Host.logIn(backend)
        // Only multi-drop routes add "1" to backend.multiShipmentFor; single-drop routes leave it
        // untouched.
        if (drops.size > 1) backend.multiShipmentFor.add("1")
        // Puts a wagon position in Firebase a few thousandths of a degree from A, so Home has a
        // wagon to list; route waits for that list below.
        FirebaseDatabase.getInstance().getReference("available_wagon/available/1/7").setValue(mapOf("lat" to 29.38, "long" to 47.98))
        val home = Host.home()
        // The pickup is set before any drop field is touched.
        home.pick(R.id.fromLocationET, a, "Kuwait City")
        drops.forEachIndexed { i, drop ->
            if (i > 0) home.tap(listOf(R.id.btnAddDropPoint2, R.id.btnAddDropPoint3)[i - 1])
            // Each drop is named "Drop 1", "Drop 2" and so on; tests later expect these names as
            // drop_address on the server.
            home.pick(listOf(R.id.toLocationET1, R.id.toLocationET2, R.id.toLocationET3)[i], drop, "Drop ${i + 1}")
        }
        // confirmSelection is tapped only on multi-drop routes.
        if (drops.size > 1) home.tap(R.id.confirmSelection)
        // Returns once wagonRV has an adapter, that is once the wagon card has been filled; settle
        // then lets the pending work run before the caller taps anything.
        Host.runUntil(home) { home.findViewById<RecyclerView>(R.id.wagonRV).adapter != null }
        home.settle()
        return home
    }

    /**
     * Takes the first attached fragment of type T; throws NoSuchElementException if none is
     * attached and IllegalStateException if it has no view yet.
     */
    private inline fun <reified T : Fragment> ItemDetailsPagedActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().first().requireView()

    /** The wizard as Home opens it, run until page 1 has its fare. */
    private fun wizard(home: HomeActivity): ItemDetailsPagedActivity {
        // The activity that satisfies the condition is returned and cast, so this fails if Home
        // opened anything else first.
        val wizard = Host.runUntil(home) { it is ItemDetailsPagedActivity } as ItemDetailsPagedActivity
        // Waits for both the fare and page 1, since describe and page<ItemsInformationFragment>
        // need both.
        Host.runUntil(wizard) { wizard.getFareData() != null && wizard.supportFragmentManager.fragments.any { it is ItemsInformationFragment } }
        return wizard
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Page 1 filled and confirmed. */
    private fun ItemDetailsPagedActivity.describe(name: String, value: String) {
        // Only for valid input: if page 1 rejects it, the pager never reaches index 1 and runUntil
        // keeps waiting.
        val items = page<ItemsInformationFragment>()
        items.type(R.id.itemNameET, name)
        items.type(R.id.valueItemET, value)
        items.type(R.id.instructionsET, "Handle with care")
        items.findViewById<View>(R.id.confirmCL).performClick()
        // Pager index 1 is page 2, receivers and payment; index 2 is the finish page.
        Host.runUntil(this) { findViewById<ViewPager>(R.id.rootViewPager).currentItem == 1 }
    }

    private fun ItemDetailsPagedActivity.people(vararg receivers: Pair<String, String>) {
        val people = page<ItemsPaymentSummaryFragment>()
        // zip stops at the shorter list, so one receiver fills only the first name and number
        // pair, and a third receiver would be dropped.
        listOf(R.id.receiverNameET to R.id.receiverNumberET, R.id.receiverNameET2 to R.id.receiverNumberET2)
            .zip(receivers).forEach { (ids, who) -> people.type(ids.first, who.first); people.type(ids.second, who.second) }
    }

    @Test
    fun oneDropBookedNowGoesToTheServerAndFirebaseAndOffersTracking() {
        // use closes the backend when the block ends, whether the test passes or throws.
        Host.startBackend().use { backend ->
            val home = route(backend, b)
            // Booking now from the wagon card opens the wizard with no schedule.
            home.tap(R.id.confirmWagonCL)
            val wizard = wizard(home)
            val items = wizard.page<ItemsInformationFragment>()
            // Page 1 is expected to offer three item sizes.
            assertEquals(3, items.findViewById<RecyclerView>(R.id.itemSizeRV).adapter!!.itemCount)
            // The value is left empty on purpose, so confirm is refused with enter_package_value;
            // tapOk closes that alert before describe fills the page properly.
            items.type(R.id.itemNameET, "Lamp")
            items.findViewById<View>(R.id.confirmCL).performClick()
            assertEquals(app.getString(R.string.enter_package_value), wizard.alert())
            tapOk()
            wizard.describe("Lamp", "15")

            val people = wizard.page<ItemsPaymentSummaryFragment>()
            // The sender is expected to be filled in already from the signed-in user, as Sara.
            assertEquals("Sara", people.findViewById<TextView>(R.id.senderNameET).text.toString())
            // The contacts app hands back the contact picked.
            val contact = Uri.parse("content://com.android.contacts/data/7")
            // Robolectric's content resolver answers a query on this URI with one row holding a
            // number and a name.
            shadowOf(app.contentResolver).setCursor(contact, RoboCursor().apply {
                setColumnNames(listOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                setResults(arrayOf(arrayOf<Any>("+965 5550 1234", "Ali")))
            })
            people.findViewById<View>(R.id.receiverNumberPickerIV).performClick()
            answer(wizard, Activity.RESULT_OK, Intent().setData(contact))
            // The picked "+965 5550 1234" is expected to arrive as "55501234": the country prefix
            // and the spaces are dropped, leaving eight digits.
            assertEquals("Ali" to "55501234", people.findViewById<TextView>(R.id.receiverNameET).text.toString() to
                people.findViewById<TextView>(R.id.receiverNumberET).text.toString())
            people.findViewById<View>(R.id.confirmCL).performClick()
            // Confirm first asks whether to save the package; No sends the order without saving
            // it.
            assertEquals(app.getString(R.string.save_package_dialog_content), wizard.alert())
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            // Both conditions are needed: the order reaching the backend and the pager moving to
            // the finish page.
            Host.runUntil(wizard) { backend.shipments.isNotEmpty() && wizard.findViewById<ViewPager>(R.id.rootViewPager).currentItem == 2 }

            val order = backend.shipments.single()
            // Each request field is read as a string, so the total is compared as "2.5".
            assertEquals(listOf("Lamp", "Kuwait City", "Drop 1", "Ali", "55501234", "2.5"), listOf("shipment_package_name", "pickup_address",
                "drop_address", "receiver_name", "receiver_phone", "total").map { order.request.get(it).asString })
            // The order is also written to Firebase under the customer and order id, with status
            // 1.
            val record = FirebaseDatabase.getInstance().read("shipments/customer/${order.customer}/${order.id}")
            assertEquals(1L, record.child("status").value)

            wizard.page<ItemDetailFinishFragment>().findViewById<View>(R.id.ic_shipment_summary_shipment_tracking_button).performClick()
            // opened gives the next intent the wizard started; of checks that it targets the
            // tracking screen.
            val track = opened()
            track.of(ShipmentDetailTrackingActivity::class.java)
            // The id is passed as a Long and travels with the order's otp.
            assertEquals(order.id.toLong() to order.otp, track!!.getSerializableExtra("shipment_id") to track.getSerializableExtra("shipment_otp"))
            // The wizard hands RESULT_OK back to Home once tracking is opened.
            assertEquals(Activity.RESULT_OK, shadowOf(wizard).resultCode)
        }
    }

    @Test
    fun twoDropsScheduledArePaidFromTheWalletAfterSavingThePackage() {
        Host.startBackend().use { backend ->
            val home = route(backend, b, c)
            // The wallet is set after route, since route is what creates the user.
            backend.users[0].wallet = 20.0
            home.tap(R.id.scheduleIV)
            // Home gets the schedule screen's result as two extras, date and time, the way the
            // app's schedule picker returns them.
            answer(home, Activity.RESULT_OK, Intent().putExtra("shipment_schedule_date", "2026-12-20").putExtra("shipment_schedule_time", "10:00:00"))
            val wizard = wizard(home)
            // Two one-byte files, holding 0 and 1, are added through the gallery picker before
            // page 1 is confirmed.
            repeat(2) { wizard.addPhoto(File(app.cacheDir, "chair$it.jpg").apply { writeBytes(byteArrayOf(it.toByte())) }) }
            wizard.describe("Chairs", "40")
            val people = wizard.page<ItemsPaymentSummaryFragment>()
            // The second number "5550567" has seven digits, one short of eight, so confirm is
            // refused with please_fill_in_reciever_number.
            wizard.people("Ali" to "55501234", "Mona" to "5550567")
            people.findViewById<View>(R.id.confirmCL).performClick()
            assertEquals(app.getString(R.string.please_fill_in_reciever_number), wizard.alert())
            tapOk()
            // With "55505678" both numbers have eight digits and the page is accepted.
            wizard.people("Ali" to "55501234", "Mona" to "55505678")
            people.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            people.findViewById<View>(R.id.confirmCL).performClick()
            // This time the alert is answered with OK, and the test then expects the package saved
            // as Chairs.
            wizard.alert()
            tapOk()
            // One shipment per leg: two drops give two orders.
            Host.runUntil(wizard) { backend.shipments.size == 2 }
            assertEquals(listOf("Chairs"), backend.packages.map { it.name })
            // Legs A-B (6.4 km) and B-C (9.3 km) each cost 2.5 KD for the small car.
            assertEquals(listOf(2.5, 2.5), backend.shipments.map { it.fare })
            assertEquals(listOf("Drop 1", "Drop 2"), backend.shipments.map { it.request.get("drop_address").asString })

            // Scheduled orders are created first and paid afterwards, in this dialog.
            val pay = wizard.shown<ScheduledShipmentPaymentDialogFragment>()
            // The dialog totals both legs: 2.5 + 2.5 shows as 5.00, with two decimals.
            assertEquals("${app.getString(R.string.kuwait_dinar)} 5.00", pay.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            // The dialog has the wallet balance once the server answers.
            wizard.settle()
            pay.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(wizard) { ShadowToast.showedToast(app.getString(R.string.payment_successful)) }
            // The wallet pays the whole total: 20.0 - 5.0 = 15.0.
            assertEquals(15.0, backend.users[0].wallet, 1e-9)
            // Both legs are expected with paymentStatus 2 and still carry the scheduled date from
            // the schedule extras.
            assertTrue(backend.shipments.all { it.paymentStatus == 2 && it.scheduledDate == "2026-12-20" })
            // The first leg carries both photo URLs; they are kept to compare with the imported
            // order below.
            val photos = backend.shipments[0].request.getAsJsonArray("images").map { it.asString }
            assertEquals(2, photos.size)

            // Back on Home, a new order imports the package and adds no photo: the package's photos go with it.
            answer(home, Activity.RESULT_OK, null)
            // The session is still open, so route does not log in again.
            val again = route(backend, b, c)
            again.tap(R.id.confirmWagonCL)
            val next = wizard(again)
            val saved = next.savedPackages()
            // The saved list is expected to hold only Chairs; tapping it picks it and closes the
            // list with a result for the wizard.
            saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows().single().performClick()
            answer(next, Activity.RESULT_OK, shadowOf(saved).resultIntent)
            Host.runUntil(next) { next.page<ItemsInformationFragment>().findViewById<TextView>(R.id.itemNameET).text.toString() == "Chairs" }
            next.page<ItemsInformationFragment>().findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(next) { next.findViewById<ViewPager>(R.id.rootViewPager).currentItem == 1 }
            next.people("Ali" to "55501234", "Mona" to "55505678")
            // An imported package is not offered for saving again.
            next.page<ItemsPaymentSummaryFragment>().findViewById<View>(R.id.confirmCL).performClick()
            // Two new legs added to the two earlier ones make four shipments.
            Host.runUntil(next) { backend.shipments.size == 4 }
            // The last order reuses the saved package's photo URLs, although no photo was picked
            // this time.
            assertEquals(photos, backend.shipments.last().request.getAsJsonArray("images").map { it.asString })
        }
    }

    /** Opens the saved packages from page 1, run until they are listed. */
    private fun ItemDetailsPagedActivity.savedPackages(): Activity {
        // Opens ItemFavouritesActivity and waits for its list adapter; the caller gets that
        // activity, settled.
        page<ItemsInformationFragment>().findViewById<View>(R.id.importFromFavoritesTV).performClick()
        return Host.runUntil(this) { it is ItemFavouritesActivity && it.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter != null }
            .also { it.settle() }
    }

    /**
     * The photo goes through cameraIV on page 1, so page 1 must be attached.
     */
    private fun ItemDetailsPagedActivity.addPhoto(file: File) =
        pickFromGallery(page<ItemsInformationFragment>().findViewById(R.id.cameraIV), file)

    @Test
    fun aSavedPackageIsImportedAndPhotosGoToS3WithTheOrder() {
        Host.startBackend().use { backend ->
            val home = route(backend, b)
            listOf("Old lamp", "Books").forEach { name ->
                backend.packages.add(BackendStub.Package().apply {
                    // Ids come from the list size, so Old lamp gets 1 and Books gets 2; both
                    // belong to user 1 under model 1.
                    id = backend.packages.size + 1; user = 1; model = 1; this.name = name; value = "12"; typeId = "2"; instructions = "Top floor"
                })
            }
            // Sofa is under model 2 and is expected to be left out of the list.
            backend.packages.add(BackendStub.Package().apply { id = 3; user = 1; model = 2; name = "Sofa" })
            home.tap(R.id.confirmWagonCL)
            val wizard = wizard(home)
            val saved = wizard.savedPackages()
            var rows = saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows()
            assertEquals(listOf("Old lamp", "Books"), rows.map { it.findViewById<TextView>(R.id.item_package_name_tv).text.toString() })
            // typeId "2" is shown as "Small box".
            assertEquals("Small box", rows[1].findViewById<TextView>(R.id.item_package_type_value_tv).text.toString())
            // Removing asks first; OK confirms, and the list shrinks to one row once the server
            // has answered.
            rows[0].findViewById<View>(R.id.favorite_remove_iv).performClick()
            tapOk()
            Host.runUntil(saved) { it.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter!!.itemCount == 1 }
            // Only Old lamp goes from the backend; Sofa, never listed, stays.
            assertEquals(listOf("Books", "Sofa"), backend.packages.map { it.name })
            rows = saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows()
            rows[0].performClick()
            // Picking a row closes the list straight away with its result.
            assertTrue(saved.isFinishing)
            answer(wizard, Activity.RESULT_OK, shadowOf(saved).resultIntent)
            Host.runUntil(wizard) { wizard.page<ItemsInformationFragment>().findViewById<TextView>(R.id.itemNameET).text.toString() == "Books" }
            // The value "12" comes back as a number and shows as "12.0".
            assertEquals("12.0", wizard.page<ItemsInformationFragment>().findViewById<TextView>(R.id.valueItemET).text.toString())

            val photo = File(app.cacheDir, "lamp.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            wizard.addPhoto(photo)
            // The wizard works from its own copy of the photo, whose path the image adapter holds;
            // that copy, not the file added, is what gets uploaded.
            val picked = File(wizard.page<ItemsInformationFragment>().let { (it.findViewById<RecyclerView>(R.id.imageRV).adapter as ValueImagesAdapter).currentImageList.single() })
            // The picked copy is gone before confirm: the upload fails and the wizard stays on page 1.
            picked.delete()
            wizard.page<ItemsInformationFragment>().findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(wizard) { ShadowToast.showedToast(app.getString(R.string.failed)) }
            wizard.settle()
            // Index 0: the failed upload keeps the wizard on page 1.
            assertEquals(0, wizard.findViewById<ViewPager>(R.id.rootViewPager).currentItem)

            // New bytes in the same file show that the upload reads the copy at confirm time, not
            // when it was picked.
            picked.writeBytes(byteArrayOf(4, 5, 6))
            wizard.page<ItemsInformationFragment>().findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(wizard) { wizard.findViewById<ViewPager>(R.id.rootViewPager).currentItem == 1 }
            // Exactly one stored file is under /packageimages/, and it holds the bytes 4, 5, 6.
            assertEquals(listOf(4, 5, 6), backend.files.entries.single { it.key.contains("/packageimages/") }.value.map { it.toInt() })
            wizard.people("Ali" to "55501234")
            wizard.page<ItemsPaymentSummaryFragment>().findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(wizard) { backend.shipments.isNotEmpty() }
            val order = backend.shipments.single().request
            assertEquals(listOf("Books", "Kuwait City", "Drop 1"), listOf("shipment_package_name", "pickup_address", "drop_address").map { order.get(it).asString })
            // The order's only image is the uploaded package photo.
            assertTrue(order.getAsJsonArray("images").single().asString.contains("/packageimages/"))
        }
    }

    @Test
    fun aScheduledOrderOpensTheCardPageAndIsCancelledWithAReason() {
        Host.startBackend().use { backend ->
            Host.logIn(backend, backend.newUser("55512345").apply { registered = true; name = "Sara"; email = "sara@example.com" })
            val home = route(backend, b)
            home.tap(R.id.scheduleIV)
            answer(home, Activity.RESULT_OK, Intent().putExtra("shipment_schedule_date", "2026-12-21").putExtra("shipment_schedule_time", "15:00:00"))
            val wizard = wizard(home)
            wizard.describe("Lamp", "15")
            wizard.people("Ali" to "55501234")
            wizard.page<ItemsPaymentSummaryFragment>().findViewById<View>(R.id.confirmCL).performClick()
            // Declining the save creates the order and shows the payment dialog.
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            val pay = wizard.shown<ScheduledShipmentPaymentDialogFragment>()
            val order = backend.shipments.single()
            // Confirming without picking the wallet opens the card page.
            pay.findViewById<View>(R.id.confirmCL).performClick()
            val card = opened()
            card.of(PaymentGatewayActivity::class.java)
            // The gateway gets the order id as a Long and its total, 2.5.
            assertEquals(order.id.toLong() to 2.5, card!!.getLongExtra("payment_shipment", 0) to card.getDoubleExtra("payment_shipment_total", 0.0))
            // Host.launch starts the gateway activity from that intent.
            val gateway = Host.launch(card)
            // The web view follows the card page to KNET's result page, which says unpaid.
            assertTrue(gateway.cardPageAnswers().contains("Result=NOT+CAPTURED"))
            assertTrue(gateway.isFinishing)
            // The gateway's own result code and intent are handed to the wizard as its result.
            answer(wizard, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
            Host.runUntil(wizard) { ShadowToast.showedToast(app.getString(R.string.payment_failed)) }
            // A failed card payment leaves paymentStatus at 0.
            assertEquals(0, order.paymentStatus)

            // Cancel asks for a reason in a dialog input; OK sends it.
            pay.findViewById<View>(R.id.confirmCancelShipment).performClick()
            dialog()!!.findViewById<EditText>(R.id.dialogInput).setText("Changed my mind")
            tapOk()
            Host.runUntil(wizard) { wizard.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(wizard).resultCode)
            // The order takes status 7 and keeps the reason as typed.
            assertEquals(7 to "Changed my mind", order.status to order.cancelReason)
        }
    }

    /** A business user's wizard for a drop at B. */
    private fun shopWizard(backend: BackendStub): ItemDetailsPagedActivity {
        // A type 2 user with a company; logged in before route, so route keeps this user.
        Host.logIn(backend, backend.newUser("55599999").apply { type = 2; registered = true; name = "Omar"; company = "Shop"; nextDayMinOrders = 1 })
        val home = route(backend, b)
        home.tap(R.id.confirmWagonCL)
        return wizard(home)
    }

    /** Page 1 as cash, confirmed, run until the invoice dialog shows; its view. */
    private fun ItemDetailsPagedActivity.invoice(): View {
        val items = page<ItemsInformationFragment>()
        // Marks the order as cash; with that set, confirm opens the invoice dialog, tagged
        // InvoiceFragment_tag, before moving to page 2.
        items.findViewById<View>(R.id.isCashContainer).performClick()
        items.type(R.id.itemNameET, "Shoes")
        items.type(R.id.valueItemET, "30")
        items.findViewById<View>(R.id.confirmCL).performClick()
        Host.runUntil(this) { supportFragmentManager.findFragmentByTag("InvoiceFragment_tag")?.view != null }
        // The dialog's view, once it exists, is what callers fill in.
        return supportFragmentManager.findFragmentByTag("InvoiceFragment_tag")!!.requireView()
    }

    @Test
    fun aBusinessOrderCarriesItsInvoiceAndNextDayReplacesTheFareUntilTappedAgain() {
        Host.startBackend().use { backend ->
            val wizard = shopWizard(backend)
            val items = wizard.page<ItemsInformationFragment>()
            // The next-day option only appears after it has loaded, so it is waited for before it
            // is tapped.
            Host.runUntil(wizard) { items.findViewById<View>(R.id.isNextDayContainer).isShown }
            items.findViewById<View>(R.id.isNextDayContainer).performClick()
            // A first tap swaps the fare for "1.5"; a second tap brings back "2.500", so the
            // option toggles.
            assertEquals("1.5", wizard.getFareData()!!.fare)
            items.findViewById<View>(R.id.isNextDayContainer).performClick()
            assertEquals("2.500", wizard.getFareData()!!.fare)

            val invoice = wizard.invoice()
            // The invoice amount is expected to carry the value typed on page 1, "30".
            assertEquals("30", invoice.findViewById<TextView>(R.id.invoiceAmountTXT).text.toString())
            invoice.type(R.id.invoiceNumberTXT, "INV-7")
            invoice.findViewById<View>(R.id.invoiceDateTXT).performClick()
            wizard.settle(200)
            val picker = (wizard.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment).dialog as DatePickerDialog
            // DatePickerDialog months start at 0, so month 11 comes out as 12 in invoice_date.
            picker.updateDate(2026, 11, 24)
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
            Host.runUntil(wizard) { invoice.findViewById<TextView>(R.id.invoiceDateTXT).text.isNotEmpty() }
            invoice.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(wizard) { wizard.findViewById<ViewPager>(R.id.rootViewPager).currentItem == 1 }
            wizard.people("Ali" to "55501234")
            wizard.page<ItemsPaymentSummaryFragment>().findViewById<View>(R.id.confirmCL).performClick()
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            Host.runUntil(wizard) { backend.shipments.isNotEmpty() }
            // The price is the normal fare, 2.5, since next day was tapped off again.
            assertEquals(listOf("1", "INV-7", "30", "2026-12-24", "2.5"), listOf("is_cash_shipment", "invoice_no", "invoice_amount", "invoice_date", "price")
                .map { backend.shipments.single().request.get(it).asString })
        }
    }

    /** The wizard rotated: Android re-creates it and its pages from their saved state. */
    private fun ItemDetailsPagedActivity.rotated(): ItemDetailsPagedActivity {
        // Host.recreate gives a new activity; views and fragments of the old one must not be used
        // afterwards, so callers keep the returned one.
        val again = Host.recreate(this) as ItemDetailsPagedActivity
        Host.runUntil(again) { again.findViewById<ViewPager>(R.id.rootViewPager).adapter != null }
        return again
    }

    @Test
    fun theWizardGoesOnWithTheOrderWhenRotated() {
        Host.startBackend().use { backend ->
            val home = route(backend, b)
            home.tap(R.id.confirmWagonCL)
            // Rotated before the fare and the wallet balance have come (the stand-in answers nothing while the test holds it).
            var wizard = synchronized(backend) {
                // The activity is recreated while the backend's lock is held; once the block ends
                // the server can answer, and the new instance must then load the fare itself.
                Host.recreate(Host.runUntil(home) { it is ItemDetailsPagedActivity && it.findViewById<ViewPager>(R.id.rootViewPager).adapter != null })
            } as ItemDetailsPagedActivity
            Host.runUntil(wizard) { wizard.getFareData() != null && wizard.findViewById<ViewPager>(R.id.rootViewPager).adapter != null }
            wizard.describe("Lamp", "15")
            // From here on only the new instance is used; page<ItemsPaymentSummaryFragment> finds
            // its restored page 2.
            wizard = wizard.rotated()
            wizard.people("Ali" to "55501234")
            wizard.page<ItemsPaymentSummaryFragment>().findViewById<View>(R.id.confirmCL).performClick()
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            Host.runUntil(wizard) { backend.shipments.isNotEmpty() && wizard.findViewById<ViewPager>(R.id.rootViewPager).currentItem == 2 }
            val order = backend.shipments.single()
            assertEquals(listOf("Lamp", "Drop 1", "Ali", "2.5"), listOf("shipment_package_name", "drop_address", "receiver_name", "total")
                .map { order.request.get(it).asString })
            // Rotated on the finish page, the tracking button is still expected to open the same
            // order.
            wizard.rotated().page<ItemDetailFinishFragment>().findViewById<View>(R.id.ic_shipment_summary_shipment_tracking_button).performClick()
            assertEquals(order.id.toLong(), opened()!!.getSerializableExtra("shipment_id"))
        }
    }

    @Test
    fun rotatingWithTheInvoiceDateOpenClosesItsDialogsAndConfirmAsksForTheInvoiceAgain() {
        Host.startBackend().use { backend ->
            val wizard = shopWizard(backend)
            wizard.invoice().findViewById<View>(R.id.invoiceDateTXT).performClick()
            wizard.settle(200)
            val again = Host.recreate(wizard) as ItemDetailsPagedActivity
            again.settle(200)
            // After the rotation neither the date picker nor the invoice dialog is expected back.
            assertEquals(listOf(null, null), listOf("datePicker", "InvoiceFragment_tag").map { again.supportFragmentManager.findFragmentByTag(it) })
            // Confirming page 1 again on the new instance is expected to ask for the invoice
            // again, with the amount 30.
            assertEquals("30", again.invoice().findViewById<TextView>(R.id.invoiceAmountTXT).text.toString())
        }
    }

    @Test
    fun aShortWalletAsksToRechargeAndOpensTheWallet() {
        Host.startBackend().use { backend ->
            val home = route(backend, b)
            // A balance of 1.0 is below the 2.5 fare, so the wallet cannot pay.
            backend.users[0].wallet = 1.0
            home.tap(R.id.confirmWagonCL)
            val wizard = wizard(home)
            wizard.describe("Lamp", "15")
            wizard.people("Ali" to "55501234")
            val people = wizard.page<ItemsPaymentSummaryFragment>()
            people.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            people.findViewById<View>(R.id.confirmCL).performClick()
            dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
            // Declining the save is followed by insufficient_balance_body; OK on it opens the
            // wallet screen.
            assertEquals(app.getString(R.string.insufficient_balance_body), wizard.alert())
            tapOk()
            opened().of(WalletActivity::class.java)
            // No shipment is created while the balance is short.
            assertTrue(backend.shipments.isEmpty())
        }
    }
}

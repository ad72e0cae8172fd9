/*
 * Drives the Home screen end to end under Robolectric, checking the map, the nearby-wagon scan,
 * the drawer, route and fare selection, multi-drop shipments, booking, offers and back navigation.
 * Each test opens the backend in a use block so it closes when the test ends, usually stores a
 * session with Host.logIn, and seeds wagons and shipments into Firebase or the backend. It then
 * launches Home through Host.home and acts through the shared helpers (pick, tap, route, confirm,
 * settle, runUntil). Assertions read views, map markers and polylines, HomeActivity's statics,
 * UserPreferences, push tags and the intents Home asks Android to start.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import com.onesignal.OneSignal
import com.talmeto.addresses.SavedAddressActivity
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.home.AboutActivity
import com.talmeto.home.FareDetailsActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.InviteFriendsActivity
import com.talmeto.home.MyBookingsActivity
import com.talmeto.home.OnGoingTripsActivity
import com.talmeto.home.ProfileActivity
import com.talmeto.home.SettingsActivity
import com.talmeto.home.VehicleDetailActivity
import com.talmeto.offers.MyOffersActivity
import com.talmeto.offers.OfferBannerDialogFragment
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.services.NearbyWagonsService
import com.talmeto.shipment.ItemDetailsPagedActivity
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.BundleValues
import com.talmeto.wallet.WalletActivity
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Home screen's jobs, from HomeActivity as a signed-in user (or a guest) reaches it. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * A getter, not a stored value, so each read returns the application Robolectric has set up
     * for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // Places in Kuwait: leg A-B is 6.4 km, A-C 11.1 km, C-D 8.8 km.
    private val a = LatLng(29.3759, 47.9774)
    private val b = LatLng(29.3375, 48.0260)
    private val c = LatLng(29.2775, 47.9586)
    private val d = LatLng(29.3375, 47.9000)
    /**
     * Fahaheel and Jahra serve only as the third and fourth extra drops; Doha is the one place the
     * backend refuses as outside the service area.
     */
    private val fahaheel = LatLng(29.0825, 48.1303)
    private val jahra = LatLng(29.3375, 47.6581)
    private val doha = LatLng(25.2854, 51.5310)

    /**
     * Grants location and puts the GPS fix at A before every test, so Home's camera, mLastLocation
     * and the nearby scan all start from point A.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation(a.latitude, a.longitude)

    /** A wagon free for work, where the driver's app reports it. */
    private fun vehicle(model: Int, id: Int, at: LatLng) = FirebaseDatabase.getInstance()
        .getReference("available_wagon/available/$model/$id").setValue(mapOf("lat" to at.latitude, "long" to at.longitude))

    /** The user taps a place box; the picker Home opens hands back the place chosen, as its own test shows it does. */
    private fun View.label() = Host.views(this).filterIsInstance<TextView>().first().text.toString()

    /**
     * The wagon card's list; its adapter stays null until a pickup and a drop are both set and the
     * fares have been loaded.
     */
    private fun HomeActivity.wagons() = findViewById<RecyclerView>(R.id.wagonRV)

    /** Pickup A and drop B, run until the card lists the wagons with their fares. */
    private fun HomeActivity.route(): List<View> {
        // Each pick answers Home's picker request directly with the place, so no picker screen
        // runs.
        pick(R.id.fromLocationET, a, "Kuwait City")
        pick(R.id.toLocationET1, b, "Salmiya")
        // Waits for the adapter, then settles so that fare answers already due are bound before
        // the rows are read.
        Host.runUntil(this) { wagons().adapter != null }
        settle()
        return wagons().rows()
    }

    /**
     * Builds the fare text the rows show, the currency string, a space, then the amount;
     * price("2.50") gives the currency followed by " 2.50".
     */
    private fun price(kd: String) = "${app.getString(R.string.kuwait_dinar)} $kd"

    @Test
    fun mapGoesToTheDeviceFixAndShowsTheWagonsNearIt() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // Wagon 7 (model 1) sits next to A; wagon 8 (model 2) is far off, and the marker check
            // below expects it not to be drawn.
            vehicle(1, 7, LatLng(29.38, 47.98))
            vehicle(2, 8, LatLng(29.9, 47.0))
            val home = Host.home()
            // Home publishes the device fix through a static; 1e-9 allows only rounding error.
            assertEquals(a.latitude, HomeActivity.mLastLocation!!.latitude, 1e-9)
            // The camera went to the fix, then framed it with the nearest wagon.
            Host.runUntil(home) { home.map!!.cameraPosition.target == LatLng((a.latitude + 29.38) / 2, (a.longitude + 47.98) / 2) }
            // Only the near wagon gets a marker, so the far model-2 wagon is filtered out by
            // distance.
            assertEquals(listOf(LatLng(29.38, 47.98)), home.map!!.markers.map { it.position })
            // With a wagon near, the main button reads confirm_wagon and the separate schedule
            // icon is shown.
            assertEquals(app.getString(R.string.confirm_wagon), home.findViewById<View>(R.id.confirmWagonCL).label())
            assertTrue(home.findViewById<View>(R.id.scheduleIV).isShown)
        }
    }

    @Test
    fun withNoWagonNearOrSchedulingForcedOnlyScheduleIsOffered() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // With no wagon at all, the map has no markers, the main button turns into schedule
            // and the schedule icon is hidden.
            val none = Host.home()
            assertTrue(none.map!!.markers.isEmpty())
            assertEquals(app.getString(R.string.schedule), none.findViewById<View>(R.id.confirmWagonCL).label())
            assertFalse(none.findViewById<View>(R.id.scheduleIV).isShown)
            // Finished first so that the second Home launched below is the only one running.
            none.finish()

            vehicle(1, 7, LatLng(29.38, 47.98))
            // The backend setting forces scheduling: a wagon is on the map, yet the button still
            // says schedule and opens the date-time screen instead of booking.
            backend.settings["IS_FORCE_SCHEDULED"] = true
            val forced = Host.home()
            assertEquals(1, forced.map!!.markers.size)
            assertEquals(app.getString(R.string.schedule), forced.findViewById<View>(R.id.confirmWagonCL).label())
            forced.tap(R.id.confirmWagonCL)
            opened().of(DateTimeSelectionActivity::class.java)
        }
    }

    @Test
    fun twoScansInARowEachAnswerTheirOwnReceiverWithTheirOwnType() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = Host.home()
            val answers = mutableListOf<String>()
            // Each scan intent carries its type and its own receiver; the receiver logs the type
            // it was started with next to the type the service returned.
            fun scan(type: String) = Intent(app, NearbyWagonsService::class.java).putExtra("nearby_wagons_scan_type", type)
                .putExtra("nearby_wagons_receiver", object : ResultReceiver(null) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        answers += "$type: ${resultData!!.getString("nearby_wagons_scan_type")}"
                    }
                })
            // Android hands the running service the second scan before the first one's location arrives.
            val service = Robolectric.buildIntentService(NearbyWagonsService::class.java).create()
            // Start ids 1 and 2 mark these as two separate commands to one running service.
            service.get().onStartCommand(scan("All"), 0, 1)
            service.get().onStartCommand(scan("Specific"), 0, 2)
            // Idles Home's looper until both receivers have answered.
            Host.runUntil(home) { answers.size == 2 }
            service.destroy()
            // Sorted because the order of the two answers is not fixed; each type must come back
            // to its own receiver.
            assertEquals(listOf("All: All", "Specific: Specific"), answers.sorted())
        }
    }

    @Test
    fun welcomeAndBadgesComeFromTheProfileFirebaseAndTheScheduledList() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            // The profile name comes from the backend; the welcome line shows the first name and
            // the drawer shows the full name.
            backend.byId("$customer").name = "Sara Ahmad"
            // Four Firebase shipments with statuses 1, 3, 10 and 7; three of them count as ongoing
            // for the badge, and the first is marked with payment status 2.
            Host.shipment(customer, 1, 1, paymentStatus = 2)
            Host.shipment(customer, 2, 3)
            Host.shipment(customer, 3, 10)
            Host.shipment(customer, 4, 7)
            // Two backend shipments with status 9 and a scheduled date and time; they make up the
            // scheduled badge's count of 2.
            repeat(2) { i ->
                backend.shipments.add(BackendStub.Shipment().apply { id = 10 + i; this.customer = customer; status = 9; scheduledDate = "2026-12-2$i"; scheduledTime = "10:00:00" })
            }
            val home = Host.home()
            assertTrue(home.findViewById<TextView>(R.id.chooseOptionTV).text.contains("Sara"))
            assertEquals("Sara Ahmad", home.findViewById<TextView>(R.id.userNameTVDrawer).text.toString())
            assertEquals("3", home.findViewById<TextView>(R.id.onGoingTripsCountTV).text.toString())
            assertEquals("Payment is pending for 2 shipments", home.findViewById<TextView>(R.id.pendingPaymentTV).text.toString())
            assertEquals("2", home.findViewById<TextView>(R.id.scheduledTripsCountTV).text.toString())

            home.tap(R.id.onGoingTripsCountLayout)
            opened().of(OnGoingTripsActivity::class.java)
            home.tap(R.id.scheduledTripsCountLayout)
            val bookings = opened()
            bookings.of(MyBookingsActivity::class.java)
            // The scheduled badge opens bookings with upcoming_shipments set, which is how it
            // differs from the drawer's bookings row, whose intent has no extras.
            assertTrue(bookings!!.getBooleanExtra("upcoming_shipments", false))
        }
    }

    @Test
    fun drawerRowsAndHeaderOpenTheirScreens() {
        Host.startBackend().use { backend ->
            Host.shipment(Host.logIn(backend), 1, 2)
            Host.home().finish()
            // Home keeps the ongoing count it saw, and lists the ongoing row from the next visit on.
            val home = Host.home()
            val titles = app.resources.getStringArray(R.array.nav_titles).toList()
            // Expected screens in the same order as the nav_titles rows, so row i must open
            // screens[i].
            val screens = listOf(OnGoingTripsActivity::class.java, MyBookingsActivity::class.java, WalletActivity::class.java,
                MyOffersActivity::class.java, SavedAddressActivity::class.java, FareDetailsActivity::class.java,
                InviteFriendsActivity::class.java, SettingsActivity::class.java, AboutActivity::class.java)
            val rows = home.findViewById<RecyclerView>(R.id.navigationRV).rows()
            assertEquals(titles, rows.map { it.findViewById<TextView>(R.id.navtitleTV).text.toString() })
            // opened() takes each intent off the queue, so every click is checked against exactly
            // the intent it produced.
            screens.forEachIndexed { i, screen ->
                rows[i].performClick()
                val intent = opened()
                intent.of(screen)
                assertNull(intent!!.extras)
            }
            // For a signed-in user the drawer header opens the profile.
            home.tap(R.id.userIVDrawerLayoutLayout)
            opened().of(ProfileActivity::class.java)
        }
    }

    @Test
    fun guestDrawerHasSettingsAndAboutAndItsHeaderSignsIn() {
        // No logIn, so Home runs as a guest.
        Host.startBackend().use {
            val home = Host.home()
            val rows = home.findViewById<RecyclerView>(R.id.navigationRV).rows()
            // A guest's drawer follows nav_titles_guests: settings first, then about.
            assertEquals(app.resources.getStringArray(R.array.nav_titles_guests).toList(),
                rows.map { it.findViewById<TextView>(R.id.navtitleTV).text.toString() })
            rows[0].performClick()
            opened().of(SettingsActivity::class.java)
            rows[1].performClick()
            opened().of(AboutActivity::class.java)
            assertEquals(app.getString(R.string.guest_user), home.findViewById<TextView>(R.id.userNameTVDrawer).text.toString())
            home.tap(R.id.userIVDrawerLayoutLayout)
            // A guest's header starts sign-in for a result with request code 114, flagged as
            // coming from a guest.
            val signIn = shadowOf(home).nextStartedActivityForResult
            assertEquals(114, signIn.requestCode)
            assertTrue(signIn.intent.getBooleanExtra("login_is_from_guest", false))
            // The same intent also sits in the application's queue; opened() drains it and checks
            // its target.
            opened().of(EnterPhoneNumberActivity::class.java)
        }
    }

    @Test
    fun logoutAsksThenClearsTheSessionAndThePushTags() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = Host.home()
            // Without an ongoing shipment the drawer follows nav_titles_wo_ongoing, whose last row
            // is logout.
            home.drawerRow(app.resources.getStringArray(R.array.nav_titles_wo_ongoing).last()).performClick()
            assertEquals(app.getString(R.string.dialog_logout_content), home.alert())
            // The session survives until the user confirms with OK.
            assertTrue(UserPreferences().isUserLoggedIn)
            tapOk()
            assertFalse(UserPreferences().isUserLoggedIn)
            // Logout also removes the user_id push tag that resume had set.
            assertFalse(OneSignal.getTagsForTests().has("user_id"))
            val phone = opened()
            phone.of(EnterPhoneNumberActivity::class.java)
            // Exactly these two flags, so the sign-in screen starts a fresh task and Home cannot
            // be reached with back.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, phone!!.flags)
        }
    }

    @Test
    fun routeFaresAndWagonCardThenTheSamePointTwiceIsRefused() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            vehicle(1, 7, LatLng(29.38, 47.98))
            // Two wagons of different models, 1 and 2, so the card's model choice can be seen on
            // the map.
            vehicle(2, 9, LatLng(29.37, 47.97))
            val home = Host.home()
            home.pick(R.id.fromLocationET, a, "Kuwait City")
            assertEquals("Kuwait City", home.findViewById<TextView>(R.id.fromLocationET).text.toString())
            // A drop equal to the pickup is refused with an alert; after OK the drop box is empty
            // again and the pickup stays.
            home.pick(R.id.toLocationET1, a, "Kuwait City again")
            assertEquals(app.getString(R.string.two_points_cannot_be_same), home.alert())
            tapOk()
            assertEquals("", home.findViewById<TextView>(R.id.toLocationET1).text.toString())

            home.pick(R.id.toLocationET1, b, "Salmiya")
            assertEquals("Salmiya", home.findViewById<TextView>(R.id.toLocationET1).text.toString())
            Host.runUntil(home) { home.wagons().adapter != null }
            home.settle()
            // Route distance in metres: 6357 m is the 6.4 km A-B leg.
            assertEquals(6357, HomeActivity.mFromLocation!!.mDistance)
            assertEquals(listOf(a, b), home.map!!.polylines.single().points)
            // Pickup and drop each get their marker and their address label.
            assertEquals(listOf(a, a, b, b), home.map!!.markers.map { it.position }.filter { it == a || it == b }.sortedBy { it != a })
            val rows = home.wagons().rows()
            // One row per wagon model, in the backend's model order.
            assertEquals(listOf("Small car", "Half truck", "Full truck", "Tow truck"), rows.map { it.findViewById<TextView>(R.id.carNameTV).text.toString() })
            assertEquals(listOf("2.50", "6.00", "12.00", "2.00").map { price(it) }, rows.map { it.findViewById<TextView>(R.id.carPriceTV).text.toString() })

            // Tapping row 1 selects model 2; the map then drops wagon 7 (model 1) and keeps wagon
            // 9 (model 2).
            rows[1].performClick()
            assertEquals(2, UserPreferences().selectedWagonModel)
            Host.runUntil(home) { home.map!!.markers.none { it.position == LatLng(29.38, 47.98) } }
            assertTrue(home.map!!.markers.any { it.position == LatLng(29.37, 47.97) })
            // A second tap on the selected row opens its detail screen; runUntil launches it and
            // returns that activity.
            home.wagons().rows()[1].performClick()
            val detail = Host.runUntil(home) { it is VehicleDetailActivity }
            assertTrue(Host.texts(detail).containsAll(listOf("Half truck", price("6.00"))))
        }
    }

    /**
     * Add buttons for drops 2 to 5 in order; addDrop[i] sits under drop i+1.
     */
    private val addDrop = listOf(R.id.btnAddDropPoint2, R.id.btnAddDropPoint3, R.id.btnAddDropPoint4, R.id.btnAddDropPoint5)

    /** The add buttons the user sees under the drops. */
    private fun HomeActivity.addButtons() = addDrop.filter { findViewById<View>(it).isShown }

    /** Confirms the places and runs until the route is drawn; returns how many legs the map holds. */
    private fun HomeActivity.confirm(): Int {
        tap(R.id.confirmSelection)
        Host.runUntil(this) { map!!.polylines.isNotEmpty() && wagons().adapter != null }
        settle()
        return map!!.polylines.size
    }

    @Test
    fun multiShipmentAddsAndRemovesDropsAndPricesEveryLeg() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // With "1" in multiShipmentFor, Home shows the add-drop button under the first drop,
            // as the first loop round checks.
            backend.multiShipmentFor.add("1")
            vehicle(1, 7, LatLng(29.38, 47.98))
            val home = Host.home()
            home.pick(R.id.fromLocationET, a, "Kuwait City")
            home.pick(R.id.toLocationET1, b, "Salmiya")
            assertTrue(home.findViewById<View>(R.id.confirmSelection).isShown)
            // Each round exactly one add button is visible, the next one; tapping it opens the
            // next drop box, which is then picked.
            listOf(c to "Farwaniya", d to "Andalus", fahaheel to "Fahaheel", jahra to "Jahra").forEachIndexed { i, (at, name) ->
                assertEquals(listOf(addDrop[i]), home.addButtons())
                home.tap(addDrop[i])
                home.pick(listOf(R.id.toLocationET2, R.id.toLocationET3, R.id.toLocationET4, R.id.toLocationET5)[i], at, name)
            }
            // Pickup plus five drops: the level counts the drops.
            assertEquals(5, HomeActivity.multiShipmentLevel)
            assertEquals(listOf<Int>(), home.addButtons())
            // Five legs: A-B, B-C, C-D, D-Fahaheel and Fahaheel-Jahra.
            assertEquals(5, home.confirm())
            // Back clears the drawn route and leaves the places for editing.
            home.onBackPressed()

            // Drop 1 goes, then the last two: only the add button under the last drop shows each time.
            home.tap(R.id.primaryOvalIV)
            // Removing drop 1 shifts the rest up (C, D, Fahaheel, Jahra in boxes 1 to 4), so the
            // add button under box 5 shows.
            assertEquals(listOf(R.id.btnAddDropPoint5), home.addButtons())
            // Removes Jahra from box 4; the next removal takes Fahaheel from box 3.
            home.tap(R.id.removeAddress4)
            assertEquals(listOf(R.id.btnAddDropPoint4), home.addButtons())
            home.tap(R.id.removeAddress3)
            assertEquals(listOf(R.id.btnAddDropPoint3), home.addButtons())
            assertEquals(listOf("Farwaniya", "Andalus", ""), listOf(R.id.toLocationET1, R.id.toLocationET2, R.id.toLocationET3)
                .map { home.findViewById<TextView>(it).text.toString() })
            assertFalse(home.findViewById<View>(R.id.toLocationETLayout3).isShown)
            assertEquals(2, HomeActivity.multiShipmentLevel)

            // Andalus led the leg to Fahaheel before; the map now holds only the legs A-C and C-D.
            assertEquals(2, home.confirm())
            // Legs A-C and C-D both fall in the small car's 5-15 km band.
            assertEquals(price("5.00"), home.wagons().rows()[0].findViewById<TextView>(R.id.carPriceTV).text.toString())
        }
    }

    @Test
    fun aPlaceOutsideTheServiceAreaIsRefusedWithTheServersMessage() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = Host.home()
            home.pick(R.id.fromLocationET, a, "Kuwait City")
            // Doha lies outside the service area: Home alerts and shows the server's own message
            // as a toast.
            home.pick(R.id.toLocationET1, doha, "Doha")
            assertEquals(app.getString(R.string.invalid_locations_content), home.alert())
            assertEquals("The location is outside our service area", ShadowToast.getTextOfLatestToast())
            // The whole selection is reset, not only the refused drop: the pickup static is null
            // and the pickup box is empty.
            assertNull(HomeActivity.mFromLocation)
            assertEquals("", home.findViewById<TextView>(R.id.fromLocationET).text.toString())
        }
    }

    @Test
    fun bookNowOpensTheWizardAndScheduleOpensItWithTheChosenTime() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            vehicle(1, 7, LatLng(29.38, 47.98))
            val home = Host.home()
            home.route()
            // With a wagon near, the main button books now: the item-details wizard opens with
            // request code 118.
            home.tap(R.id.confirmWagonCL)
            val wizard = shadowOf(home).nextStartedActivityForResult
            opened().of(ItemDetailsPagedActivity::class.java)
            assertEquals(118, wizard.requestCode)
            assertEquals(BundleValues.Shipment.Type.PICKUP, wizard.intent.getIntExtra("shipment_type", 0))
            // The model id is that of the selected wagon model; here only model 1 has a wagon.
            assertEquals(1, wizard.intent.getSerializableExtra("shipment_model_id"))
            // A RESULT_OK from the wizard clears the pickup and its box, ready for a new booking.
            shadowOf(home).receiveResult(wizard.intent, Activity.RESULT_OK, null)
            assertNull(HomeActivity.mFromLocation)
            assertEquals("", home.findViewById<TextView>(R.id.fromLocationET).text.toString())

            home.route()
            home.tap(R.id.scheduleIV)
            opened().of(DateTimeSelectionActivity::class.java)
            // answer() plays the date-time screen's result; Home then forwards the chosen date and
            // time to the wizard.
            answer(home, Activity.RESULT_OK, Intent().putExtra("shipment_schedule_date", "2026-12-20").putExtra("shipment_schedule_time", "10:00:00"))
            val scheduled = shadowOf(home).nextStartedActivityForResult
            opened().of(ItemDetailsPagedActivity::class.java)
            assertEquals(118, scheduled.requestCode)
            assertEquals("2026-12-20" to "10:00:00", scheduled.intent.getStringExtra("shipment_schedule_date") to
                scheduled.intent.getStringExtra("shipment_schedule_time"))
        }
    }

    @Test
    fun aGuestIsAskedToSignInAndTheFaresComeBackAfter() {
        Host.startBackend().use {
            vehicle(1, 7, LatLng(29.38, 47.98))
            val home = Host.home()
            home.route()
            home.tap(R.id.confirmWagonCL)
            // A guest who books is asked to sign in first; OK starts sign-in for result 114.
            assertEquals(app.getString(R.string.dialog_login_content), home.alert())
            tapOk()
            val signIn = shadowOf(home).nextStartedActivityForResult
            opened().of(EnterPhoneNumberActivity::class.java)
            assertEquals(114, signIn.requestCode)
            home.tap(R.id.scheduleIV)
            // Scheduling asks for sign-in too.
            assertEquals(app.getString(R.string.dialog_login_content), home.alert())

            // Clearing the adapter means the wait below passes only if Home reloads the fares
            // after the sign-in result.
            home.wagons().adapter = null
            shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null)
            Host.runUntil(home) { home.wagons().adapter != null }
        }
    }

    @Test
    fun aBusinessUserGetsNextDayDeliveryAndTheInternationalLink() {
        Host.startBackend().use { backend ->
            val shop = backend.newUser("55599999").apply {
                // Type 2 marks a business user; its drawer line shows the company instead of the
                // number, and the two delivery icons take their content from these fields.
                type = 2; registered = true; name = "Omar"; company = "Shop"
                nextDayDescription = "Orders before 6 pm arrive tomorrow"
                internationalRequest = "https://wa.me/96555500000"
            }
            Host.logIn(backend, shop)
            val home = Host.home()
            assertEquals("Shop", home.findViewById<TextView>(R.id.userNumberTVDrawer).text.toString())
            home.tap(R.id.nextDayDeliveryIV)
            assertEquals("Orders before 6 pm arrive tomorrow", home.alert())
            tapOk()
            home.tap(R.id.internationalDeliveryIV)
            val link = opened()
            // The international icon opens the profile's link with ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW to "https://wa.me/96555500000", link!!.action to link.dataString)
        }
    }

    @Test
    fun theGiftOfferPopsUpUntilTakenAndAcceptShowsTheServersMessage() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            backend.offers.add(BackendStub.Offer().apply { id = 5; name = "Welcome gift"; amount = 2.0; showPopup = 1 })
            // Home shows the offer banner under this tag while the offer is not taken.
            fun popup(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("offerDialogFragment")
            val first = Host.home()
            // Dismissing leaves the offer untaken, so the next Home shows the banner again.
            popup(first)!!.requireView().findViewById<View>(R.id.confirmCancelShipment).performClick()
            first.settle()
            assertNull(popup(first))
            assertTrue(backend.offers[0].takenBy.isEmpty())
            first.finish()

            val second = Host.home()
            // Accepting shows the server's message, closes the banner and records the customer as
            // taker.
            popup(second)!!.requireView().findViewById<View>(R.id.confirmCL).performClick()
            assertEquals("The offer Welcome gift is yours", second.alert())
            tapOk()
            second.settle()
            assertNull(popup(second))
            assertEquals(setOf(customer), backend.offers[0].takenBy)
            second.finish()

            // A third Home shows no banner, since the offer is taken.
            assertNull(popup(Host.home()))
        }
    }

    @Test
    fun aGiftAcceptedJustBeforeHomeIsRotatedIsTakenAndTheRotatedHomeShowsNoPopup() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            backend.offers.add(BackendStub.Offer().apply { id = 5; name = "Welcome gift"; amount = 2.0; showPopup = 1 })
            val home = Host.home()
            // The stand-in answers under its own lock: held, the answer to accept comes after the rotation.
            val rotated = synchronized(backend) {
                // Accept is tapped and Home rotated while the lock is held, so the rotated Home
                // must cope with an answer that arrives after the rotation.
                home.shown<OfferBannerDialogFragment>().findViewById<View>(R.id.confirmCL).performClick()
                Host.recreate(home) as HomeActivity
            }
            // Runs the rotated Home until the backend has recorded the customer as taker.
            Host.runUntil(rotated) { backend.offers[0].takenBy == setOf(customer) }
            rotated.settle()
            // The restored Home keeps no banner fragment after its state is rebuilt.
            assertTrue(rotated.supportFragmentManager.fragments.none { it is OfferBannerDialogFragment })
        }
    }

    @Test
    fun resumeSendsTheLanguageAndPushTagsAndBackUndoesStepByStep() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            val home = Host.home()
            // Resume sends the selected language to the backend and tags the device with the user
            // id.
            assertEquals(UserPreferences().selectedLanguage, backend.byId("$customer").language)
            assertEquals(customer, OneSignal.getTagsForTests().getInt("user_id"))

            home.route()
            // Recenter with a route drawn keeps the route on the map.
            home.tap(R.id.recenterLocationIV)
            home.settle()
            assertTrue(home.map!!.polylines.isNotEmpty())
            // The first back clears the route but keeps the drop; the second clears the drop.
            home.onBackPressed()
            assertTrue(home.map!!.polylines.isEmpty())
            assertEquals("Salmiya", home.findViewById<TextView>(R.id.toLocationET1).text.toString())
            home.onBackPressed()
            assertEquals("", home.findViewById<TextView>(R.id.toLocationET1).text.toString())
            // With no route, recenter moves the camera back to the fix at A; the 1500 ms settle
            // lets the camera move finish.
            home.tap(R.id.recenterLocationIV)
            home.settle(1500)
            assertEquals(a, home.map!!.cameraPosition.target)
            // With nothing left to undo, back finishes Home.
            home.onBackPressed()
            assertTrue(home.isFinishing)
        }
    }

    @Test
    fun fareListHasATabPerModelWithItsDistanceBands() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = Host.home()
            home.drawerRow(app.getString(R.string.fare_details)).performClick()
            // Waits until the fare screen is launched and its pager has an adapter, then settles
            // so the rows are bound.
            val fares = Host.runUntil(home) { it is FareDetailsActivity && it.findViewById<ViewPager>(R.id.pager).adapter != null }
            fares.settle()
            val tabs = fares.findViewById<TabLayout>(R.id.sliding_tabs)
            assertEquals(listOf("Small car", "Half truck", "Full truck", "Tow truck"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.vehicleNameTV).text.toString() })
            val km = app.getString(R.string.km)
            val rows = fares.findViewById<RecyclerView>(R.id.fare_details_rv).rows()
            // The first tab's rows show their distance bands, each number followed by the km
            // string.
            assertEquals(listOf("5$km", "15$km", "30$km"), rows.map { it.findViewById<TextView>(R.id.baseFareTV).text.toString() })
            // The third band reads a base fare plus a per-kilometre price, in the same currency
            // format as price().
            assertEquals("${price("4.0")} + (${price("0.25")} per 1$km)", rows[2].findViewById<TextView>(R.id.baseFareAmountTV).text.toString())
        }
    }
}

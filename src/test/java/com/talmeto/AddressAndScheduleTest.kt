/*
 * Robolectric tests that drive the address picker, the saved-address screens and the schedule
 * screen against a local backend stub and a shadowed device Geocoder, then check what each screen
 * shows and hands back. Each test starts the backend, signs in, and opens screens through the
 * shared Host helpers. Host.runUntil is how a test waits for an activity to start or a view to
 * change. Private helpers seed saved addresses, set the Geocoder's single answer, and wait for the
 * picker or its details dialog, so the order of calls inside a test mirrors what a user taps.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backendstub.BackendStub
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.talmeto.addresses.AddEditAddress
import com.talmeto.addresses.SavedAddressActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.SelectLocationPickerActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.SavedAddressesResponse
import com.talmeto.scheduleDialog.DateTimeSelectionActivity
import com.talmeto.utils.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The screens that choose a place or a time, from where the app opens them, and what each hands back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class AddressAndScheduleTest {
    /**
     * Read on each use, so every test gets the current Robolectric application rather than one
     * captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Sharq is the device's own location and the Geocoder's default answer. Salmiya is used for a
     * saved address and for a search result.
     */
    private val sharq = LatLng(29.3759, 47.9774)
    private val salmiya = LatLng(29.3375, 48.0260)

    /**
     * Runs before every test, so each picker opened without a search first centres on Sharq.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation(sharq.latitude, sharq.longitude)

    /** What the device's Geocoder answers, for a point or a search. */
    private fun geocoderAnswers(line: String, at: LatLng) {
        // Replaces the whole answer list with one Address. Whatever point or search text the app
        // sends to the Geocoder afterwards, it gets this line and position back until the next
        // call.
        DeviceGeocoder.answers = listOf(Address(Locale.US).apply {
        setAddressLine(0, line)
        latitude = at.latitude
        longitude = at.longitude
        countryCode = "KW"
        })
    }

    /**
     * The tap must run first: the picker is found among started activities only after it. The
     * second wait ends once the map point has been named, since LocationET stays empty until then.
     */
    private fun picker(from: Activity, tapped: () -> Unit): SelectLocationPickerActivity {
        tapped()
        val picker = Host.runUntil(from) { it is SelectLocationPickerActivity } as SelectLocationPickerActivity
        Host.runUntil(picker) { it.findViewById<TextView>(R.id.LocationET).text.isNotEmpty() }
        return picker
    }

    /**
     * The address details are a DialogFragment tagged "ADFragment_tag". Waiting for the tag before
     * calling requireView avoids an exception from a fragment that is not yet added.
     */
    private fun details(picker: Activity): View {
        Host.runUntil(picker) { (it as SelectLocationPickerActivity).supportFragmentManager.findFragmentByTag("ADFragment_tag") != null }
        return ((picker as SelectLocationPickerActivity).supportFragmentManager.findFragmentByTag("ADFragment_tag") as DialogFragment).requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Ids follow the list size, so the first address gets 1 and the second gets 2. After a removal
     * an id can repeat. The Arabic area copies the English one, and block is always "3".
     */
    private fun address(backend: BackendStub, user: Int, name: String, at: LatLng, area: String) = backend.addresses.add(BackendStub.Address().apply {
        id = backend.addresses.size + 1; this.user = user; this.name = name; address = "$name street"
        latitude = "${at.latitude}"; longitude = "${at.longitude}"; areaEn = area; areaAr = area; block = "3"
    })

    /** Signed in with a complete saved address, "Home", and one with no area, "Office": Home and its picker on the saved tab. */
    private fun savedTab(backend: BackendStub): Pair<HomeActivity, SelectLocationPickerActivity> {
        // Office gets an empty area, which is what makes it the incomplete row in the saved-tab
        // tests.
        val user = Host.logIn(backend)
        address(backend, user, "Home", salmiya, "Salmiya")
        address(backend, user, "Office", sharq, "")
        geocoderAnswers("Sharq, Kuwait City", sharq)
        val home = Host.home()
        val picker = picker(home) { home.tap(R.id.fromLocationET) }
        // Page 1 of the pager is the saved tab; page 0 is the map.
        picker.findViewById<ViewPager>(R.id.pager).currentItem = 1
        return home to picker
    }

    /**
     * Elvis binds tighter than ">", so a missing list or adapter counts as 0 and the wait goes on.
     * The RecyclerView is then looked up again and returned.
     */
    private fun Activity.list(id: Int) = Host.runUntil(this) { findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0 > 0 }
        .let { findViewById<RecyclerView>(id) }

    /**
     * Opened from the home screen, the picker has two pages. A search moves the point, and
     * confirming needs a block before the address is handed back.
     */
    @Test
    fun mapTabNamesThePointSearchMovesItAndConfirmReturnsTheAddressWithItsBlock() {
        // use closes the backend stub even when an assertion fails.
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            geocoderAnswers("Sharq, Kuwait City", sharq)
            val home = Host.home()
            val picker = picker(home) { home.tap(R.id.fromLocationET) }
            assertEquals("Sharq, Kuwait City", picker.findViewById<TextView>(R.id.LocationET).text.toString())
            // Two pages here, against one when opened from the saved-address screen in the next
            // test.
            assertEquals(2, picker.findViewById<ViewPager>(R.id.pager).adapter!!.count)

            // Swapped before the search so the point chosen from the autocomplete results geocodes
            // to Salmiya.
            geocoderAnswers("Salmiya, Hawalli", salmiya)
            picker.findViewById<View>(R.id.LocationET).performClick()
            val search = Host.runUntil(picker) { it is AutocompleteActivity }
            // The autocomplete screen is expected to have exactly one text field. single() fails
            // the test if that changes.
            search.window.decorView.let { Host.views(it) }.filterIsInstance<EditText>().single().setText("Salmiya")
            Host.runUntil(search) { Host.views(it.window.decorView).filterIsInstance<ListView>().single().count > 0 }
            Host.views(search.window.decorView).filterIsInstance<ListView>().single().let { it.performItemClick(it, 0, 0) }
            // The search result is fed back to the picker by hand, as if the autocomplete activity
            // had returned it.
            answer(picker, Activity.RESULT_OK, shadowOf(search).resultIntent)
            picker.settle(1000)
            assertEquals("Salmiya, Hawalli", picker.findViewById<TextView>(R.id.LocationET).text.toString())
            // The search is expected to log a "search" analytics event as the latest one.
            assertEquals("search", FirebaseAnalytics.getInstance(app).events.last().name)

            picker.tap(R.id.confirmLocationPick)
            val details = details(picker)
            // The geocoded line "Salmiya, Hawalli" is expected to appear split into area "Salmiya"
            // and governorate "Hawalli".
            assertEquals("Salmiya" to "Hawalli", details.text(R.id.areaTXT) to details.text(R.id.govTXT))
            // Clearing the block makes confirm raise the please_enter_block alert instead of
            // handing anything back.
            details.findViewById<EditText>(R.id.blockTXT).setText("")
            details.findViewById<View>(R.id.confirmCL).performClick()
            assertEquals(app.getString(R.string.please_enter_block), picker.alert())
            tapOk()
            details.findViewById<EditText>(R.id.blockTXT).setText("12")
            details.findViewById<View>(R.id.confirmCL).performClick()
            val place = picker.handedBack()
            // Coordinates come back as the string form of the doubles, next to the address line,
            // area, governorate and the typed block "12".
            assertEquals(listOf("${salmiya.latitude}", "${salmiya.longitude}", "Salmiya, Hawalli", "Salmiya", "Hawalli", "12"),
                listOf(place.mLat, place.mLng, place.mGoogleAddress, place.mAreaEn, place.mGovEn, place.mBlock))
        }
    }

    /**
     * Confirming a drop-off at the pickup's point is refused. Opened from saved addresses in
     * Arabic, the picker shows Arabic names and asks for a name.
     */
    @Test
    fun aPointAlreadyInTheTripIsRefusedAndSavedModeNeedsANameShownInTheUsersLanguage() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            geocoderAnswers("Sharq, Kuwait City", sharq)
            val home = Host.home()
            val pickup = picker(home) { home.tap(R.id.fromLocationET) }
            pickup.tap(R.id.confirmLocationPick)
            // Confirmed without touching the block, so the geocoded point on its own is enough for
            // a trip pickup.
            details(pickup).findViewById<View>(R.id.confirmCL).performClick()
            pickup.handedBack()
            // The pickup's result is delivered to home, which fills fromLocationET with the
            // address line.
            answer(home, Activity.RESULT_OK, shadowOf(pickup).resultIntent)
            assertEquals("Sharq, Kuwait City", home.findViewById<TextView>(R.id.fromLocationET).text.toString())
            // The Geocoder still answers Sharq, so the drop-off lands on the pickup's point and
            // confirming it is refused.
            val drop = picker(home) { home.tap(R.id.toLocationET1) }
            drop.tap(R.id.confirmLocationPick)
            assertEquals(app.getString(R.string.two_points_cannot_be_same), drop.alert())
            tapOk()
            drop.finish()
            home.onBackPressed()

            // Set before the saved-address screen opens, so the details dialog shows the Arabic
            // area and governorate strings.
            UserPreferences().setSelectedLangugate("ar")
            val saved = Host.launch(Intent(app, SavedAddressActivity::class.java))
            val picker = picker(saved) { saved.tap(R.id.addNewAddress) }
            // Only one page here: a new saved address has no saved tab to pick from.
            assertEquals(1, picker.findViewById<ViewPager>(R.id.pager).adapter!!.count)
            picker.tap(R.id.confirmLocationPick)
            val details = details(picker)
            assertEquals("شرق" to "العاصمة", details.text(R.id.areaTXT) to details.text(R.id.govTXT))
            details.findViewById<View>(R.id.confirmCL).performClick()
            // In saved mode a name is required, unlike the trip pickup above.
            assertEquals(app.getString(R.string.please_enter_address_name), picker.alert())
        }
    }

    /**
     * A complete saved row is handed back directly. The incomplete Office row first goes through
     * an edit that fills its area, and a delete removes Home.
     */
    @Test
    fun savedTabReturnsACompleteAddressEditsAnIncompleteOneAndDeletes() {
        Host.startBackend().use { backend ->
            val picker = savedTab(backend).second
            // Rows follow the backend order, Home then Office.
            val rows = picker.list(R.id.favouritesTripsCountTV).rows()
            assertEquals(listOf("Home", "Office"), rows.map { it.text(R.id.route_title_tv) })

            // Office has an empty area, so tapping it asks the user to edit instead of handing it
            // back.
            rows[1].performClick()
            assertEquals(app.getString(R.string.please_edit), picker.alert())
            tapOk()
            // The edit runs in a second picker instance, so the wait skips the one already open.
            val edit = Host.runUntil(picker) { it !== picker && it is SelectLocationPickerActivity }
            Host.runUntil(edit) { it.findViewById<TextView>(R.id.LocationET).text.isNotEmpty() }
            assertEquals("Office", edit.intent.getParcelableExtra<SavedAddressesResponse.Data>("update_address")!!.name)
            edit.tap(R.id.confirmLocationPick)
            details(edit).findViewById<View>(R.id.confirmCL).performClick()
            edit.handedBack()
            // The edit's result goes back to the first picker, which saves it and shows the
            // success toast.
            answer(picker, Activity.RESULT_OK, shadowOf(edit).resultIntent)
            assertEquals(app.getString(R.string.address_saved_success), picker.toast())
            // The geocoded Sharq point fills Office's missing area and governorate on the server.
            assertEquals(listOf("Sharq", "Capital"), backend.addresses[1].let { listOf(it.areaEn, it.govEn) })

            picker.list(R.id.favouritesTripsCountTV).rows()[0].findViewById<View>(R.id.removeAddress).performClick()
            tapOk()
            // Both waits are needed: the server removal and the list refresh finish separately.
            Host.runUntil(picker) { backend.addresses.size == 1 }
            Host.runUntil(picker) { picker.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter!!.itemCount == 1 }

            // After Home is deleted, row 0 is Office, now complete, so it is handed back directly.
            picker.list(R.id.favouritesTripsCountTV).rows()[0].performClick()
            val place = picker.handedBack()
            assertEquals("Office" to "Sharq", place.mAddressName to place.mAreaEn)
        }
    }

    /**
     * A save the server refuses shows a toast. A picker that is rebuilt still saves the address
     * and hands back a choice, and a rebuilt map picker closes its details dialog.
     */
    @Test
    fun savedTabTellsARefusedSaveAndAPickerTheSystemRebuiltHandsItsChoiceToTheLiveScreen() {
        Host.startBackend().use { backend ->
            val (home, picker) = savedTab(backend)
            // Stands in for the result of an address edit, as JSON under "address".
            val office = Intent().putExtra("address", Gson().toJson(AddressSelectionModal().apply {
                mAddressName = "Office"; mLat = "${sharq.latitude}"; mLng = "${sharq.longitude}"; mGoogleAddress = "Sharq"; mAreaEn = "Sharq"
            }))
            picker.list(R.id.favouritesTripsCountTV).rows()[1].performClick()
            picker.alert()
            tapOk()
            // Office is gone on the server before the edit's answer arrives, so saving it fails.
            backend.addresses.removeAt(1) // removed on another device meanwhile
            answer(picker, Activity.RESULT_OK, office)
            assertEquals(app.getString(R.string.failed_to_save_address), picker.toast())

            picker.tap(R.id.addNewAddress)
            // The answer is queued before the rebuild, and the rebuilt picker must still save it.
            answer(picker, Activity.RESULT_OK, office)
            val again = Host.recreate(picker) // the system rebuilds the screen before the answer arrives
            Host.runUntil(again) { backend.addresses.any { it.name == "Office" } }
            again.settle()
            again.findViewById<ViewPager>(R.id.pager).currentItem = 1
            // Home has id 1 and the re-added Office comes after it, so row 0 is Home.
            again.list(R.id.favouritesTripsCountTV).rows()[0].performClick()
            assertEquals("Home", again.handedBack().mAddressName)

            // Rebuilt only after settle, so the map had already named its point before the
            // rebuild.
            val map = Host.recreate(picker(home) { home.tap(R.id.fromLocationET) }.apply { settle() }) // after the map has settled
            Host.runUntil(map) { it.findViewById<TextView>(R.id.LocationET).text.isNotEmpty() }
            map.tap(R.id.confirmLocationPick)
            details(map)
            // Rebuilt again with the address details open: they close, and the user confirms the place again.
            val rebuilt = Host.recreate(map) as SelectLocationPickerActivity
            // No details fragment survives the rebuild, so details() below waits for a new one.
            assertEquals(null, rebuilt.supportFragmentManager.findFragmentByTag("ADFragment_tag"))
            Host.runUntil(rebuilt) { it.findViewById<TextView>(R.id.LocationET).text.isNotEmpty() }
            rebuilt.tap(R.id.confirmLocationPick)
            details(rebuilt).findViewById<View>(R.id.confirmCL).performClick()
            assertEquals("Sharq, Kuwait City", rebuilt.handedBack().mGoogleAddress)
        }
    }

    /**
     * The saved-address screen adds, edits and deletes through the backend, and a save the server
     * refuses shows a failure toast.
     */
    @Test
    fun savedAddressesAreAddedEditedAndDeleted() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            address(backend, user, "Home", salmiya, "Salmiya")
            Host.home()
            val saved = Host.launch(Intent(app, SavedAddressActivity::class.java))
            assertEquals(listOf("Home"), saved.list(R.id.favouritesTripsCountTV).rows().map { it.text(R.id.route_title_tv) })

            saved.tap(R.id.addNewAddress)
            val added = AddressSelectionModal().apply {
                mAddressName = "Gym"; mLat = "${sharq.latitude}"; mLng = "${sharq.longitude}"; mGoogleAddress = "Sharq"; mAreaEn = "Sharq"
            }
            // A RESULT_OK answer with the JSON model is what makes this screen create the address
            // on the server.
            answer(saved, Activity.RESULT_OK, Intent().putExtra("address", Gson().toJson(added)))
            assertEquals(app.getString(R.string.address_saved_success), saved.toast())
            Host.runUntil(saved) { it.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter!!.itemCount == 2 }
            assertEquals("Gym", backend.addresses[1].name)

            saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows()[0].performClick()
            // Tapping a row starts an edit for result, carrying the saved entry and an explicit
            // is_new_address of false.
            val editing = shadowOf(saved).peekNextStartedActivityForResult()
            assertEquals("Home", editing.intent.getParcelableExtra<SavedAddressesResponse.Data>("update_address")!!.name)
            // The default passed here is true, so the check only passes if the extra was really
            // set to false.
            assertFalse(editing.intent.getBooleanExtra("is_new_address", true))
            // added.apply changes the shared model itself, so its name stays "Home 2" when it is
            // sent again below.
            answer(saved, Activity.RESULT_OK, Intent().putExtra("address", Gson().toJson(added.apply { mAddressName = "Home 2" })))
            Host.runUntil(saved) { backend.addresses[0].name == "Home 2" }

            // Row 1 is Gym, so deleting it leaves only the renamed Home on the server.
            saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows()[1].findViewById<View>(R.id.removeAddress).performClick()
            tapOk()
            Host.runUntil(saved) { it.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).adapter!!.itemCount == 1 }
            assertEquals(listOf("Home 2"), backend.addresses.map { it.name })

            backend.addresses.clear() // removed on another device meanwhile
            saved.findViewById<RecyclerView>(R.id.favouritesTripsCountTV).rows()[0].performClick()
            // Clears the earlier success toast so the next toast() can only see the failure.
            ShadowToast.reset()
            answer(saved, Activity.RESULT_OK, Intent().putExtra("address", Gson().toJson(added)))
            assertEquals(app.getString(R.string.failed_to_save_address), saved.toast())
        }
    }

    /**
     * AddEditAddress requires a landmark, finishes with RESULT_OK after a save, and stays open
     * when the server refuses an update.
     */
    @Test
    fun addEditAddressChecksItsFieldsAndSaves() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            address(backend, user, "Home", salmiya, "Salmiya")
            // Mirrors backend address 1 so the update targets an existing row.
            val old = SavedAddressesResponse.Data(id = 1, name = "Home", address = "Home street", landmark = "", latitude = "${salmiya.latitude}",
                longitude = "${salmiya.longitude}", area_en = "Salmiya", area_ar = "Salmiya", block = "3")
            val edit = Host.launch(Intent(app, AddEditAddress::class.java).putExtra("update_address", old).putExtra("is_new_address", false))
            edit.type(R.id.nameAddress, "Home 2")
            edit.tap(R.id.updateAddress)
            // A name alone is not enough: the landmark is checked before anything is sent.
            assertEquals(app.getString(R.string.landmark_required), edit.alert())
            tapOk()
            edit.type(R.id.locationLandmark, "Blue gate")
            edit.tap(R.id.updateAddress)
            Host.runUntil(edit) { it.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
            // The area is not on this form and keeps its stored value "Salmiya".
            assertEquals(listOf("Home 2", "Blue gate", "Salmiya"), backend.addresses.single().let { listOf(it.name, it.landmark, it.areaEn) })

            // No extras, so this is the add path.
            val add = Host.launch(Intent(app, AddEditAddress::class.java))
            add.type(R.id.nameAddress, "Shop")
            add.type(R.id.locationAddress, "Mall")
            add.type(R.id.locationLandmark, "Gate 3")
            add.tap(R.id.updateAddress)
            Host.runUntil(add) { it.isFinishing }
            assertEquals(listOf("Home 2", "Shop"), backend.addresses.map { it.name })

            backend.addresses.clear() // removed on another device meanwhile
            val refused = Host.launch(Intent(app, AddEditAddress::class.java).putExtra("update_address", old).putExtra("is_new_address", false))
            refused.type(R.id.locationLandmark, "Blue gate")
            ShadowToast.reset()
            refused.tap(R.id.updateAddress)
            assertEquals(app.getString(R.string.failed_to_save_address), refused.toast())
            // A refused save leaves the form open so the user can retry.
            assertFalse(refused.isFinishing)
        }
    }

    /**
     * With the server clock past the last hour, today is dropped from the dates. A chosen hour
     * comes back as a date string and a time string.
     */
    @Test
    fun scheduleListsTheOpenDaysAndHoursAndReturnsTheChosenOnes() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // On the server it is 22:30, after today's last hour.
            val now = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 22); set(Calendar.MINUTE, 30) }
            // clockAhead is the gap between the faked 22:30 and the device clock. It must be
            // computed here, because the next use of now moves it a day ahead.
            backend.clockAhead = now.timeInMillis - System.currentTimeMillis()
            val home = Host.home()
            home.tap(R.id.scheduleIV)
            val times = Host.runUntil(home) { it is DateTimeSelectionActivity && it.findViewById<RecyclerView>(R.id.timeRv).adapter != null }
            // add() changes now itself, so tomorrow is the server's date plus one day, in the
            // yyyy-MM-dd form the result uses.
            val tomorrow = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.apply { add(Calendar.DAY_OF_MONTH, 1) }.time)
            // Today is past its last hour, so one day fewer than scheduleDays is listed.
            assertEquals(backend.scheduleDays - 1, times.findViewById<RecyclerView>(R.id.dateRv).adapter!!.itemCount)
            // One row for each hour from openHour up to, but not including, closeHour.
            assertEquals(backend.closeHour - backend.openHour, times.findViewById<RecyclerView>(R.id.timeRv).adapter!!.itemCount)
            // The third row is expected to hand back 11:00:00.
            times.findViewById<RecyclerView>(R.id.timeRv).rows()[2].performClick()
            times.tap(R.id.confirmSchedule)
            assertTrue(times.isFinishing)
            assertEquals(tomorrow to "11:00:00", shadowOf(times).resultIntent.let {
                it.getStringExtra("shipment_schedule_date") to it.getStringExtra("shipment_schedule_time") })

            // With no schedule days the screen only shows an error toast, and confirm does
            // nothing.
            backend.scheduleDays = 0
            val none = Host.launch(Intent(app, DateTimeSelectionActivity::class.java))
            assertEquals("Something went wrong.. Please try again.", none.toast())
            none.tap(R.id.confirmSchedule)
            assertFalse(none.isFinishing)
        }
    }

    /**
     * Closed days are given as day offsets 0 and 2. The first closed day is dropped from the list,
     * and choosing a later closed day shows no times and blocks confirm.
     */
    @Test
    fun aClosedDayIsLeftOutFirstAndOffersNoTimeLater() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            backend.closedDays += listOf(0, 2)
            val times = Host.launch(Intent(app, DateTimeSelectionActivity::class.java))
            Host.runUntil(times) { it.findViewById<RecyclerView>(R.id.timeRv).adapter != null }
            val days = times.findViewById<RecyclerView>(R.id.dateRv).rows()
            // Closing day 0 removes one row, the same count the late-hour case gives.
            assertEquals(backend.scheduleDays - 1, days.size)
            days[1].performClick()
            // The selected row is a closed day, so the times list gets no adapter at all rather
            // than an empty one.
            assertEquals(null, times.findViewById<RecyclerView>(R.id.timeRv).adapter)
            times.tap(R.id.confirmSchedule)
            assertFalse(times.isFinishing)
        }
    }
}

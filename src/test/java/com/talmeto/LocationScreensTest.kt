/*
 * Launches each place-finding screen the way Android starts it and checks the address it hands
 * back, plus the rules each screen enforces before handing one back. Runs under Robolectric, with
 * the `DeviceGeocoder` shadow standing in for the device's address lookup, and uses the backend
 * stub wherever a screen calls the server. `choose` picks spinner entries only once the portal has
 * filled them, and `map` hands back a screen's map only after the service area is drawn on it, so
 * tests work against loaded screens. Some tests set static state (`DeviceGeocoder.answers`,
 * `HomeActivity.mLastLocation`) before launching.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.talmeto.home.EnterLocationActivity
import com.talmeto.home.EnterLocationKuwaitPortalActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.SelectLocationActivity
import com.talmeto.home.SelectLocationPickerActivity
import com.talmeto.home.SelectLocationSinglePickerActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.utils.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** The screens that find a place (the PACI portal, typed fields, the picker, the single-point map), each as Android starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class LocationScreensTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The point the portal's Salmiya street and the pickers are expected to hand back.
     */
    private val salmiya = LatLng(29.3372, 48.0756)

    /** The user opens the spinner once the portal has filled it and picks [label]. */
    private fun Activity.choose(id: Int, label: String) {
        // Labels are read by rendering each adapter row, so they match what the user sees.
        val spinner = findViewById<Spinner>(id)
        fun labels() = spinner.adapter?.let { a -> (0 until a.count).map { (a.getView(it, null, spinner) as TextView).text.toString() } }
        // Waits for the label, since the portal fills each spinner only after the choice above it.
        Host.runUntil(this) { labels()?.contains(label) == true }
        spinner.setSelection(labels()!!.indexOf(label))
        // Lets the selection's follow-up work run before the next spinner is chosen.
        settle()
    }

    /**
     * Chooses governorate, area, block and street in that order, each one waiting for its spinner
     * to be filled.
     */
    private fun portalAtSalmiya(): Activity {
        val portal = Host.launch(Intent(app, EnterLocationKuwaitPortalActivity::class.java))
        portal.choose(R.id.governerateET, "Hawalli")
        portal.choose(R.id.areaET, "Salmiya")
        portal.choose(R.id.blockET, "Block 5")
        portal.choose(R.id.streetET, "Salem Al Mubarak Street")
        return portal
    }

    /** The screen's map, once the service area is drawn on it. */
    private fun Activity.map(): GoogleMap {
        // The map comes through a callback, so it is captured here and waited on.
        var map: GoogleMap? = null
        ((this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.mapContainer) as SupportMapFragment).getMapAsync { map = it }
        // Done only once at least one polygon, the service area, is on the map.
        Host.runUntil(this) { map?.polygons?.isNotEmpty() == true }
        return map!!
    }

    @Test
    fun kuwaitPortalHandsBackTheChosenStreetWithItsPoint() {
        Host.startBackend().use {
            val portal = portalAtSalmiya()
            portal.type(R.id.parcel, "12")
            portal.type(R.id.floor, "3")
            portal.tap(R.id.confirmCL)
            val address = portal.handedBack()
            // The handed-back coordinates are strings, compared with the text form of the Salmiya
            // `LatLng`.
            assertEquals(listOf("${salmiya.latitude}", "${salmiya.longitude}"), listOf(address.mLat, address.mLng))
            assertEquals("Salem Al Mubarak Street, Block 5, Salmiya, Hawalli", address.mGoogleAddress)
            // Names come back in both languages, and the block as its number alone.
            assertEquals(listOf("Hawalli", "حولي", "Salmiya", "السالمية", "5"), listOf(address.mGovEn, address.mGovAr, address.mAreaEn, address.mAreaAr, address.mBlock))
        }
    }

    @Test
    fun enteredFieldsAreHandedBackAsOneAddress() {
        Host.startBackend().use {
            val screen = Host.launch(Intent(app, EnterLocationActivity::class.java))
            // Waits until the screen shows no dialog before typing.
            Host.runUntil(screen) { dialog() == null }
            listOf(R.id.buildingNameET to "Tower A", R.id.buildingFloorET to "3", R.id.blockAreaET to "Block 2", R.id.streetNameET to "Main St",
                R.id.cityNameET to "Kuwait City", R.id.pinCodeET to "13001").forEach { (id, text) -> screen.type(id, text) }
            screen.tap(R.id.confirmCL)
            // The fields are joined with commas, and an empty slot between building name and floor
            // gives two commas in a row.
            assertEquals("Tower A,,3,Block 2,Main St,Kuwait City,13001", screen.handedBack().mGoogleAddress)
        }
    }

    @Test
    fun selectLocationHandsBackWhatThePickerChose() {
        // Set before launch so the screen has a last known location without a backend.
        HomeActivity.mLastLocation = Location("").apply { latitude = 29.3759; longitude = 47.9774 }
        val screen = Host.launch(Intent(app, SelectLocationActivity::class.java).putExtra("shipment_from_loc", true))
        val picker = shadowOf(screen).nextStartedActivityForResult
        // The screen opens the picker at once, for result with request code 12.
        assertEquals(SelectLocationPickerActivity::class.java.name to 12, picker.intent.component!!.className to picker.requestCode)
        val place = AddressSelectionModal().apply { mLat = "${salmiya.latitude}"; mLng = "${salmiya.longitude}"; mGoogleAddress = "Salmiya"; mBlock = "5" }
        // The picker's answer is the chosen place as Gson JSON under "address".
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent(picker.intent).putExtra("address", Gson().toJson(place)))
        val address = screen.handedBack()
        assertEquals(listOf("${salmiya.latitude}", "${salmiya.longitude}", "Salmiya", "5"), listOf(address.mLat, address.mLng, address.mGoogleAddress, address.mBlock))
    }

    @Test
    fun singlePickerHandsBackTheCentreAndItsAddress() {
        Host.startBackend().use {
            // The shadow geocoder answers with this one address line.
            DeviceGeocoder.answers = listOf(Address(Locale.US).apply { setAddressLine(0, "Salem Al Mubarak St, Salmiya, Kuwait") })
            val picker = Host.launch(Intent(app, SelectLocationSinglePickerActivity::class.java))
            picker.map().moveCamera(CameraUpdateFactory.newLatLngZoom(salmiya, 15f))
            // Waits for the geocoder's line to fill the field before confirming.
            Host.runUntil(picker) { it.findViewById<TextView>(R.id.fromLocationET).text.isNotEmpty() }
            picker.tap(R.id.confirmLocationPick)
            val address = picker.handedBack()
            assertEquals(listOf("${salmiya.latitude}", "${salmiya.longitude}", "Salem Al Mubarak St, Salmiya, Kuwait"),
                listOf(address.mLat, address.mLng, address.mGoogleAddress))
        }
    }

    @Test
    fun singlePickerHandsBackTheCentreWhenTheDeviceNamesNoAddressThere() {
        Host.startBackend().use {
            // With no geocoder answer, the centre is still handed back, with an empty address.
            DeviceGeocoder.answers = null
            val picker = Host.launch(Intent(app, SelectLocationSinglePickerActivity::class.java))
            picker.map().moveCamera(CameraUpdateFactory.newLatLngZoom(salmiya, 15f))
            picker.settle()
            picker.tap(R.id.confirmLocationPick)
            val address = picker.handedBack()
            // Resets the static answers once the result is in, so later tests do not get null.
            DeviceGeocoder.answers = emptyList()
            assertEquals(listOf("${salmiya.latitude}", "${salmiya.longitude}", ""), listOf(address.mLat, address.mLng, address.mGoogleAddress))
        }
    }

    // Rules the jobs rest on.

    @Test
    fun portalGetsANewTokenWhenItsOwnIsRefused() {
        Host.startBackend().use {
            // Seeds a stale token; going through the portal must replace it.
            UserPreferences().kuwaitPortalToken = "token-of-an-earlier-session"
            portalAtSalmiya()
            assertNotEquals("token-of-an-earlier-session", UserPreferences().kuwaitPortalToken)
        }
    }

    @Test
    fun portalWantsParcelThenFloorAndANewGovernoratesAreaBeforeLookingUp() {
        Host.startBackend().use {
            val portal = portalAtSalmiya()
            val empty = app.getString(R.string.error_cannot_be_left_empty)
            portal.tap(R.id.confirmCL)
            // Parcel is checked first; floor's error shows only once parcel is filled.
            assertEquals(empty, portal.findViewById<EditText>(R.id.parcel).error)
            portal.type(R.id.parcel, "12")
            portal.tap(R.id.confirmCL)
            assertEquals(empty, portal.findViewById<EditText>(R.id.floor).error)
            portal.settle()
            // With floor still empty, the screen stays open.
            assertFalse(portal.isFinishing)
            // Another governorate: the area, block and street of the first one no longer count.
            portal.type(R.id.floor, "3")
            portal.choose(R.id.governerateET, "Capital")
            portal.tap(R.id.confirmCL)
            // A new governorate clears the earlier area, so the lookup asks for an area again.
            assertEquals("Please select an area", portal.toast())
        }
    }

    @Test
    fun singlePickerRecentersAndConfirmsOnlyOnceItsMapHasLoaded() {
        // Location is allowed at Salmiya before the screen is built.
        Host.allowLocation(salmiya.latitude, salmiya.longitude)
        // Only created, not started, so the map has not loaded when the taps below land.
        val screen = Robolectric.buildActivity(SelectLocationSinglePickerActivity::class.java, Intent(app, SelectLocationSinglePickerActivity::class.java)).create()
        // The user taps recenter and confirm as the screen comes up, while its map is still loading: nothing happens yet.
        screen.get().tap(R.id.recenterLocationIV)
        screen.get().tap(R.id.confirmLocationPick)
        val picker = screen.start().resume().visible().get()
        // The early confirm tap did not finish the screen.
        assertFalse(picker.isFinishing)
        val map = picker.map()
        picker.tap(R.id.recenterLocationIV)
        // A recenter after the map has loaded turns on the my-location layer.
        Host.runUntil(picker) { map.isMyLocationEnabled }
    }

    @Test
    fun enteredFieldsNeedFloorBlockStreetCityAndPin() {
        Host.startBackend().use {
            val screen = Host.launch(Intent(app, EnterLocationActivity::class.java))
            screen.type(R.id.buildingNameET, "Tower A")
            screen.tap(R.id.confirmCL)
            // Only the building name is typed, so the floor is the first field flagged.
            assertEquals(app.getString(R.string.error_cannot_be_left_empty), screen.findViewById<EditText>(R.id.buildingFloorET).error)
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun singlePickerOffersNoConfirmOutsideTheServiceArea() {
        Host.startBackend().use {
            DeviceGeocoder.answers = listOf(Address(Locale.US).apply { setAddressLine(0, "Doha, Qatar") })
            val picker = Host.launch(Intent(app, SelectLocationSinglePickerActivity::class.java))
            val map = picker.map()
            // A point outside the service area: no confirm button and no address text.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.2854, 51.5310), 15f))
            picker.settle()
            assertFalse(picker.findViewById<View>(R.id.confirmLocationPick).isShown)
            assertEquals("", picker.findViewById<TextView>(R.id.fromLocationET).text.toString())
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(salmiya, 15f))
            // Moving back to Salmiya brings the confirm button back.
            Host.runUntil(picker) { it.findViewById<View>(R.id.confirmLocationPick).isShown }
        }
    }
}

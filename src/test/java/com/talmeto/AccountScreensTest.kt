/*
 * Robolectric tests that drive the signed-in screens reached from Home's drawer and header against
 * a BackendStub started for each test. They cover profile editing and picture upload, logout, the
 * push and language settings, the About links, referral invites and a shipment's photo slider.
 * Each test opens the stub inside use, so it is closed at the end, signs a user in through Host,
 * and then taps views and waits with Host.runUntil for the next activity or state. The assertions
 * check what the screens show and also what the stub and UserPreferences hold afterwards. The
 * private helpers at the top share the steps that repeat: reading a text view, picking a gallery
 * picture, opening the profile and checking a logout.
 */
package com.talmeto

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import backendstub.BackendStub
import com.google.firebase.database.FirebaseDatabase
import com.jsibbold.zoomage.ZoomageView
import com.onesignal.OneSignal
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.auth.view.SplashActivity
import com.talmeto.home.HomeActivity
import com.talmeto.home.OnGoingTripsActivity
import com.talmeto.home.ProfileActivity
import com.talmeto.home.ShipmentDetailActivity
import com.talmeto.home.ShipmentDetailTrackingActivity
import com.talmeto.utils.ImageSliderActivity
import com.talmeto.utils.WebViewActivity
import com.talmeto.utils.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The account and app screens a signed-in user reaches from Home's drawer and header. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * Read again on each access, so it is always the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test and grants location through Host.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /**
     * Reads a TextView's text as a String, and throws when the id is not among this activity's
     * views.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Writes the given bytes to a cache file and picks it from the gallery through the picture
     * view, so the test can later compare exactly those bytes with what the stub stored.
     */
    private fun Activity.pickPicture(bytes: ByteArray) =
        pickFromGallery(findViewById(R.id.userIV), File(app.cacheDir, "me.jpg").apply { writeBytes(bytes) })

    /** Sara, signed in, with her e-mail on the server. */
    private fun BackendStub.sara() = newUser("55512345").apply { registered = true; name = "Sara"; email = "sara@example.com"; Host.logIn(this@sara, this) }

    /** The session and the push tags are gone, and the app restarts at [screen] on a new task. */
    private fun loggedOutTo(screen: Class<*>) {
        // A single check covers both: the login flag must be cleared and the push tags must no
        // longer hold user_id.
        assertFalse(UserPreferences().isUserLoggedIn || OneSignal.getTagsForTests().has("user_id"))
        val next = opened()
        next.of(screen)
        // Exactly the new-task and clear-task pair that BaseActivity.startActivityWithClearFlag
        // adds, so back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next!!.flags)
    }

    /** The user comes back to Home from the screen it opened. */
    private fun HomeActivity.back() = InstrumentationRegistry.getInstrumentation().run {
        // A pause followed by a resume stands for returning from another screen, so Home's
        // onResume runs again.
        callActivityOnPause(this@back)
        callActivityOnResume(this@back)
    }

    /** The user taps the drawer's header, and the profile opens with what the server has. */
    private fun HomeActivity.profile(): ProfileActivity {
        tap(R.id.userIVDrawerLayoutLayout)
        // Waiting for a non-empty email field shows that the server's reply has reached the
        // screen, not only that the activity opened.
        return Host.runUntil(this) { it is ProfileActivity && it.text(R.id.emailET).isNotEmpty() } as ProfileActivity
    }

    /**
     * Opens the drawer item whose title is the given string resource.
     */
    private fun HomeActivity.drawer(title: Int) = openFromDrawer(app.getString(title))

    @Test
    fun profileFromTheDrawerHeaderSavesNameEmailAndANewPicture() {
        Host.startBackend().use { backend ->
            val user = backend.sara()
            val home = Host.home()
            val profile = home.profile()
            // Comparing pairs checks both fields in one assertion.
            assertEquals("Sara" to "sara@example.com", profile.text(R.id.nameET) to profile.text(R.id.emailET))
            // An empty email brings the invalid-email alert, and tapOk closes it so the later taps
            // reach the screen.
            profile.type(R.id.emailET, "")
            profile.tap(R.id.saveCL)
            assertEquals(app.getString(R.string.error_invalid_email), profile.alert())
            tapOk()

            profile.type(R.id.nameET, "Sara Ahmad")
            profile.type(R.id.emailET, "sara.ahmad@example.com")
            profile.pickPicture(byteArrayOf(4, 5, 6))
            // The server refuses the first save (it does not know the account for a moment); the next save sends the
            // uploaded picture again, with no second upload.
            backend.users.remove(user)
            // With the user removed from the stub, this save fails and shows the stub's message as
            // a toast.
            profile.tap(R.id.saveCL)
            assertEquals("Unknown user", profile.toast())
            backend.users.add(user)
            profile.tap(R.id.saveCL)
            // The screen finishes only after a save succeeds.
            Host.runUntil(profile) { it.isFinishing }
            // single fails unless exactly one file is stored under profileimages, which shows that
            // the retry did not upload the picture again.
            val picture = backend.files.entries.single { it.key.contains("/profileimages/") }
            assertEquals(listOf(4, 5, 6), picture.value.map { it.toInt() })
            // The stored image URL is the stub's base URL followed by the file key.
            assertEquals(listOf("Sara Ahmad", "sara.ahmad@example.com", backend.url + picture.key), listOf(user.name, user.email, user.image))
            // The same three values must also be saved on the device.
            assertEquals(listOf(user.name, user.email, user.image), UserPreferences().let { listOf(it.getName(), it.userEmail, it.getUserPicture()) })

            home.back()
            // After the return, the drawer name and the welcome line both show the new name.
            Host.runUntil(home) { home.text(R.id.userNameTVDrawer) == "Sara Ahmad" }
            assertEquals("Welcome Sara Ahmad", home.text(R.id.chooseOptionTV))
        }
    }

    @Test
    fun aFailedPictureUploadKeepsTheProfileOpenAndLogoutNeedsNoConfirm() {
        Host.startBackend().use { backend ->
            backend.sara()
            val profile = Host.home().profile()
            profile.pickPicture(byteArrayOf(1))
            // The picked copy is gone before save, so its upload fails.
            File(profile.mImageUploadPath!!).delete()
            profile.tap(R.id.saveCL)
            // The failure shows the failed string as a toast.
            assertEquals(app.getString(R.string.failed), profile.toast())
            // Once pending work has settled, the screen is still open and the stub holds no file.
            profile.settle()
            assertFalse(profile.isFinishing || backend.files.isNotEmpty())

            // This profile logs out on the first tap, with no confirm dialog, and restarts at the
            // splash screen.
            profile.tap(R.id.logoutTV)
            loggedOutTo(SplashActivity::class.java)
        }
    }

    @Test
    fun theSecondProfileScreenStartedByAndroidLoadsSavesAndLogsOutAfterItsConfirm() {
        Host.startBackend().use { backend ->
            val user = backend.sara().apply { image = backend.url + "/old.png" }
            // A second profile class, in the profile.view package, started directly by intent
            // instead of from Home.
            val profile = Host.launch(Intent(app, com.talmeto.profile.view.ProfileActivity::class.java))
            Host.runUntil(profile) { it.text(R.id.emailET).isNotEmpty() }
            profile.type(R.id.nameET, "")
            profile.tap(R.id.saveCL)
            // An empty name brings the invalid-name alert.
            assertEquals(app.getString(R.string.error_invalid_name), profile.alert())
            tapOk()
            // A new name alone keeps the picture.
            profile.type(R.id.nameET, "Sara Ali")
            profile.tap(R.id.saveCL)
            // The wait ends once the new name is stored on the device, and the server still keeps
            // the old picture.
            Host.runUntil(profile) { UserPreferences().getName() == "Sara Ali" }
            assertEquals("Sara Ali" to backend.url + "/old.png", user.name to user.image)
            profile.pickPicture(byteArrayOf(7, 8))
            profile.tap(R.id.saveCL)
            // Waits until both the server and the device hold the uploaded picture's URL.
            Host.runUntil(profile) { user.image.contains("/profileimages/") && UserPreferences().getUserPicture() == user.image }
            // Removing the base URL from the image URL gives the key of the stored bytes.
            assertEquals(listOf(7, 8), backend.files.getValue(user.image.substring(backend.url.length)).map { it.toInt() })
            // A later save on the same screen sends the uploaded picture and uploads nothing.
            val picture = user.image
            profile.type(R.id.emailET, "sara.ali@example.com")
            profile.tap(R.id.saveCL)
            Host.runUntil(profile) { user.email == "sara.ali@example.com" }
            // The image URL is unchanged and there is still one stored file, so this save reused
            // the earlier upload.
            assertEquals(picture to 1, user.image to backend.files.size)

            profile.tap(R.id.logoutTV)
            // Unlike the other profile, this one asks first, and the user stays logged in until
            // OK.
            assertEquals(app.getString(R.string.dialog_logout_content), profile.alert())
            assertTrue(UserPreferences().isUserLoggedIn)
            tapOk()
            // This screen ends at phone number entry instead of the splash screen.
            loggedOutTo(EnterPhoneNumberActivity::class.java)
        }
    }

    @Test
    fun settingsAsksThenChangesTheLanguageAndHomeRestartsRightToLeftAndPushSetsTheTags() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            val settings = Host.home().drawer(R.string.settings)
            val push = settings.findViewById<SwitchCompat>(R.id.pushSwitch)
            // Setting isChecked runs the switch's listener as a user toggle would, and off must
            // clear both the user_id tag and the stored push flag.
            push.isChecked = false
            assertFalse(OneSignal.getTagsForTests().has("user_id") || UserPreferences().isPushEnabled)
            push.isChecked = true
            // Switching back on tags the device with the signed-in customer's id.
            assertEquals(customer, OneSignal.getTagsForTests().getInt("user_id"))
            assertTrue(UserPreferences().isPushEnabled)

            settings.tap(R.id.languageTV)
            assertEquals(app.getString(R.string.change_language_content), settings.alert())
            // Confirming sends the change, and Home then opens again while Settings finishes.
            tapOk()
            val home = Host.runUntil(settings) { it is HomeActivity }
            assertTrue(settings.isFinishing)
            // The server's record, the stored preference and the new Home's locale must all be
            // Arabic.
            assertEquals(listOf("ar", "ar", "ar"), listOf(backend.byId("$customer").language, UserPreferences().selectedLanguage,
                home.resources.configuration.locales[0].language))
            // Arabic also switches the layout to right-to-left.
            assertEquals(View.LAYOUT_DIRECTION_RTL, home.window.decorView.layoutDirection)
        }
    }

    @Test
    fun aboutShowsItsVersionAndOpensTheStoreTheDocumentsAndTheSocialLinks() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val about = Host.home().drawer(R.string.about)
            assertEquals("3.25", about.text(R.id.aboutWagonVersionTV))
            about.tap(R.id.rateUsTV)
            // Rate opens the store app's link for this package.
            assertEquals("market://details?id=com.talmeto", opened()!!.dataString)

            // Each document opens in the app's web view, through a viewer URL wrapped around the
            // PDF's address.
            val docs = "http://docs.google.com/gview?embedded=true&url=https://www.acmefreight.example/backendV2/public/policy_terms/"
            listOf(R.id.termsTV to "TermsConditionsEN.pdf", R.id.privacyPolicyTV to "PrivacyPolicy.pdf").forEach { (link, pdf) ->
                about.tap(link)
                val web = Host.runUntil(about) { it is WebViewActivity }
                // The web screen's title is the text of the link that was tapped.
                assertEquals(about.text(link), web.text(R.id.titleTextView))
                assertEquals(docs + pdf, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
                // Finishing the web screen returns to About before the next link is tapped.
                web.finish()
            }
            // Each social icon opens its own page, in this order.
            assertEquals(listOf("https://www.facebook.com/acmefreight/", "https://twitter.com/acmefreight",
                "https://www.instagram.com/acmefreight/", "https://www.youtube.com/user/acmefreight"),
                listOf(R.id.ic_about_link_fb, R.id.ic_about_link_twitter, R.id.ic_about_link_insta, R.id.ic_about_link_youtube).map {
                    about.tap(it)
                    opened()!!.dataString
                })
        }
    }

    @Test
    fun inviteFriendsShowsTheCodeCopiesItAndSharesIt() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val invite = Host.home().drawer(R.string.invite_friends)
            // The code arrives from the server after the screen opens.
            Host.runUntil(invite) { it.text(R.id.referalCodeTV).isNotEmpty() }
            // The amount appears on its own and again inside the description.
            assertEquals(listOf("2.0", app.getString(R.string.share_your_referral_code_with_your_friends_to_sign_up_wagon, "2.0"), "SARA1001"),
                listOf(R.id.referralAmtTV, R.id.descrTV, R.id.referalCodeTV).map { invite.text(it) })
            // Tapping the code copies it to the clipboard and confirms with a toast.
            invite.tap(R.id.referalCodeTV)
            assertEquals("SARA1001", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
            assertEquals("Code Copied", ShadowToast.getTextOfLatestToast())
            invite.tap(R.id.inviteAll)
            // Invite opens a chooser, and the intent it wraps is a text share that contains the
            // code.
            val share = opened()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sign up with the code SARA1001"))
        }
    }

    @Test
    fun aShipmentsThumbnailOpensTheSliderThatPagesThroughItsPhotos() {
        Host.startBackend().use { backend ->
            val customer = Host.logIn(backend)
            Host.shipment(customer, 42, 3)
            val photos = (1..3).map { "/talmeto/packageimages/$it.png" }
            // A 4 by 4 PNG supplies real image bytes that can be decoded.
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            photos.forEach { backend.files[it] = png.toByteArray() }
            // The stub serves the photos, and their full URLs are written under the shipment's
            // images node, where the screens are expected to find them.
            FirebaseDatabase.getInstance().getReference("shipments/customer/$customer/42/images").setValue(photos.map { backend.url + it })
            val home = Host.home()
            home.tap(R.id.onGoingTripsCountLayout)
            // The trips list has loaded once its adapter is set.
            val trips = Host.runUntil(home) { it is OnGoingTripsActivity && it.findViewById<RecyclerView>(R.id.tripsRV).adapter != null }
            // Clicking the first trip row opens tracking.
            trips.findViewById<RecyclerView>(R.id.tripsRV).rows()[0].performClick()
            val tracking = Host.runUntil(trips) { it is ShipmentDetailTrackingActivity }
            tracking.settle()
            tracking.tap(R.id.shipment_tracking_card_details_button)
            val detail = Host.runUntil(tracking) { it is ShipmentDetailActivity }
            detail.tap(R.id.shipment_detail_thumbnail)
            val slider = Host.runUntil(detail) { it is ImageSliderActivity } as ImageSliderActivity
            System.gc() // a collection while the first photos download still lets them show
            val pager = slider.findViewById<ViewPager>(R.id.image_slider_pager)
            // Three photos give three pages.
            assertEquals(3, pager.adapter!!.count)
            (0..2).forEach { page ->
                pager.currentItem = page
                slider.settle()
                // Exactly one fragment must be both resumed and visible: the page now shown.
                val shown = slider.supportFragmentManager.fragments.single { it.isResumed && it.userVisibleHint }
                // Each page's fragment gets its photo URL under the image argument and shows a
                // decoded drawable.
                assertEquals(backend.url + photos[page], shown.requireArguments().getString("image"))
                assertNotNull(shown.requireView().findViewById<ZoomageView>(R.id.myZoomageView).drawable)
            }
        }
    }

    @Test
    fun languageStaysWhenTheUserCancelsOrTheServerCannotBeReached() {
        // The server is gone once Settings is up.
        val settings = Host.startBackend().use { Host.logIn(it); Host.home().drawer(R.string.settings) }
        settings.tap(R.id.languageTV)
        // Choosing No leaves the language at English.
        dialog()!!.findViewById<View>(R.id.dialogNoButton).performClick()
        assertEquals(app.getString(R.string.english), settings.text(R.id.languageIndicatorTV))
        settings.tap(R.id.languageTV)
        tapOk()
        // After OK the indicator shows Arabic at once, before any server reply.
        assertEquals(app.getString(R.string.arabic), settings.text(R.id.languageIndicatorTV))
        // The failed request turns the indicator back to English, keeps en stored and leaves
        // Settings open.
        Host.runUntil(settings) { it.text(R.id.languageIndicatorTV) == app.getString(R.string.english) }
        assertEquals("en", UserPreferences().selectedLanguage)
        assertFalse(settings.isFinishing)
    }

    @Test
    fun withNoStoreAppRateOpensTheWebListing() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            // A browser that handles http view intents is the only app added.
            val browser = ComponentName("org.browser", "Browser")
            shadowOf(app.packageManager).run {
                addActivityIfNotPresent(browser)
                addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
            }
            // Only a browser is installed: Android refuses the store link.
            shadowOf(app).checkActivities(true)
            Host.home().drawer(R.string.about).tap(R.id.rateUsTV)
            // The fallback is the web store page for the same package.
            assertEquals("http://play.google.com/store/apps/details?id=com.talmeto", opened()!!.dataString)
        }
    }

    @Test
    fun theReferralCodeStaysTheSameAndAnUnknownUserGetsNone() {
        Host.startBackend().use { backend ->
            Host.logIn(backend)
            val home = Host.home()
            // Renaming the user between visits checks that the code does not follow the name.
            val codes = listOf("Sara", "Omar").map { name ->
                backend.users[0].name = name
                home.drawer(R.string.invite_friends).let { Host.runUntil(it) { it.text(R.id.referalCodeTV).isNotEmpty() } }.text(R.id.referalCodeTV)
            }
            // Both visits show the first code.
            assertEquals(listOf("SARA1001", "SARA1001"), codes)

            // With no users left, the stub refuses the request, so the screen shows the failed
            // toast and an empty code.
            backend.users.clear()
            val refused = home.drawer(R.string.invite_friends)
            assertEquals(app.getString(R.string.failed), refused.toast())
            assertEquals("", refused.text(R.id.referalCodeTV))
        }
    }
}

/*
 * Drives the app's sign-in flows end to end under Robolectric, against a BackendStub that
 * Host.startBackend starts for each test and that `use` closes when the test ends. Each test
 * starts at the launcher and reaches the phone-number screen. It types and taps through small
 * extension helpers that each return the next activity, so a flow reads as a chain of screens. It
 * then checks three things together: the alert or toast shown, what the stub recorded for the
 * user, and what UserPreferences stored. Failure cases change the stub's state (its otp or token)
 * or point the HTTP client at a local server that answers every request with 503.
 */
package com.talmeto

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.sun.net.httpserver.HttpServer
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.auth.view.ForgotPasswordBusinessInActivity
import com.talmeto.auth.view.SignBusinessInActivity
import com.talmeto.auth.view.SignInActivity
import com.talmeto.auth.view.SignupBusinessActivity
import com.talmeto.auth.view.SignupNormalActivity
import com.talmeto.auth.view.SplashActivity
import com.talmeto.home.HomeActivity
import com.talmeto.utils.preferences.UserPreferences
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

/** The sign-in jobs, each from the phone-number screen a new user reaches from Splash. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    /**
     * Runs before every test, so each one starts with Host.allowLocation applied before any screen
     * is launched.
     */
    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /**
     * Launches the launcher activity and follows it until EnterPhoneNumberActivity is started,
     * which is the screen every job here begins from.
     */
    private fun phoneScreen() = Host.launchLauncher().next(EnterPhoneNumberActivity::class.java)

    /**
     * Types the number and taps enter, then expects SignInActivity. That only holds for a number
     * the app accepts; the seven-digit "5551234" in the first test stops at a local alert instead.
     */
    private fun EnterPhoneNumberActivity.codeScreen(mobile: String): SignInActivity {
        type(R.id.phoneNumberET, mobile)
        tap(R.id.enterCL)
        return next(SignInActivity::class.java)
    }

    /** The business popup on the phone screen: its first button is normal sign-up, its second business sign-up. */
    private fun EnterPhoneNumberActivity.popup(button: Int) {
        // Opens the business popup first; `dialog()!!` then fails fast if no dialog is showing,
        // rather than clicking a null view.
        tap(R.id.splash_business_customer_login)
        // The button id chooses the path: R.id.confirmCL leads to SignupNormalActivity and
        // R.id.scheduleCL to SignupBusinessActivity, as the two sign-up tests expect.
        dialog()!!.findViewById<View>(button).performClick()
    }

    /**
     * Seeds a registered user directly in the stub, with the email, password, company and mobile
     * that the business login, forgot-password and duplicate-registration tests later reuse. Its
     * mobile "55599999" is the one the normal sign-up in serverRefusalsShowTheServersMessageOnce
     * is refused for.
     */
    private fun businessUser(backend: BackendStub) = backend.newUser("55599999").apply {
        type = 2
        registered = true
        email = "shop@example.com"
        password = "secret1"
        company = "Shop"
    }

    /**
     * Goes through the phone screen's sign-in link to the business login and submits the
     * credentials. It returns the login screen without waiting, so callers decide whether to
     * expect Home or an alert.
     */
    private fun EnterPhoneNumberActivity.businessLogin(email: String, password: String): SignBusinessInActivity {
        tap(R.id.signInTV)
        val login = next(SignBusinessInActivity::class.java)
        login.type(R.id.customerEmailLoginET, email)
        login.type(R.id.customerPasswordLoginET, password)
        login.tap(R.id.customerConfirmLoginButton)
        return login
    }

    @Test
    fun phoneNumberAsksTheServerForACodeAndOpensSignIn() {
        // The first half checks a local refusal. The seven-digit number gets the app's own
        // invalid-number alert, and the stub still has no users, so no request was sent.
        Host.startBackend().use { backend ->
            val phone = phoneScreen()
            phone.type(R.id.phoneNumberET, "5551234")
            phone.tap(R.id.enterCL)
            assertEquals(phone.getString(R.string.error_phone_number_invalid), phone.alert())
            tapOk()
            assertTrue(backend.users.isEmpty())

            // An accepted number makes the stub create the user. The app then stores that user's
            // otp and token, and marks the number as neither registered before nor logged in. For
            // a new user, the name field is shown on the code screen.
            val signIn = phone.codeScreen("55512345")
            val user = backend.byMobile("55512345")
            val prefs = UserPreferences()
            assertEquals(user.otp, prefs.getUserRegistrationOTP())
            assertEquals(user.token, prefs.userAuthToken)
            assertEquals("55512345", prefs.getRegisteredMobileNumber())
            assertFalse(prefs.isUserRegisteredBefore())
            assertFalse(prefs.isUserLoggedIn)
            assertTrue(signIn.findViewById<View>(R.id.profileNameET).isShown)
        }
    }

    @Test
    fun codeAndNameSignANewUserInAndOpenHome() {
        Host.startBackend().use { backend ->
            val phone = phoneScreen()
            phone.tap(R.id.openReferralCodeBox)
            phone.type(R.id.referralCodeET, "FRIEND7")
            val signIn = phone.codeScreen("55512345")
            val user = backend.byMobile("55512345")
            // Picks a code the stub did not issue. If the real otp is "0000" it types "1111",
            // otherwise "0000", so the two always differ.
            signIn.type(R.id.phoneNumberET, if (user.otp == "0000") "1111" else "0000")
            signIn.tap(R.id.verifyOtpCL)
            assertEquals(signIn.getString(R.string.error_otp_number_invalid), signIn.alert())
            tapOk()
            signIn.type(R.id.phoneNumberET, user.otp)
            signIn.tap(R.id.verifyOtpCL)
            // With the right code but no name, a new user still gets the invalid-name alert. The
            // next assertion checks that tapping OK leaves no dialog showing.
            assertEquals(signIn.getString(R.string.error_invalid_name), signIn.alert())
            tapOk()
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            signIn.type(R.id.profileNameET, "Mona")
            signIn.tap(R.id.verifyOtpCL)
            val home = signIn.next(HomeActivity::class.java)
            assertTrue(UserPreferences().isUserLoggedIn)
            assertEquals(user.id, UserPreferences().userID)
            // The name typed on the code screen and the referral code typed on the phone screen
            // both reach the stub's user record.
            assertEquals("Mona" to "FRIEND7", user.name to user.referral)
            assertTrue(Host.texts(home).any { it.contains("Mona") })
        }
    }

    @Test
    fun resendIsOfferedOnlyAfterTheTimerAndTheCodeStillSignsIn() {
        Host.startBackend().use { backend ->
            backend.newUser("55512345").apply { registered = true; name = "Ali" }
            val signIn = phoneScreen().codeScreen("55512345")
            assertFalse(signIn.findViewById<View>(R.id.profileNameET).isShown)
            // Tapping resend while the countdown is still running does nothing visible: settle
            // lets queued work run, and still no toast appears.
            signIn.tap(R.id.resentButtonTimerTV)
            signIn.settle()
            assertNull(ShadowToast.getTextOfLatestToast())

            // Moves the paused main looper's clock forward by 120 seconds without real waiting.
            // That is enough for the resend label to turn into the resend text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
            val resend = signIn.findViewById<TextView>(R.id.resentButtonTimerTV)
            assertEquals(signIn.getString(R.string.resend_otp), resend.text.toString())
            resend.performClick()
            assertEquals(signIn.getString(R.string.otp_send_success_message), signIn.toast())
            signIn.type(R.id.phoneNumberET, backend.byMobile("55512345").otp)
            signIn.tap(R.id.verifyOtpCL)
            signIn.next(HomeActivity::class.java)
            assertEquals("Ali", UserPreferences().getName())
        }
    }

    @Test
    fun normalSignUpOpensSignInWithTheServersCode() {
        Host.startBackend().use { backend ->
            val phone = phoneScreen()
            phone.popup(R.id.confirmCL)
            val signUp = phone.next(SignupNormalActivity::class.java)
            signUp.type(R.id.fullNameTXT, "Sara")
            signUp.type(R.id.LastNameTXT, "Ahmad")
            signUp.type(R.id.emailTXT, "sara@example.com")
            signUp.type(R.id.mobileTXT, "55522222")
            signUp.tap(R.id.confirmCL)
            // The alert shows the stub's message text rather than an app string, so it is compared
            // as a literal.
            assertEquals("Registered, please verify your mobile number", signUp.alert())
            tapOk()
            signUp.next(SignInActivity::class.java)
            val user = backend.byMobile("55522222")
            // First and last name reach the stub joined by one space, "Sara" and "Ahmad" giving
            // "Sara Ahmad".
            assertEquals("Sara Ahmad" to "sara@example.com", user.name to user.email)
            assertEquals(user.otp, UserPreferences().getUserRegistrationOTP())
        }
    }

    @Test
    fun businessSignUpShowsTheServersMessageAndCloses() {
        Host.startBackend().use { backend ->
            val phone = phoneScreen()
            phone.popup(R.id.scheduleCL)
            val signUp = phone.next(SignupBusinessActivity::class.java)
            signUp.type(R.id.BusinessNameTXT, "Shop")
            signUp.type(R.id.fullNameTXT, "Omar Saleh")
            signUp.type(R.id.emailTXT, "shop@example.com")
            signUp.type(R.id.mobileTXT, "55533333")
            signUp.type(R.id.passwordTXT, "secret1")
            signUp.type(R.id.conPasswordTXT, "secret1")
            signUp.tap(R.id.confirmCL)
            assertEquals("Your business account is created, please sign in", signUp.alert())
            tapOk()
            assertTrue(signUp.isFinishing)
            val user = backend.byEmail("shop@example.com")
            // The stub keeps type 2, the company and the password exactly as the business sign-up
            // form sent them.
            assertEquals(listOf(2, "Shop", "secret1"), listOf(user.type, user.company, user.password))
        }
    }

    @Test
    fun businessLoginStoresTheUserAndOpensHome() {
        Host.startBackend().use { backend ->
            val user = businessUser(backend)
            phoneScreen().businessLogin("shop@example.com", "secret1").next(HomeActivity::class.java)
            // Login marks the user both logged in and business in preferences, and stores the
            // stub's token for this user.
            assertTrue(UserPreferences().isUserLoggedIn && UserPreferences().isUserBusiness())
            assertEquals(user.token, UserPreferences().userAuthToken)
        }
    }

    @Test
    fun forgotPasswordTellsAKnownEmailFromAnUnknownOne() {
        Host.startBackend().use { backend ->
            businessUser(backend)
            val phone = phoneScreen()
            phone.tap(R.id.signInTV)
            val login = phone.next(SignBusinessInActivity::class.java)
            login.tap(R.id.resetPasswordTV)
            val forgot = login.next(ForgotPasswordBusinessInActivity::class.java)
            forgot.type(R.id.customerEmailLoginET, "nobody@example.com")
            forgot.tap(R.id.customerConfirmLoginButton)
            // An unknown email gets the invalid-email toast and the screen stays open. The toast
            // record is reset so the next check reads only the new toast.
            assertEquals(forgot.getString(R.string.error_invalid_email), forgot.toast())
            assertFalse(forgot.isFinishing)
            ShadowToast.reset()
            forgot.type(R.id.customerEmailLoginET, "shop@example.com")
            forgot.tap(R.id.customerConfirmLoginButton)
            assertEquals(forgot.getString(R.string.forgot_password_success), forgot.toast())
            assertTrue(forgot.isFinishing)
        }
    }

    @Test
    fun aSessionTheServerNoLongerKnowsEndsInTheLoginDialog() {
        Host.startBackend().use { backend ->
            val user = businessUser(backend)
            val home = phoneScreen().businessLogin("shop@example.com", "secret1").next(HomeActivity::class.java)
            home.settle()
            // Right after login, Home shows no MaterialDialog; this baseline makes the later
            // dialog attributable to the token change.
            assertFalse(dialog() is MaterialDialog)

            // Changing the stub's token means the token the app stored no longer matches, so its
            // next authenticated request is refused.
            user.token = "signed-in-elsewhere"
            val again = Host.launchLauncher().next(HomeActivity::class.java)
            // Relaunching goes straight to Home, because preferences still say logged in. The
            // refusal then surfaces as a MaterialDialog once the requests finish.
            Host.runUntil(again) { dialog() is MaterialDialog }
            val expired = dialog() as MaterialDialog
            // The dialog cannot be dismissed by back or outside taps. Its positive button is the
            // only way out, and it leads to the phone screen with the user logged out.
            assertFalse(shadowOf(expired).isCancelable)
            expired.getActionButton(WhichButton.POSITIVE).performClick()
            again.next(EnterPhoneNumberActivity::class.java)
            assertFalse(UserPreferences().isUserLoggedIn)
        }
    }

    @Test
    fun languagePickerRestartsTheAppInArabic() {
        Host.startBackend().use {
            val phone = phoneScreen()
            phone.tap(R.id.splashLanguageLayout)
            // Picks the second entry of the language popup. The assertions below show that entry
            // is Arabic: it is saved as "ar", and the restarted screen runs in that locale.
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1)
            // The app restarts from Splash and finishes the old phone screen, so `again` is a
            // fresh EnterPhoneNumberActivity built under the new locale.
            val splash = phone.next(SplashActivity::class.java)
            val again = splash.next(EnterPhoneNumberActivity::class.java)
            assertTrue(phone.isFinishing)
            assertEquals("ar", UserPreferences().selectedLanguage)
            assertEquals("ar", again.resources.configuration.locales[0].language)
            assertEquals("AR", again.findViewById<TextView>(R.id.splashLanguageEnTV).text.toString())
        }
    }

    @Test
    fun aGuestWhoSignsInFromHomeIsHandedBackSignedIn() {
        Host.startBackend().use { backend ->
            val phone = phoneScreen()
            phone.tap(R.id.splash_skip_textView)
            val home = phone.next(HomeActivity::class.java)
            val drawer = home.findViewById<RecyclerView>(R.id.navigationRV)
            // Remembers the guest drawer's row count, so a signed-in drawer can later be told
            // apart by its count alone.
            val guestRows = drawer.adapter!!.itemCount
            home.tap(R.id.userIVDrawerLayoutLayout)
            val request = shadowOf(home).peekNextStartedActivityForResult()
            // Home starts the phone screen for a result with request code 114. The request is kept
            // so that the result can be handed back at the end.
            assertEquals(114, request.requestCode)
            val signIn = home.next(EnterPhoneNumberActivity::class.java).codeScreen("55512345")
            // Android hands a result forwarded to SignIn back to Home once SignIn finishes.
            assertTrue(signIn.intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
            signIn.type(R.id.phoneNumberET, backend.byMobile("55512345").otp)
            signIn.type(R.id.profileNameET, "Mona")
            signIn.tap(R.id.verifyOtpCL)
            // Waits until SignIn finishes on its own after a successful code and name.
            Host.runUntil(signIn) { signIn.isFinishing }
            // Delivers SignIn's result code to Home through the shadow, with no data. That result
            // drives Home's refresh.
            shadowOf(home).receiveResult(request.intent, shadowOf(signIn).resultCode, null)
            // Once Home has taken the result, the drawer's row count differs from the guest one.
            assertNotEquals(guestRows, drawer.adapter!!.itemCount)
        }
    }

    @Test
    fun aRefusedOrFailedSignInEndsTheWaitInAnAlert() {
        Host.startBackend().use { backend ->
            businessUser(backend)
            val phone = phoneScreen()
            val signIn = phone.codeScreen("55512345")
            val user = backend.byMobile("55512345")
            signIn.type(R.id.profileNameET, "Mona")
            signIn.type(R.id.phoneNumberET, user.otp)
            user.otp = if (user.otp == "0000") "1111" else "0000" // the server no longer holds this code
            signIn.tap(R.id.verifyOtpCL)
            assertEquals(signIn.getString(R.string.error_failed), signIn.alert())
            tapOk()

            // The server errs: it answers every request with 503.
            val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            down.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
            down.start()
            // Points CustomRetroFitter's backend setting at the failing server, so requests made
            // after this answer 503.
            System.setProperty(CustomRetroFitter.BACKEND_SETTING, "http://127.0.0.1:${down.address.port}")
            signIn.tap(R.id.verifyOtpCL)
            assertEquals(signIn.getString(R.string.error_failed), signIn.alert())
            tapOk()
            // The business login on the still-open phone screen also fails against the 503 server,
            // with a generic message instead of the app's error string.
            assertEquals("Something went wrong", phone.businessLogin("shop@example.com", "secret1").alert())
            tapOk()
            // After each failure alert is dismissed, nothing is left showing, so each failure
            // produced one alert only.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            down.stop(0)
        }
    }

    @Test
    fun serverRefusalsShowTheServersMessageOnce() {
        Host.startBackend().use { backend ->
            businessUser(backend)
            val phone = phoneScreen()
            // The dash makes the number fail on the server rather than locally. The alert then
            // carries the stub's text, unlike the app string seen for a seven-digit number.
            phone.type(R.id.phoneNumberET, "5551-234")
            phone.tap(R.id.enterCL)
            assertEquals("Invalid mobile number", phone.alert())
            tapOk()
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

            val login = phone.businessLogin("shop@example.com", "wrong")
            assertEquals("Invalid e-mail or password", login.alert())
            assertFalse(UserPreferences().isUserLoggedIn)

            val app = RuntimeEnvironment.getApplication()
            val normal = Host.launch(Intent(app, SignupNormalActivity::class.java))
            normal.type(R.id.fullNameTXT, "Sara")
            normal.type(R.id.emailTXT, "sara@example.com")
            normal.type(R.id.mobileTXT, "55599999")
            normal.tap(R.id.confirmCL)
            // "55599999" is businessUser's mobile, so the stub refuses it as already registered,
            // and the sign-up screen stays open for another try.
            assertEquals("This mobile number is already registered", normal.alert())
            tapOk()
            assertFalse(normal.isFinishing)

            val business = Host.launch(Intent(app, SignupBusinessActivity::class.java))
            // The email repeats businessUser's, so the business sign-up is refused for a duplicate
            // email even though every other field is new.
            listOf(R.id.BusinessNameTXT to "Shop 2", R.id.fullNameTXT to "Omar", R.id.emailTXT to "shop@example.com",
                R.id.mobileTXT to "55544444", R.id.passwordTXT to "pw", R.id.conPasswordTXT to "pw")
                .forEach { (id, text) -> business.type(id, text) }
            business.tap(R.id.confirmCL)
            assertEquals("This e-mail is already registered", business.alert())
            tapOk()
            assertFalse(business.isFinishing)
        }
    }
}

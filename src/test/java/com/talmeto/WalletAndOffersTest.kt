/*
 * Robolectric tests of the wallet, of card payments and of the offer screens. Each test runs
 * against its own backend from Host.startBackend, whose fields set the balance, the offers, the
 * settings and the card result. Most tests sign a user in, open a screen from Home's drawer and
 * wait with Host.runUntil until lists or labels are filled. They then tap, and assert both on the
 * screen and on the backend's records, such as a user's wallet or an offer's takenBy. Several
 * tests re-create screens while holding the backend's lock, so answers for the old screen arrive
 * only after the new one exists; this checks that late answers reach only the screen shown.
 */
package com.talmeto

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backendstub.BackendStub
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.tabs.TabLayout
import com.talmeto.commons.views.WagonButton
import com.talmeto.home.PickPayDialogFragment
import com.talmeto.models.response.OfferResponseV2
import com.talmeto.offers.CompanyOfferBannerDialogFragment
import com.talmeto.offers.CompanyOfferDetailsActivity
import com.talmeto.offers.MyOffersActivity
import com.talmeto.offers.OfferSuccessTextDialogFragment
import com.talmeto.offers.OtherOffersFragment
import com.talmeto.offers.WagonOffersFragment
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.wallet.WalletActivity
import com.talmeto.wallet.WalletStatement
import com.talmeto.utils.preferences.UserPreferences
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Date

/** Payments, the wallet and offers: the drawer's Payments and Offers, the KNET card page, and the dialogs offered to screens. */
@RunWith(RobolectricTestRunner::class)
class WalletAndOffersTest {
    /**
     * Expected texts are read from string resources through this, so they match whatever locale
     * the app resolves.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /** A signed-in user with an e-mail (so the card page asks for none). */
    private fun user(backend: BackendStub, type: Int = 1) =
        backend.newUser("55512345").apply { registered = true; name = "Sara"; email = "sara@example.com"; this.type = type }
            .also { Host.logIn(backend, it) }

    /** The screen behind the drawer row titled [title], as Home opens it. */
    private fun drawer(title: String) = Host.home().openFromDrawer(title)

    /**
     * Both helpers read a TextView by id. If the id is absent from the tree, text is called on
     * null and throws a NullPointerException.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The helper waits until the first fragment of class T in the activity has a view whose
     * RecyclerView has an adapter, then looks that list up again. reified lets filterIsInstance
     * choose T at run time. The cast throws ClassCastException if the activity is not a
     * FragmentActivity.
     */
    private inline fun <reified T : Fragment> Activity.list(id: Int): RecyclerView {
        val fragments = (this as FragmentActivity).supportFragmentManager
        // The safe calls keep the wait going while the fragment is missing, has no view yet, or
        // its list has no adapter.
        Host.runUntil(this) { fragments.fragments.filterIsInstance<T>().firstOrNull()?.view?.findViewById<RecyclerView>(id)?.adapter != null }
        // The list is looked up afresh because the condition yields only a Boolean. first() and
        // requireView() throw if the fragment or its view went away in between.
        return fragments.fragments.filterIsInstance<T>().first().requireView().findViewById(id)
    }

    /** The passbook, as the drawer's Payments opens it. */
    private fun passbook(): WalletStatement {
        val wallet = drawer("Payments")
        // The label is tapped only once it shows. In the test that turns WALLET_TRANSACTION off it
        // stays hidden, so passbook() suits only backends that leave that setting alone.
        Host.runUntil(wallet) { wallet.findViewById<View>(R.id.viewPassbookTVLabel).isShown }
        wallet.tap(R.id.viewPassbookTVLabel)
        return wallet.next(WalletStatement::class.java)
    }

    @Test
    fun theWalletShowsTheBalanceAndRechargesThroughTheCardPageUnpaidThenPaid() {
        Host.startBackend().use { backend ->
            val sara = user(backend).apply { wallet = 3.0 }
            val wallet = drawer("Payments") as WalletActivity
            // The test waits for both the balance and the passbook label before reading the chips.
            // The balance is formatted to two decimals, so 3.0 becomes "3.00 KD", and waiting for
            // both ensures the screen has finished loading.
            Host.runUntil(wallet) { wallet.text(R.id.availableBalanceTV) == "3.00 KD" && wallet.findViewById<View>(R.id.viewPassbookTVLabel).isShown }
            val chips = wallet.findViewById<RecyclerView>(R.id.rechargeAmountRV).rows()
            // A personal user, type 1, is offered 5, 10 and 15 KD.
            assertEquals(listOf("5 KD", "10 KD", "15 KD"), chips.map { it.text(R.id.item_recharge_amount) })
            // Tapping the second chip fills the field with 10, formatted to two decimals.
            chips[1].performClick()
            assertEquals("10.00", wallet.text(R.id.rechargeAmountET))

            wallet.tap(R.id.confirmRecharge)
            // The backend's first card result is unpaid, so the payment fails and the balance
            // stays at 3.0.
            assertTrue(wallet.payByCard().contains("Result=NOT+CAPTURED"))
            assertEquals(app.getString(R.string.payment_failed), wallet.toast())
            assertEquals(3.0, sara.wallet, 0.0)

            // With CAPTURED, the same 10 KD recharge takes the wallet from 3 to 13.
            backend.knetResult = "CAPTURED"
            wallet.tap(R.id.confirmRecharge)
            assertTrue(wallet.payByCard().contains("Result=CAPTURED"))
            assertEquals(app.getString(R.string.payment_successful), wallet.toast())
            assertEquals(13.0, sara.wallet, 0.0)
        }
    }

    @Test
    fun rechargeRulesMinimumsBusinessChipsAndThePromptsAmount() {
        Host.startBackend().use { backend ->
            user(backend)
            val wallet = drawer("Payments") as WalletActivity
            Host.runUntil(wallet) { wallet.findViewById<View>(R.id.viewPassbookTVLabel).isShown }
            // 2 is under the 5.0 minimum, so an alert follows rather than the card page.
            wallet.type(R.id.rechargeAmountET, "2")
            wallet.tap(R.id.confirmRecharge)
            assertEquals("Minimum recharge amount is 5.0", wallet.alert())
            tapOk()
            // An empty field gets its own message, not the minimum's.
            wallet.type(R.id.rechargeAmountET, "")
            wallet.tap(R.id.confirmRecharge)
            assertEquals(app.getString(R.string.invalid_recharge_amount), wallet.alert())
            tapOk()
            // A recharge prompt sends its shortfall; the field offers it.
            val prompted = Host.launch(Intent(app, WalletActivity::class.java).putExtra("recharge_amount", 3.3))
            // The amount passed in, 3.3, appears with two decimals even though it is under the
            // minimum that a typed amount must meet.
            assertEquals("3.30", prompted.text(R.id.rechargeAmountET))
        }
        Host.startBackend().use { backend ->
            backend.settings["WALLET_TRANSACTION"] = false
            user(backend, type = 2)
            val wallet = drawer("Payments") as WalletActivity
            assertEquals(listOf("50 KD", "100 KD", "250 KD"), wallet.findViewById<RecyclerView>(R.id.rechargeAmountRV).rows()
                .map { it.text(R.id.item_recharge_amount) })
            // The screen is settled first, so a hidden label is not just a screen still loading.
            wallet.settle()
            // Without the setting there is no passbook and no minimum.
            assertFalse(wallet.findViewById<View>(R.id.viewPassbookTVLabel).isShown)
            // 2 KD, which the first backend refused, goes straight to PaymentGatewayActivity here.
            wallet.type(R.id.rechargeAmountET, "2")
            wallet.tap(R.id.confirmRecharge)
            wallet.next(PaymentGatewayActivity::class.java)
        }
    }

    /** A user without an e-mail recharges; the card page asks for one. */
    private fun cardPageAsksForEmail(backend: BackendStub): PaymentGatewayActivity {
        // The user is logged in with no user given. The rest of the flow expects the card page to
        // ask for an e-mail, so this user has none.
        Host.logIn(backend)
        val wallet = drawer("Payments")
        wallet.type(R.id.rechargeAmountET, "10")
        wallet.tap(R.id.confirmRecharge)
        // The method returns once the card page's dialog is a MaterialDialog, which is the e-mail
        // prompt.
        return wallet.next(PaymentGatewayActivity::class.java).also { Host.runUntil(it) { dialog() is MaterialDialog } }
    }

    @Test
    fun aUserWithoutAnEmailIsAskedForOneAndAMalformedOneKeepsTheButtonOffThenItIsSaved() {
        Host.startBackend().use { backend ->
            val gateway = cardPageAsksForEmail(backend)
            val ask = dialog() as MaterialDialog
            // Without a domain the address is refused: the positive button stays disabled and the
            // field shows the invalid-e-mail error.
            ask.getInputField().setText("sara@")
            assertFalse(ask.getActionButton(WhichButton.POSITIVE).isEnabled)
            assertEquals(app.getString(R.string.error_invalid_email), ask.getInputField().error)
            ask.getInputField().setText("sara@example.com")
            assertTrue(ask.getActionButton(WhichButton.POSITIVE).isEnabled)
            ask.getActionButton(WhichButton.POSITIVE).performClick()
            // The test waits on the saved preference, then checks users[0]. Together these show
            // that both the device and the backend kept the address. users[0] is the only user
            // this backend holds.
            Host.runUntil(gateway) { UserPreferences().userEmail == "sara@example.com" }
            assertEquals("sara@example.com", backend.users[0].email)
        }
    }

    /**
     * The helper fills the prompt and presses its positive button in one step, so dialog() must
     * still be the e-mail prompt.
     */
    private fun answerEmail(email: String) =
        (dialog() as MaterialDialog).run { getInputField().setText(email); getActionButton(WhichButton.POSITIVE).performClick() }

    @Test
    fun anEmailForAUserTheServerNoLongerKnowsSaysItFailed() {
        Host.startBackend().use { backend ->
            val gateway = cardPageAsksForEmail(backend)
            // Clearing the users before answering makes the save fail. The card page then shows
            // the failure toast and stays open.
            backend.users.clear()
            answerEmail("sara@example.com")
            assertEquals(app.getString(R.string.failed), gateway.toast())
            assertFalse(gateway.isFinishing)
        }
    }

    @Test
    fun theCardPageStaysWhenTheServerForgetsTheUserRightAfterSavingTheEmail() {
        Host.startBackend().use { backend ->
            val gateway = cardPageAsksForEmail(backend)
            answerEmail("sara@example.com")
            // The save succeeds first. Only then are the users cleared, and after settling, the
            // card page must still be open even though later calls for that user fail.
            Host.runUntil(gateway) { backend.users[0].email == "sara@example.com" }
            backend.users.clear()
            gateway.settle()
            assertFalse(gateway.isFinishing)
        }
    }

    @Test
    fun thePassbookPagesThroughTheStatementADayAGroupNewestFirst() {
        Host.startBackend().use { backend ->
            val sara = user(backend)
            // 24 × 3600 × 1000 = 86,400,000 ms, so top-up n is dated n days back.
            val day = 24 * 3600 * 1000L
            (1..12).forEach { backend.transactions.add(arrayOf(sara.id, it.toDouble(), "Top-up $it", Date(System.currentTimeMillis() - it * day))) }
            // This entry has no date. The assertions expect it in the first and newest group,
            // today.
            backend.transactions.add(arrayOf(sara.id, -2.5, "Shipment 1001"))
            val statement = passbook()
            val groups = statement.findViewById<RecyclerView>(R.id.statementListRV)
            Host.runUntil(statement) { groups.adapter != null }
            // Scrolling toward the end lets the list load further groups. The wait then needs all
            // 13 of them: today plus one for each of the 12 days back.
            groups.scrollToPosition(9)
            Host.runUntil(statement) { groups.adapter!!.itemCount == 13 }
            val rows = groups.rows()
            assertFalse(statement.findViewById<View>(R.id.emptyTransactionTV).isShown)
            // Today's group holds only the -2.5 entry, shown with three decimals as "-2.500".
            val today = rows[0].findViewById<RecyclerView>(R.id.statementSublistRV).rows().single()
            assertEquals("-2.500" to "Shipment 1001", today.text(R.id.amountTV) to today.text(R.id.reasonTV))
            // The other twelve groups hold one top-up each, newest first: Top-up 1 from one day
            // back through Top-up 12 from twelve days back.
            assertEquals((1..12).map { "Top-up $it" }, rows.drop(1).map { it.findViewById<RecyclerView>(R.id.statementSublistRV).rows().single().text(R.id.reasonTV) })
        }
    }

    @Test
    fun aPaidOfferGoesThroughTheCardPageUnpaidThenPaidAndItsSuccessLeadsToTheWallet() {
        Host.startBackend().use { backend ->
            val sara = user(backend)
            backend.offers.add(BackendStub.Offer().apply { id = 7; type = "OFFER"; name = "Nine KD pack"; amount = 9.0; positive = "Great" })
            backend.offers.add(BackendStub.Offer().apply { id = 8; type = "COMPANY"; name = "Shop discount" })
            val offers = drawer("Offers")
            // Only the paid offer's row shows and there is one tab, because this backend leaves
            // OTHER_OFFERS unset.
            val row = offers.list<WagonOffersFragment>(R.id.pastBookingsRV).rows().single()
            assertEquals("Nine KD pack", row.text(R.id.offerTV))
            val tabs = offers.findViewById<TabLayout>(R.id.sliding_tabs)
            assertEquals(listOf(app.getString(R.string.wagon_offers)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

            row.performClick()
            assertTrue(offers.payByCard().contains("Result=NOT+CAPTURED"))
            assertEquals(app.getString(R.string.payment_failed), offers.toast())
            // An unpaid card payment moves nothing: the wallet stays 0 and no one is recorded as
            // taking the offer.
            assertEquals(0.0 to emptySet<Int>(), sara.wallet to backend.offers[0].takenBy)

            backend.knetResult = "CAPTURED"
            row.performClick()
            offers.payByCard()
            val success = (offers as MyOffersActivity).supportFragmentManager
            // The success dialog is found by its tag, and the test waits until its view exists.
            Host.runUntil(offers) { success.findFragmentByTag("offerDialogFragment")?.view != null }
            val box = success.findFragmentByTag("offerDialogFragment")!!.requireView()
            // The box's button carries the offer's positive text.
            assertEquals("Great", box.findViewById<WagonButton>(R.id.confirmCL2).text)
            // Once paid, the offer's 9 KD reaches the wallet and the user is recorded in takenBy.
            assertEquals(9.0 to setOf(sara.id), sara.wallet to backend.offers[0].takenBy)
            box.findViewById<View>(R.id.viewPassbookTVLabel).performClick()
            opened().of(WalletActivity::class.java)
        }
    }

    @Test
    fun aScreenRotatedOnTheCardPageShowsThePaidOffersSuccessAndTheBoxClosesOnTheNextRotation() {
        Host.startBackend().use { backend ->
            user(backend)
            backend.knetResult = "CAPTURED"
            backend.offers.add(BackendStub.Offer().apply { id = 7; type = "OFFER"; name = "Nine KD pack"; amount = 9.0 })
            val offers = drawer("Offers")
            offers.list<WagonOffersFragment>(R.id.pastBookingsRV).rows().single().performClick()
            val gateway = offers.next(PaymentGatewayActivity::class.java)
            // The request code has to be read from the old screen before it is re-created, so that
            // it can be delivered to the new one.
            val request = shadowOf(offers).nextStartedActivityForResult
            // Rotated while the card page is up: Android hands the card page's answer to the re-created screen.
            val rotated = Host.recreate(offers) as MyOffersActivity
            gateway.cardPageAnswers()
            // The gateway's result code and intent go to the rotated screen under the old request
            // code.
            shadowOf(rotated).callOnActivityResult(request.requestCode, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
            rotated.shown<OfferSuccessTextDialogFragment>()
            // A second re-creation leaves no success dialog behind.
            val again = Host.recreate(rotated) as MyOffersActivity
            assertTrue(again.supportFragmentManager.fragments.none { it is OfferSuccessTextDialogFragment })
        }
    }

    /** The drawer's Offers with a paid offer and a company's offer, both lists shown. */
    private fun offersShown(backend: BackendStub): Activity {
        user(backend)
        // OTHER_OFFERS is turned on, so both the paid list and the company list get filled.
        backend.settings["OTHER_OFFERS"] = true
        backend.offers.add(BackendStub.Offer().apply { id = 7; type = "OFFER"; name = "Nine KD pack"; amount = 9.0 })
        backend.offers.add(BackendStub.Offer().apply { id = 8; type = "COMPANY"; name = "Shop discount" })
        // list() is called for both fragments only to wait until both adapters are set.
        return drawer("Offers").also { it.list<WagonOffersFragment>(R.id.pastBookingsRV); it.list<OtherOffersFragment>(R.id.upcomingRV) }
    }

    @Test
    fun offerListsThatArriveAfterTheScreenWasLeftReachOnlyTheScreenShownNow() {
        Host.startBackend().use { backend ->
            var offers = offersShown(backend)
            // The stand-in answers under its own lock: held, the lists that the rotated screen asks for come after it is rotated again.
            offers = synchronized(backend) { Host.recreate(Host.recreate(offers)) }
            // Each list holds exactly one row, so answers meant for the screens already gone added
            // nothing here.
            assertEquals("Nine KD pack", offers.list<WagonOffersFragment>(R.id.pastBookingsRV).rows().single().text(R.id.offerTV))
            assertEquals("Shop discount", offers.list<OtherOffersFragment>(R.id.upcomingRV).rows().single().text(R.id.offerTV))
            // Likewise when the network fails: a server that never answers drops the line after the second rotation.
            ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use {
                // The system property named by CustomRetroFitter.BACKEND_SETTING points requests
                // at that silent port.
                System.setProperty(CustomRetroFitter.BACKEND_SETTING, "http://127.0.0.1:${it.localPort}")
                offers = Host.recreate(Host.recreate(offers))
            }
            // The test waits until every dialog shown has closed before it checks the empty view.
            Host.runUntil(offers) { ShadowDialog.getShownDialogs().none { dialog -> dialog.isShowing } }
            offers.settle()
            // With no answer, the offers screen ends up showing its empty text.
            assertTrue(offers.findViewById<View>(R.id.emptyShipmentsTV).isShown)
        }
    }

    @Test
    fun offersTappedJustBeforeTheScreenIsRotatedOpenNothingAndTheRotatedScreenTakesTheTap() {
        Host.startBackend().use { backend ->
            val offers = offersShown(backend)
            // The rows of both lists are gathered before the lock is taken.
            val rows = offers.list<WagonOffersFragment>(R.id.pastBookingsRV).rows() + offers.list<OtherOffersFragment>(R.id.upcomingRV).rows()
            val rotated = synchronized(backend) {
                // These taps go out while the backend is held, and the screen is re-created before
                // any answer comes back.
                rows.forEach { it.performClick() }
                Host.recreate(offers)
            }
            // On the rotated screen, the company row still opens the details.
            rotated.list<OtherOffersFragment>(R.id.upcomingRV).rows().single().performClick()
            rotated.next(CompanyOfferDetailsActivity::class.java)
        }
    }

    @Test
    fun otherOffersShowAsASecondTabAndATapOpensTheCompanysDetails() {
        Host.startBackend().use { backend ->
            val sara = user(backend)
            backend.settings["OTHER_OFFERS"] = true
            backend.offers.add(BackendStub.Offer().apply { id = 8; type = "COMPANY"; name = "Shop discount"; description = "10% off at the shop" })
            val offers = drawer("Offers")
            val tabs = offers.findViewById<TabLayout>(R.id.sliding_tabs)
            // The second tab appears only after the backend answers, so the test waits on the tab
            // count.
            Host.runUntil(offers) { tabs.tabCount == 2 }
            assertEquals(app.getString(R.string.other_offers), tabs.getTabAt(1)!!.text.toString())
            // The pager moves to the second page so that its fragment is shown.
            offers.findViewById<ViewPager>(R.id.pager).currentItem = 1
            offers.list<OtherOffersFragment>(R.id.upcomingRV).rows().single().performClick()
            val details = offers.next(CompanyOfferDetailsActivity::class.java)
            assertEquals("10% off at the shop", details.text(R.id.descriptionText))
            // Opening the details records the user as having taken offer 8.
            assertEquals(setOf(sara.id), backend.offers[0].takenBy)
            // Taking it moved no money, so the passbook has no movement.
            val statement = passbook()
            statement.settle()
            assertTrue(statement.findViewById<View>(R.id.emptyTransactionTV).isShown)
        }
    }

    @Test
    fun pickPayAndCompanyBannerDialogsReportWhatWasChosen() {
        Host.startBackend().use { backend ->
            user(backend)
            val screen = drawer("Offers") as MyOffersActivity
            val heard = mutableListOf<String>()
            // Each call shows a fresh dialog starting from 0.0, types the amount and presses
            // confirm.
            fun pickPay(amount: String) {
                val pick = PickPayDialogFragment.getInstance(0.0, object : PickPayDialogFragment.PickPayDialogListener {
                    override fun onClearPickPayAmount() { heard += "clear" }
                    override fun onConfirmPickPayAmount(mPickPayAmount: Double) { heard += "confirm $mPickPayAmount" }
                    override fun onClose() { heard += "close" }
                })
                pick.show(screen.supportFragmentManager, "pickPay")
                // The dialog gets 100 ms of settling before its views are used.
                screen.settle(100)
                pick.requireDialog().findViewById<EditText>(R.id.pick_and_pay_amount_et).setText(amount)
                pick.requireDialog().findViewById<View>(R.id.confirmCL).performClick()
            }
            // Three amounts give three outcomes: 0 reports "clear", 12.5 reports "confirm 12.5",
            // and 60 reports nothing but raises an alert for the 50 KD limit. So heard holds
            // exactly two entries.
            pickPay("0")
            pickPay("12.5")
            pickPay("60")
            assertEquals(app.getString(R.string.maximum_50_kd), screen.alert())
            assertEquals(listOf("clear", "confirm 12.5"), heard)

            // The banner reuses the default offer image, an app resource.
            val offer = OfferResponseV2.Data.COMPANY(id = 8, positiveBtnText = "Take it", negativeBtnText = "Later", imageUrl = BackendStub.Offer().image)
            // The first banner is answered with its positive button and the second with the other.
            // drop(2) later skips the two pick-and-pay entries.
            listOf(R.id.confirmCL, R.id.confirmCancelShipment).forEach { button ->
                val banner = CompanyOfferBannerDialogFragment.getInstance(offer, object : CompanyOfferBannerDialogFragment.OfferDialogListener {
                    override fun acceptOffer(offerId: String) { heard += "accept $offerId" }
                    override fun skipOffer() { heard += "skip" }
                })
                banner.show(screen.supportFragmentManager, "banner")
                screen.settle(100)
                assertEquals("Take it", banner.requireDialog().findViewById<WagonButton>(R.id.confirmCL).text)
                banner.requireDialog().findViewById<View>(button).performClick()
            }
            assertEquals(listOf("accept 8", "skip"), heard.drop(2))
            // The banners are still open; Android re-creates them on rotation with no one to report to, so they close.
            val rotated = Host.recreate(screen) as MyOffersActivity
            assertTrue(rotated.supportFragmentManager.fragments.none { it is CompanyOfferBannerDialogFragment })
        }
    }
}

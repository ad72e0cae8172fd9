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
import com.talmeto.utils.payment.PaymentGatewayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Live trips: the ongoing list from Home's badge, tracking as the driver moves, the shipment sheet; the test plays the driver through Firebase. */
@RunWith(RobolectricTestRunner::class)
class LiveTripsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun deviceAllowsLocation() = Host.allowLocation()

    /** An order for now the server keeps, and its live record in Firebase at [status]. */
    private fun BackendStub.live(customer: Int, status: Int) = BackendStub.Shipment().apply {
        id = 1001 + shipments.size; master = id; this.customer = customer; this.status = status; model = 1; fare = 2.5; item = "Lamp"
        request = JsonParser.parseString("""{"shipment_package_name":"Lamp","drop_address":"Salmiya","payable_flag":true,"customer_id":$customer}""").asJsonObject
        Host.shipment(customer, id, status)
        record(customer, id, "payable_flag" to true, "shipment_package_name" to "Lamp", "drop_address" to "Salmiya")
    }.also { shipments.add(it) }

    private fun record(customer: Int, id: Int, vararg values: Pair<String, Any>) =
        values.forEach { (key, value) -> FirebaseDatabase.getInstance().getReference("shipments/customer/$customer/$id/$key").setValue(value) }

    private fun ongoing(): OnGoingTripsActivity {
        val home = Host.home()
        home.tap(R.id.onGoingTripsCountLayout)
        return Host.runUntil(home) { it is OnGoingTripsActivity && it.findViewById<RecyclerView>(R.id.tripsRV).adapter != null } as OnGoingTripsActivity
    }

    private fun OnGoingTripsActivity.payDialog(row: Int): View {
        findViewById<RecyclerView>(R.id.tripsRV).rows()[row].findViewById<View>(R.id.pay_now).performClick()
        Host.runUntil(this) { supportFragmentManager.fragments.any { it is ShipmentPaymentDialogFragment && it.view != null && it.isVisible } }
        return supportFragmentManager.fragments.filterIsInstance<ShipmentPaymentDialogFragment>().single().requireView()
    }

    @Test
    fun theOngoingListPaysByCardThenWalletOpensTrackingAndCancels() {
        Host.startBackend().use { backend ->
            val user = Host.logIn(backend)
            backend.users[0].apply { wallet = 10.0; email = "sara@example.com" }
            val first = backend.live(user, 2)
            backend.live(user, 10)
            backend.live(user, 6)
            val screen = ongoing()
            var rows = screen.findViewById<RecyclerView>(R.id.tripsRV).rows()
            assertEquals(listOf("Lamp", "Lamp"), rows.map { it.findViewById<TextView>(R.id.itemNameTV).text.toString() })

            var pay = screen.payDialog(0)
            assertEquals("${app.getString(R.string.kuwait_dinar)} 2.50", pay.findViewById<TextView>(R.id.shipment_detail_total_fare).text.toString())
            pay.findViewById<RadioButton>(R.id.knetRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            val gateway = Host.runUntil(screen) { it is PaymentGatewayActivity }
            gateway.cardPageAnswers()
            answer(screen, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
            assertEquals(app.getString(R.string.payment_failed), screen.toast())

            pay.findViewById<RadioButton>(R.id.walletRadioButton).performClick()
            pay.findViewById<View>(R.id.confirmCL).performClick()
            Host.runUntil(screen) { ShadowToast.showedToast(app.getString(R.string.payment_successful)) }
            Host.runUntil(screen) { screen.supportFragmentManager.fragments.none { it is ShipmentPaymentDialogFragment } }
            assertEquals(2 to 7.5, first.paymentStatus to backend.users[0].wallet)
            rows = screen.findViewById<RecyclerView>(R.id.tripsRV).rows()
            assertTrue(rows[0].findViewById<View>(R.id.paidTV).isShown)

            rows[0].performClick()
            val track = opened()
            track.of(ShipmentDetailTrackingActivity::class.java)
            assertEquals(first.id.toLong(), track!!.getLongExtra("shipment_id", 0))

            pay = screen.payDialog(1)
            pay.findViewById<View>(R.id.confirmCancelShipment).performClick()
            assertEquals(app.getString(R.string.cancel_shipment_body), screen.alert())
            tapOk()
            Host.runUntil(screen) { screen.isFinishing }
            assertEquals(listOf(2, 7, 6), backend.shipments.map { it.status })
            assertEquals(7L, FirebaseDatabase.getInstance().read("shipments/customer/$user/${backend.shipments[1].id}/status").value.let { (it as Number).toLong() })
        }
    }
}

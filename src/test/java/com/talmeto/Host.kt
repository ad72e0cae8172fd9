package com.talmeto

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.IntentService
import android.app.Service
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.android.gms.maps.model.LatLng
import com.talmeto.home.HomeActivity
import com.talmeto.home.SelectLocationPickerActivity
import com.talmeto.models.Custom.AddressSelectionModal
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.utils.payment.PaymentGatewayActivity
import com.talmeto.utils.preferences.UserPreferences
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.io.File
import java.time.Duration

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
/** Runs until this screen shows its dialog fragment of type [T], and returns the dialog's view. */
inline fun <reified T : Fragment> FragmentActivity.shown(): View {
    Host.runUntil(this) { supportFragmentManager.fragments.any { it is T && it.isVisible } }
    return supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
}
fun <T : Activity> Activity.next(type: Class<T>): T = type.cast(Host.runUntil(this) { type.isInstance(it) })

/** Waits for the app's alert and returns its text. */
fun Activity.alert(): String {
    Host.runUntil(this) { dialog()?.findViewById<TextView>(R.id.dialogMessage) != null }
    return dialog()!!.findViewById<TextView>(R.id.dialogMessage).text.toString()
}

fun tapOk() = dialog()!!.findViewById<View>(R.id.dialogOkButton).performClick()

fun Activity.toast(): String? {
    Host.runUntil(this) { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/** The screen the app asked Android for next, after a short delay (the drawer's); those screens' own tests run them. */
fun opened(): Intent? {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

fun Intent?.of(type: Class<*>) = assertEquals(type.name, this?.component?.className)

/** Android answers the screen [activity] opened last for a result, in place of that screen. */
fun answer(activity: Activity, code: Int, data: Intent?) {
    val request = shadowOf(activity).nextStartedActivityForResult
    val app = shadowOf(RuntimeEnvironment.getApplication())
    if (app.peekNextStartedActivity()?.filterEquals(request.intent) == true) app.nextStartedActivity
    shadowOf(activity).receiveResult(request.intent, code, data)
}

/** The user taps a place box on Home; the picker it opens hands back the place chosen, as the picker's own test shows. */
fun HomeActivity.pick(box: Int, at: LatLng, name: String) {
    tap(box)
    val picker = shadowOf(this).nextStartedActivityForResult
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.of(SelectLocationPickerActivity::class.java)
    assertEquals(HomeActivity.SHOP_SELECTION_REQUEST_CODE, picker.requestCode)
    val place = AddressSelectionModal().apply { mLat = "${at.latitude}"; mLng = "${at.longitude}"; mGoogleAddress = name }
    shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("address", Gson().toJson(place)))
}

/** What the screen handed back on finishing, in the picker's form. */
fun Activity.handedBack(): AddressSelectionModal {
    Host.runUntil(this) { isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    return Gson().fromJson(shadowOf(this).resultIntent.getStringExtra("address"), AddressSelectionModal::class.java)
}

/** The drawer row titled [title] on Home. */
fun HomeActivity.drawerRow(title: String): View =
    findViewById<RecyclerView>(R.id.navigationRV).rows().first { it.findViewById<TextView>(R.id.navtitleTV).text == title }

/** Opens the drawer row titled [title] and runs until its screen is up. */
fun HomeActivity.openFromDrawer(title: String): Activity {
    drawerRow(title).performClick()
    return Host.runUntil(this) { it !== this }
}

/** The user taps [box], picks the gallery in the app's image dialog, and the gallery hands back [file]. */
fun Activity.pickFromGallery(box: View, file: File) {
    box.performClick()
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
    answer(this, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
}

/** All rows of a list, laid out as on a large screen. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 4000, 4000)
    return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
}

/** Runs the app for a moment, so that answers already due arrive. */
fun Activity.settle(ms: Long = 500) {
    val end = System.currentTimeMillis() + ms
    Host.runUntil(this) { System.currentTimeMillis() > end }
}

/** The host's part under Robolectric: the backend stand-in, the launcher, and starting what the app asks to start. */
object Host {
    fun startBackend(): BackendStub {
        val backend = BackendStub.start()
        System.setProperty(CustomRetroFitter.BACKEND_SETTING, backend.url)
        return backend
    }

    /** Stores a session for a user of the backend, as a completed sign-in does. */
    fun logIn(backend: BackendStub, user: BackendStub.User = backend.newUser("55512345").apply { registered = true; name = "Sara" }): Int {
        UserPreferences().storeUserPreferences(Gson().fromJson("""{"data":[{"api_token":"${user.token}","customer_data":
            [{"customer_id":${user.id},"customer_mobile":"${user.mobile}","customer_name":"${user.name}","customer_type":${user.type}}]}]}""",
            VerifyOTPResponse::class.java))
        return user.id
    }

    /** The server side of a shipment: its status under the customer in Firebase. */
    fun shipment(customer: Int, id: Int, status: Int, paymentStatus: Int = 0) = FirebaseDatabase.getInstance()
        .getReference("shipments/customer/$customer/$id")
        .setValue(mapOf("shipment_id" to id, "customer_id" to customer, "status" to status, "model_id" to 1, "payment_status" to paymentStatus,
            "pickup_latitude" to "29.3759", "pickup_longitude" to "47.9774", "drop_latitude" to "29.3375", "drop_longitude" to "48.0260"))

    /** The user has allowed what Home asks for (storage, location), location is on and the device has a fix there. */
    fun allowLocation(latitude: Double = 29.3759, longitude: Double = 47.9774) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    /** Home, run until the map has the device's fix and the nearby scan has set the booking buttons. */
    fun home(): HomeActivity {
        val home = launch(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)) as HomeActivity
        runUntil(home) { HomeActivity.mLastLocation != null && it.findViewById<View>(R.id.confirmWagonCLLayout).isShown }
        home.settle()
        return home
    }

    fun launch(intent: Intent): Activity {
        startProviders()
        val name = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get()
    }

    private val controllers = java.util.WeakHashMap<Activity, ActivityController<out Activity>>()

    /** Android re-creates [activity] as on rotation: it saves its state, is destroyed and is built again from that state. */
    fun recreate(activity: Activity): Activity {
        val again = controllers.remove(activity)!!.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        return again.get().also { controllers[it] = again }
    }

    private var providersOf: Application? = null

    /** Android creates the manifest's content providers when the app starts (the Facebook SDK initialises in one). */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (providersOf === app) return
        providersOf = app
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    fun launchLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Android runs a service of the app that the app starts: an IntentService handles the intent and stops. */
    private fun runService(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        val service = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: return
        if (service.packageName != app.packageName) return
        val type = Class.forName(service.name)
        @Suppress("UNCHECKED_CAST")
        if (IntentService::class.java.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type as Class<IntentService>, intent).create().handleIntent().destroy()
        } else {
            Robolectric.buildService(type as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Runs the main looper with the clock moving as on a device, plays videos to their end, runs the services and
     * launches each activity of the app that the app starts, until [done] holds. Screens of the system (permission requests, settings) are left
     * to the system: the app stays on its screen.
     */
    fun runUntil(first: Activity, timeoutMs: Long = 20000, done: (Activity) -> Boolean): Activity {
        var current = first
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + timeoutMs
        while (!done(current)) {
            check(System.currentTimeMillis() < end) { "timed out on ${current.javaClass.name}: ${texts(current)}" }
            shadowOf(Looper.getMainLooper()).idle()
            views(current.window.decorView).filterIsInstance<VideoView>().forEach { video ->
                shadowOf(video).onCompletionListener?.onCompletion(null)
            }
            app.nextStartedService?.let { runService(it) }
            val next = app.nextStartedActivity
            val ours = next?.let { RuntimeEnvironment.getApplication().packageManager.resolveActivity(it, 0) }
                ?.activityInfo?.packageName == RuntimeEnvironment.getApplication().packageName
            if (ours) current = launch(next!!) else {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
        return current
    }

    fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    fun texts(activity: Activity): List<String> = views(activity.window.decorView)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }
        .map { (it as TextView).text.toString() }
}

/**
 * The host's part on the KNET card page this gateway (PaymentGatewayActivity) loaded: the web view follows the page
 * to KNET's result page, and the gateway's own page client reads that address. Returns it.
 */
fun Activity.cardPageAnswers(): String {
    val web = findViewById<WebView>(R.id.payment_webview)
    Host.runUntil(this) { shadowOf(web).lastLoadedUrl != null }
    val end = URL(shadowOf(web).lastLoadedUrl).openConnection().apply { getInputStream().close() }.url.toString()
    shadowOf(web).webViewClient.onPageFinished(web, end)
    return end
}

/** The gateway this screen opened for a result runs the card page; Android hands its answer back. */
fun Activity.payByCard(): String {
    val gateway = next(PaymentGatewayActivity::class.java)
    val end = gateway.cardPageAnswers()
    answer(this, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
    return end
}

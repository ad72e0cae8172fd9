package com.talmeto

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import backendstub.BackendStub
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part under Robolectric: the backend stand-in, the launcher, and starting what the app asks to start. */
object Host {
    fun startBackend(): BackendStub {
        val backend = BackendStub.start()
        System.setProperty(CustomRetroFitter.BACKEND_SETTING, backend.url)
        return backend
    }

    fun launch(intent: Intent): Activity {
        startProviders()
        val name = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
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

    /**
     * Runs the main looper with the clock moving as on a device, plays videos to their end and launches each activity
     * of the app that the app starts, until [done] holds. Screens of the system (permission requests, settings) are left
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

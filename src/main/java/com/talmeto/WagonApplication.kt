/*
 * Sets up process-wide services when the app starts. It records itself for static access, turns on
 * disk persistence for Firebase Realtime Database, starts Branch, raises logging for the
 * com.amazonaws logger, configures OneSignal and installs a shared Picasso. When a push
 * notification is opened, CustomNotificationOpenHandler reads it and passes its fields to
 * RedirectionController.
 */
package com.talmeto

import android.app.Application

import com.google.firebase.database.FirebaseDatabase
import com.jakewharton.picasso.OkHttp3Downloader
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.squareup.picasso.Picasso
import com.talmeto.utils.RedirectionController

import io.branch.referral.Branch

import java.util.logging.Level
import java.util.logging.Logger

class WagonApplication : Application() {

    companion object {
        private lateinit var instance: WagonApplication

        private fun setInstance(application: WagonApplication) {
            instance = application
        }

        /**
         * Reads the lateinit field, so calling this before onCreate throws
         * UninitializedPropertyAccessException.
         */
        fun getInstance(): WagonApplication {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Persistence has to be switched on before any other use of the database, which is why
        // this call comes before the other setup.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        Branch.enableLogging()
        Branch.getAutoInstance(this)

        initAmazonLogging()
        initOneSignal()
        initPicasso()
    }

    private fun initPicasso() {
        // The downloader's disk cache is capped at Long.MAX_VALUE bytes, which in effect sets no
        // size limit.
        val builder =
            Picasso.Builder(this).downloader(OkHttp3Downloader(this, Long.MAX_VALUE))
        val built = builder.build()
        built.setLoggingEnabled(true)
        // Picasso accepts a singleton only once, and only before its default instance is first
        // used; setting it during application start keeps that order.
        Picasso.setSingletonInstance(built)
    }

    private fun initOneSignal() {
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .setNotificationOpenedHandler(CustomNotificationOpenHandler())
            .init()
    }

    private fun initAmazonLogging() {
        val logger: Logger = Logger.getLogger("com.amazonaws")
        logger.level = Level.FINEST
    }

    /**
     * Does nothing when the result or its additional data is absent. Missing keys get defaults,
     * "1" for type and empty strings for the ids, and all four values go to RedirectionController.
     */
    class CustomNotificationOpenHandler : OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(result: OSNotificationOpenResult?) {
            if (result != null) {
                val payload = result.notification.payload.additionalData
                if (payload != null) {
                    val type = payload.optString("type", "1")
                    val customerId = payload.optString("customer_id", "")
                    val driverId = payload.optString("driver_id", "")
                    val shipmentId = payload.optString("shipment_id", "")

                    RedirectionController(
                        shipmentId,
                        customerId,
                        driverId,
                        type
                    ).initRedirection()
                }
            }
        }

    }

}

/*
 * An open base activity that subclasses extend to get session checking, app-language setup, a
 * location-settings prompt, push-notification tagging and shared dialog and animation helpers.
 * onCreate locks portrait, builds the BasePresenter, applies the stored language and stores a
 * FirebaseAnalytics instance in the companion. onResume then asks the presenter to validate the
 * session whenever isSessionCheckEnabled is true. onSessionExpired and onSessionValid are the
 * IBaseView callbacks for that check. mBasePresenter is lateinit, so it must be set in onCreate
 * before onResume reads it, or the access throws.
 */
package com.talmeto.base

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.talmeto.R
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.base.listener.IBaseView
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.preferences.UserPreferences
import io.zaltarix.androidlibrary.base.BaseActivity
import java.util.Locale
import org.json.JSONObject

open class WagonActivity : BaseActivity(), IBaseView {

    /***Firebase Analytics***/
    companion object {
        /**
         * Shared by every instance through the companion; it is null until the first onCreate, and
         * each later onCreate overwrites it with an instance for that activity.
         */
        var firebaseAnalytics: FirebaseAnalytics? = null
    }


    lateinit var mBasePresenter: BasePresenter
    /**
     * A subclass can set this to false before onResume runs to skip session validation for its
     * screen.
     */
    var isSessionCheckEnabled = true

    override fun onSessionExpired() {
        // Skips the dialog when the activity is going away; the catch below swallows any remaining
        // failure from showing it.
        if (!isFinishing && !isDestroyed) {
            try {
                // Because the dialog is not cancelable, its login button is the only way out. That
                // button clears the push tags, logs the user out, then opens the phone-number
                // screen.
                MaterialDialog(this).title(R.string.dialog_session_expired_login_title)
                        .message(R.string.dialog_session_expired_login_content)
                        .positiveButton(R.string.dialog_login_positive, click = {
                            disableTagsUnsubscribe()
                            UserPreferences().logout()
                            startActivityWithClearFlag(Intent(this, EnterPhoneNumberActivity::class.java))
                        }).cancelable(false).show()
            } catch (e: Exception) {
                //if view is destroyed
            }
        }
    }

    override fun getStringFromResource(mResourceID: Int): String {
        return getString(mResourceID)
    }

    override fun onSessionValid() {

    }

    override fun onResume() {
        super.onResume()
        if (isSessionCheckEnabled)
            // This runs on every resume, including the first one right after onCreate, so a screen
            // is checked each time it returns to the foreground.
            mBasePresenter.validateUserSession()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // This must be assigned here, before the first onResume reads it.
        mBasePresenter = BasePresenter(this)


        // This runs after super.onCreate because setLocale touches window.decorView.
        setLocale(UserPreferences().selectedLanguage)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }





    /**
     * This request code goes to startResolutionForResult, so the user's answer to the settings
     * dialog comes back to onActivityResult with this value, 15 unless a subclass changes it.
     */
    var REQUEST_CHECK_SETTINGS = 15

    internal fun checkLocationServices() {
        // This asks for high accuracy, with a 10000 ms interval and a fastest interval of 1 * 1000
        // = 1000 ms.
        val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval((1 * 1000).toLong())

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

        builder.setAlwaysShow(true)

        val task = LocationServices
                .getSettingsClient(this)
                .checkLocationSettings(builder.build())

        // On success nothing happens. Only RESOLUTION_REQUIRED opens the system dialog, and any
        // other status code is ignored.
        task.addOnCompleteListener { task ->
            try {
                // getResult rethrows the task's failure as ApiException when it is one, which
                // routes a failed check into the catch below.
                task.getResult(ApiException::class.java)
                // All location settings are satisfied. The client can initialize location
                // requests here.
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        // Cast to a resolvable exception.
                        val resolvable = exception as ResolvableApiException
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        resolvable.startResolutionForResult(this@WagonActivity, REQUEST_CHECK_SETTINGS)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
        }
    }


    fun sendUserTags() {
        if (UserPreferences().isUserLoggedIn) {
            // Tags are built and sent only for a logged-in user, and the JSON is logged first.
            val tags = JSONObject()
            tags.put("user_id", UserPreferences().userID)
            tags.put("user_type", UserPreferences().getUserType())
            Log.i("eeeNOT", Gson().toJson(tags))
            OneSignal.sendTags(tags)
        }

    }

    internal fun disableTagsUnsubscribe() {
        val tags = JSONObject()

        // These are the same two keys that sendUserTags sets, sent with empty values. The
        // session-expired dialog calls this before logout, while UserPreferences still holds the
        // session.
        tags.put("user_id", "")
        tags.put("user_type", "")
        OneSignal.sendTags(tags)
    }






    /**
     * start animation for activities views
     */
    fun startAnimation(mActivity: Activity, mAnimLayout: NestedScrollView) {
        // The work runs on a new thread that is started and not awaited, so the method returns at
        // once. The three startAnimation overloads differ only in the view type they accept.
        Thread(Runnable {
            // Background work here
            val controller: LayoutAnimationController

            //Apply the animation to the whole layout
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            // The 0.1f delay is a fraction of the animation's duration between children. For
            // example, a 300 ms fade would start each child 30 ms after the previous one.
            controller = LayoutAnimationController(animation, 0.1f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }

    /**
     * start animation for activities views
     */
    fun startAnimation(mActivity: Activity, mAnimLayout: ConstraintLayout) {
        Thread(Runnable {
            // Background work here
            val controller: LayoutAnimationController

            //Apply the animation to the whole layout
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            controller = LayoutAnimationController(animation, 0.1f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }


    /**
     * start animation for activities views
     */
    fun startAnimation(mActivity: Activity, mAnimLayout: RecyclerView) {
        Thread(Runnable {
            // Background work here
            val controller: LayoutAnimationController

            //Apply the animation to the whole layout
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)
            controller = LayoutAnimationController(animation, 0.1f)
            mAnimLayout.layoutAnimation = controller
        }).start()
    }


    /**
     * This stays "en" only until onCreate replaces it with the stored language.
     */
    var mSelectedUserLanguage = "en"

    private fun setLocale(mLanguage: String) {
        mSelectedUserLanguage = mLanguage
        val locale = Locale(mLanguage)
        // Locale.setDefault changes the default for the whole process, not just this activity.
        Locale.setDefault(locale)
        val config = resources.configuration
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        // The match on "ar" ignores case, so "AR" also gives right-to-left. Every other language
        // gets left-to-right, and the version check leaves the direction unchanged below API 17.
        if (mLanguage.equals("ar", ignoreCase = true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

    }


    fun showAlertPopupSingleButton(mTitle: String, mBody: String, positiveBtnText: String, cancelable: Boolean, myDialogueSingleButton: MyDialogueSingleButton?) {
        // The caller's listener is wrapped so that it may be null. A click then just forwards
        // through the safe call, and the activity is passed as the context.
        CustomDialog().showAlertPopupSingleButton(mTitle, mBody, positiveBtnText, cancelable, object : MyDialogueSingleButton {
            override fun onPositiveClick() {

                myDialogueSingleButton?.onPositiveClick()

            }

        }, this)

    }

    fun showAlertPopupDoubleButton(mTitle: String, mBody: String, positiveBtnText: String, negativeBtnText: String, cancelable: Boolean, myDialogueDoubleButton: MyDialogueDoubleButton?) {
        // Both button callbacks forward through safe calls, so a null listener makes either button
        // a no-op apart from what CustomDialog itself does.
        CustomDialog().showAlertPopupDoubleButton(mTitle, mBody, positiveBtnText, negativeBtnText, cancelable, object : MyDialogueDoubleButton {
            override fun onPositiveClick() {
                myDialogueDoubleButton?.onPositiveClick()
            }

            override fun onNegativeClick() {
                myDialogueDoubleButton?.onNegativeClick()
            }

        }, this)
    }

    /*************Firebase Section******************/

    fun CrashLyticsLogEvent() {
    }
    /*************Firebase Section******************/

}

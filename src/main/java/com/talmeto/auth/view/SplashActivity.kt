package com.talmeto.auth.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.constraintlayout.widget.ConstraintSet
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.talmeto.R
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.home.HomeActivity
import com.talmeto.models.response.AppVersionResponse
import com.talmeto.models.response.BranchResponse
import com.talmeto.utils.DateTimeManagement
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.RedirectionController
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import io.branch.referral.Branch
import io.branch.referral.BranchError
import kotlinx.android.synthetic.main.activity_splash.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : WagonActivity() {
    var isVideoFinished = false
    var isVersionCheckFinished = false
    var isUpdateRequired = false
    var mIsFromGuest: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSessionCheckEnabled(false)

        setContentView(R.layout.activity_splash)

        val uri = Uri.parse("android.resource://"+packageName+"/"+R.raw.splash)

        myvideo.setVideoURI(uri)
        DateTimeManagement().LoadManagement()
        // The listener restarts playback, so the video loops; only the first completion marks it
        // finished and rechecks the version.
        myvideo.setOnCompletionListener {
                myvideo.start()
            if (!isVideoFinished) {
                isVideoFinished = true
                checkAppVersion()
            }
        }
        myvideo.setZOrderOnTop(true)
        myvideo.start()

        // This first call runs while isVideoFinished is false, so it fetches the version. The
        // later call from the completion listener skips the request and only tries to navigate.
        checkAppVersion()

        // Only the presence of the extra matters; its value is never read.
        mIsFromGuest = intent.hasExtra("login_is_from_guest")

        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP)

    }



    private fun checkAppVersion() {
        if (isVideoFinished) {
            startNextActivity()
            return
        }
        val call = WagonServicesHelper().wagonServices.getAppVersion("android")
        call.enqueue(object : Callback<AppVersionResponse> {
            override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {
                isVersionCheckFinished = true
                startNextActivity()
            }

            override fun onResponse(
                call: Call<AppVersionResponse>,
                response: Response<AppVersionResponse>
            ) {
                // A missing body, missing data or an empty list counts as a finished check with no
                // update, so launch is not blocked.
                if (response.body() == null || response.body()?.data == null || response.body()!!.data!!.isEmpty()) {
                    isVersionCheckFinished = true
                    startNextActivity()
                    return
                }

                try {
                    // This is a plain string comparison against the built-in version. Any
                    // difference, including a lower server version, sets isUpdateRequired.
                    if ("3.25" != response.body()!!.data!![0].version)
                    {
                        isVersionCheckFinished = true
                        isUpdateRequired = true
                    Log.d("eee versionAPP", "3.25")
                    response.body()!!.data!![0].version?.let { Log.d("eee versionSERVER", it)
                    }
                    presentUpdatePopup(response.body()!!.data!![0])
                }
                else {
                    isVersionCheckFinished = true

                    startNextActivity()
                    return

                }

                } catch (e: Exception) {
                    isVersionCheckFinished = true
                    startNextActivity()
                }
            }
        })
    }

    private fun presentUpdatePopup(versionData: AppVersionResponse.Data) {
        // The popup waits for the first video completion, checking again every second.
        if (!isVideoFinished) {
            Handler().postDelayed({
                presentUpdatePopup(versionData)
            }, 1000);
            return
        }
        // Any language other than "en" gets the Arabic title and message.
        val isEn = UserPreferences().selectedLanguage == "en"
        val title = if (isEn) versionData.title else versionData.title_ar
        val msg = if (isEn) versionData.msg else versionData.msg_ar

        // 0 is an optional update: "later" clears the flag and continues. 1 offers no way past the
        // dialog. 2 or any other value continues without a dialog.
        when (versionData.isForceUpdate) {
            0 -> {
                CustomDialog().showAlertPopupDoubleButton(title!!, msg!!,
                        getString(R.string.update_now),
                        getString(R.string.update_later),
                        false,
                        object : MyDialogueDoubleButton {
                    override fun onPositiveClick() {
                        updateApp()
                    }

                    override fun onNegativeClick() {
                        isUpdateRequired = false
                        startNextActivity()
                    }
                }, this)
            }
            1 -> {
                CustomDialog().showAlertPopupSingleButton(title!!, msg!!,
                        getString(R.string.update_now),
                        false,
                        object : MyDialogueSingleButton {
                    override fun onPositiveClick() {
                        updateApp()
                    }
                }, this)
            }
            2 -> {
                isUpdateRequired = false
                startNextActivity()
            }
            else -> {
                isUpdateRequired = false
                startNextActivity()
            }
        }
    }

    private fun updateApp() {
        val appPackageName = packageName
        // This falls back to the web store page when no app handles the market: scheme.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }
    /**
     * Both the video listener and the version callback call this. Navigation happens only after
     * both have finished and no update is pending, so whichever finishes last triggers it.
     */
    private fun startNextActivity() {
        if (isFinishing) {
            return
        }
        // A zero delay defers the check until after the current callback has returned.
        Handler().postDelayed({
            if (isVideoFinished && isVersionCheckFinished) {
                if (!isUpdateRequired) {
                    checkBranchLink()
                }
            }
        }, 0)

    }


    private fun checkBranchLink() {

        val branch: Branch = Branch.getInstance()

        // Link parameters are read from the current intent's data, which onNewIntent keeps up to
        // date. An error, or a payload with no non-empty type, falls through to normal routing.
        branch.initSession(Branch.BranchReferralInitListener { referringParams, error ->
            if (error == null) {
                Log.e("BRANCH SDK", referringParams.toString())
                val response: BranchResponse? =
                        Gson().fromJson(referringParams.toString(), BranchResponse::class.java)
                if (response?.type != null && response.type?.isNotEmpty() == true) {
                    RedirectionController(response.shipmentId, response.customerId,
                            response.driverId, response.type) { proceedNext() }.initRedirection()
                } else proceedNext()
            } else {
                proceedNext()
            }
        },
                intent.data,
                this)


    }

    /**
     * Logged-out users go to phone entry and logged-in users go home. Only the home route also
     * calls finish().
     */
    private fun proceedNext() {
        if (mIsFromGuest) {
            if (!UserPreferences().isUserLoggedIn)
                startActivityWithClearFlag(Intent(this@SplashActivity, EnterPhoneNumberActivity::class.java))
            else {
                startActivityWithClearFlag(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }
        } else {
            if (!UserPreferences().isUserLoggedIn)
                startActivityWithClearFlag(Intent(this@SplashActivity, EnterPhoneNumberActivity::class.java))
            else {
                startActivityWithClearFlag(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }
        }
    }

    private fun changeBackground(language: String) {
        if (language == "en") {
            splashLanguageEnTV.text = "EN"
        } else {
            splashLanguageEnTV.text = "AR"
        }
    }

    private fun restartInstance() {
        val packageManager = baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        finish()
        startActivity(intent)
    }

    private fun showComponents() {
        val set = ConstraintSet()
        set.clone(this, R.layout.activity_enter_phone_no)
        set.applyTo(splash)
    }

    /**
     * Opens the home screen after a delay: 1 second for guests (only when logged in),
     * otherwise 3 seconds.
     */
    private fun finishSplash() {
        if (mIsFromGuest) {
            Handler().postDelayed({
                if (UserPreferences().isUserLoggedIn) {
                    startActivityWithClearFlag(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }, 1000)
        } else {
            Handler().postDelayed({
                if (!UserPreferences().isUserLoggedIn) {
                    startActivityWithClearFlag(Intent(this, HomeActivity::class.java))
                } else {
                    startActivityWithClearFlag(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }, 3000)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent.data see the newest launch.
        this.intent = intent
    }

}

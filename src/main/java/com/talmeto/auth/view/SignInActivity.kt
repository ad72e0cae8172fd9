/*
 * Runs the OTP sign-in screen for the mobile number stored in UserPreferences. The text of
 * phoneNumberET is compared with the stored OTP. On a match,
 * LoginPresenter.initiateOTPVerification receives only that code for returning users, or the
 * profile name and an optional referral code for new ones. The OTP callbacks dismiss the progress
 * dialog and then either alert or navigate. A two-minute CountDownTimer writes the remaining time
 * into the resend label and sets isTimerFinished. That flag gates a Retrofit resend call, which
 * restarts the timer when it succeeds, and onDestroy cancels the timer.
 */
package com.talmeto.auth.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.talmeto.auth.listener.ILoginView
import com.talmeto.auth.presenter.LoginPresenter
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.home.HomeActivity
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.ResentOTPResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.WagonServicesHelper

import com.talmeto.R

import kotlinx.android.synthetic.main.activity_sign_in.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for login
 */
class SignInActivity : WagonActivity(), ILoginView {
    /**
     * Kept so onDestroy can cancel it. Each call to initCountDownTimerForOTP replaces it with a
     * newly started timer.
     */
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Set false when a countdown starts and true only in onFinish. While it is false, the resend
     * click does nothing.
     */
    var isTimerFinished = false
    /**
     * Read in onOTPVerificationSuccess to choose between returning a result and opening home.
     */
    var mIsFromGuest = false

    lateinit var mLoginPresenter: LoginPresenter
    override fun onBusinessCustomerLoginFailed(mErrorMessage: String) {

    }

    override fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse) {

    }

    override fun onVerifyMobileMessage(mErrorMessage: String) {
        TODO("not implemented")
    }


    override fun onVerifyMobileFailed(mErrorMessage: String) {
    }

    override fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse) {
    }

    override fun onOTPVerificationFailed(mErrorMessage: String) {
        destroyDialog()
        showMsgAlert(mErrorMessage)
    }

    override fun onOTPVerificationNameFailed(mErrorMessage: String) {
        destroyDialog()
        val msg = getString(R.string.error_invalid_name)
        showMsgAlert(msg)
    }
    override fun onEmailInvalid() {}
    override fun onPasswordInvalid() {}

    override fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse) {
        destroyDialog()
        if (mIsFromGuest) {
            // Guest flow: the caller receives RESULT_OK and this screen closes instead of opening
            // home.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            this@SignInActivity.startActivityWithClearFlag(Intent(this, HomeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSessionCheckEnabled = false
        setContentView(R.layout.activity_sign_in)
        mLoginPresenter = LoginPresenter(this@SignInActivity)
        // hasExtra checks only that the key is present, so any value under "login_is_from_guest"
        // selects the guest flow.
        mIsFromGuest = intent.hasExtra("login_is_from_guest")
        setUI()
        initControls()
    }


    private fun showMsgAlert(msg: String) {
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton("", msg, getString(android.R.string.ok), false, null, this@SignInActivity)
    }

    private fun initControls() {
        verifyOtpCL.setOnClickListener {
            val mOtpNumber = UserPreferences().getUserRegistrationOTP()
            // The comparison ignores case. A mismatch shows the invalid-OTP alert and makes no
            // presenter call.
            if (mOtpNumber.equals(phoneNumberET.text.toString(), true)) {
                this@SignInActivity.showProgressDialog("")
                if (UserPreferences().isUserRegisteredBefore()) {
                    // Returning users have the name field hidden by setUI, so an empty name and
                    // referral code are sent.
                    mLoginPresenter.initiateOTPVerification("", phoneNumberET.text.toString(), "")
                } else {
                    // Stays "" unless the intent carries a "refCode" extra.
                    var refCode: String? = ""
                    if (intent.hasExtra("refCode")) {
                        refCode = intent.getStringExtra("refCode")
                    }
                    mLoginPresenter.initiateOTPVerification(profileNameET.text.toString(), phoneNumberET.text.toString(), refCode!!)
                }
            } else {
                showMsgAlert(getString(R.string.error_otp_number_invalid))
            }
        }

        // Started as soon as the controls are wired, so resending stays locked for the first 120
        // seconds.
        initCountDownTimerForOTP()
        // Resending is only allowed once the countdown has run out
        resentButtonTimerTV.setOnClickListener {
            // Taps before the countdown ends are ignored with no message.
            if (isTimerFinished) {
                showProgressDialog("")
                WagonServicesHelper().wagonServices
                        .resendOTPCustomer(UserPreferences().getRegisteredMobileNumber(), TelephoneUtils().getNumberPrefix())
                        .enqueue(object : Callback<ResentOTPResponse> {
                            override fun onFailure(call: Call<ResentOTPResponse>?, t: Throwable?) {
                                // A network failure only closes the dialog; no toast is shown and
                                // the timer is not restarted.
                                destroyDialog()
                            }

                            override fun onResponse(call: Call<ResentOTPResponse>?, response: Response<ResentOTPResponse>?) {
                                destroyDialog()
                                if (response != null) {
                                    // Elvis binds tighter than ==, so a missing body or status
                                    // becomes 0 and leads to the failure toast. Only a status of 1
                                    // counts as sent.
                                    if (response.body()?.status ?: 0 == 1) {
                                        Toast.makeText(this@SignInActivity, getString(R.string.otp_send_success_message), Toast.LENGTH_SHORT)
                                                .show()
                                        // A successful resend locks the button again for another
                                        // 120 seconds.
                                        initCountDownTimerForOTP()

                                    } else {
                                        Toast.makeText(this@SignInActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        })
            }
        }
    }

    fun initCountDownTimerForOTP() {
        isTimerFinished = false
        // Total 120000 ms with a tick every 1000 ms. Each tick rewrites the label through
        // millisecondsToTime.
        mCountDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resentButtonTimerTV.text = millisecondsToTime(millisUntilFinished)
            }

            override fun onFinish() {
                isTimerFinished = true
                resentButtonTimerTV.text = getString(R.string.resend_otp)
            }
        }.start()
    }

    private fun millisecondsToTime(milliseconds: Long): String {
        // Worked example: 65000 ms gives minutes 1 and seconds "5", which is padded to "05", so
        // the result is "1:05". 119000 ms gives "1:59".
        val minutes = milliseconds / 1000 / 60
        var seconds = ((milliseconds / 1000) % 60).toString()
        // Seconds are always below 60, so the substring only ever covers the whole two-character
        // string.
        seconds = if (seconds.length < 2) "0$seconds" else seconds.substring(0, 2)
        return "$minutes:$seconds"
    }

    private fun setUI() {
        initActionBar()
        // The registered mobile number is appended after a space to the existing help text.
        otpHelpTV.append(" " + UserPreferences().getRegisteredMobileNumber())
        // The name field is shown only to users not registered before, matching the branch in
        // initControls that sends its text.
        if (UserPreferences().isUserRegisteredBefore()) {
            profileNameET.visibility = View.GONE
        } else {
            profileNameET.visibility = View.VISIBLE
        }

    }

    private fun initActionBar() {
        val mToolbar = findViewById<View>(R.id.appBar) as Toolbar
        setSupportActionBar(mToolbar)
        titleTV.text = getString(R.string.sign_in)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()

            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from writing to views after the activity is gone.
        mCountDownTimer?.cancel()
    }

}

/*
 * Validates login, mobile and OTP input from the view, compares the OTP with the one stored in
 * UserPreferences, and passes valid requests to LoginInteractor. The interactor reports back
 * through this same object's ILoginInteractorListener methods. Successful login and OTP responses
 * are stored in UserPreferences before the view is told.
 */
package com.talmeto.auth.presenter

import android.os.Bundle
import android.text.TextUtils

import com.talmeto.R
import com.talmeto.auth.interactor.LoginInteractor
import com.talmeto.auth.listener.ILoginInteractorListener
import com.talmeto.auth.listener.ILoginPresenter
import com.talmeto.auth.listener.ILoginView
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.Utilities

class LoginPresenter(private var mILoginView: ILoginView) : ILoginPresenter, ILoginInteractorListener {

    /**
     * The interactor is built with this presenter as its listener, so its results come back
     * through the overrides below.
     */
    private var mInteractor: LoginInteractor = LoginInteractor(this)

    override fun initiateCustomerLogin(mEmail: String, mPassword: String) {
        when {
            // The checks run in order, so an empty or malformed email is reported even if the
            // password is also empty, and only one error reaches the view.
            mEmail.isEmpty() || !Utilities.isEmailValid(mEmail) -> mILoginView.onEmailInvalid()
            mPassword.isEmpty() -> mILoginView.onPasswordInvalid()
            else -> {
                mInteractor.initiateCustomerLogin(mEmail, mPassword)
            }
        }
    }

    override fun initiateOTPVerification(mProfileName: String, mOTP: String, refCode: String) {
        val comapredOTP: String = UserPreferences().getUserRegistrationOTP()

        // The comparison ignores case, so "ab12" matches "AB12". A mismatch stops the flow before
        // any request is sent.
        if (!comapredOTP.equals(mOTP, ignoreCase = true))
        {
            val bundle: Bundle = Bundle()
            bundle.putString("wrong_otp", "Login Failed")
            mILoginView.onOTPVerificationFailed(mILoginView.getStringFromResource(R.string.error_otp_number_invalid))
            return
        }

        // A previously registered user skips the name check. Otherwise an empty profile name stops
        // the flow before any request.
        if (UserPreferences().isUserRegisteredBefore()) {
            val bundle: Bundle = Bundle()
            bundle.putString("correct_otp", "Login Success Existing User")

            // existing users are verified without profile name and referral code
            mInteractor.verifyOTP("", mOTP, "")
        } else if (mProfileName.isEmpty()) {

            mILoginView.onOTPVerificationNameFailed(mILoginView.getStringFromResource(R.string.error_invalid_name))
            return
        } else {

            val bundle: Bundle = Bundle()
            bundle.putString("correct_otp", "Signed up and Login Success New User")

            mInteractor.verifyOTP(mProfileName, mOTP, refCode)
        }

    }

    override fun initiateMobileVerification(mPhoneNumber: String, referralCOde: String) {
        // Empty numbers, or numbers TelephoneUtils rejects, fail locally with a resource message
        // and no request is sent.
        if (TextUtils.isEmpty(mPhoneNumber) || !TelephoneUtils().isNumberValid(mPhoneNumber)) {
            mILoginView.onVerifyMobileFailed(mILoginView.getStringFromResource(R.string.error_phone_number_invalid))
            return
        }
        mInteractor.verifyMobile(mPhoneNumber, referralCOde)
    }

    override fun onOTPVerificationFailed() {
        mILoginView.onOTPVerificationFailed(mILoginView.getStringFromResource(R.string.error_failed))
    }

    override fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse) {
        // The response is stored first, so the view is told only after the save call returns.
        UserPreferences().storeUserPreferences(mOTPResponse)
        mILoginView.onOTPVerificationSuccess(mOTPResponse)
    }

    override fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse) {
        mILoginView.onVerifyMobileSuccess(mVerifyMobileResponse)
    }

    override fun onVerifyMobileFailed(message: String) {
        // An empty server message is replaced by the generic failure text. Any other message is
        // shown as it is.
        mILoginView.onVerifyMobileFailed(if (message == "") mILoginView.getStringFromResource(R.string.error_failed) else message)
    }

    override fun onVerifyMobileFailedMessage(message: String) {
        mILoginView.onVerifyMobileMessage(message)
    }

    override fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse) {
        UserPreferences().storeUserPreferences(mResponse)
        mILoginView.onBusinessCustomerLoginSuccess(mResponse)
    }


    /**
     * Passes the server message through with no fallback, unlike onVerifyMobileFailed.
     */
    override fun onBusinessCustomerLoginFailed(message: String) {
        mILoginView.onBusinessCustomerLoginFailed(message)
    }
}

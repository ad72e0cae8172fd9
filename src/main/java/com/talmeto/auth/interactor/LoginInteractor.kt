/*
 * Sends three login requests (business customer login, mobile verification and OTP verification)
 * as asynchronous Retrofit calls, and turns each outcome into exactly one success or failure
 * callback on mILoginInteractorListener. Every call builds a new WagonServicesHelper to get its
 * service. A body whose status is 1 counts as success. Any other status, a missing body or a
 * transport error counts as failure. The failure callbacks carry different text: the server
 * message or a fixed string for login, the server message or an empty string for mobile
 * verification, and nothing at all for OTP.
 */
package com.talmeto.auth.interactor

import com.talmeto.auth.listener.ILoginInteractor
import com.talmeto.auth.listener.ILoginInteractorListener
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginInteractor(var mILoginInteractorListener: ILoginInteractorListener) : ILoginInteractor {

    /**
     * The email and password go to the service as given; no checks are made here.
     */
    override fun initiateCustomerLogin(mEmail: String, mPassword: String) {
        WagonServicesHelper().wagonServices
            .businessCustomerLogin(mEmail, mPassword)
            .enqueue(object : Callback<BusinessCustomerLoginResponse> {
                // Covers transport errors such as no connection. The Throwable is dropped, so the
                // listener sees only the fixed text.
                override fun onFailure(
                    call: Call<BusinessCustomerLoginResponse>,
                    t: Throwable
                ) {
                    mILoginInteractorListener.onBusinessCustomerLoginFailed("Something went wrong")
                }

                override fun onResponse(
                    call: Call<BusinessCustomerLoginResponse>,
                    response: Response<BusinessCustomerLoginResponse>
                ) {
                    // A null body, as Retrofit returns for non-2xx responses, is reported as a
                    // failure with the same fixed text.
                    if (response != null && response.body() != null) {
                        val mLoginDetailsResponse = response.body()!!
                        // Any status other than 1 is passed through with whatever message the
                        // server sent.
                        if (mLoginDetailsResponse.status == 1) {
                            mILoginInteractorListener.onBusinessCustomerLoginSuccess(mLoginDetailsResponse)
                        } else {
                            mILoginInteractorListener.onBusinessCustomerLoginFailed(mLoginDetailsResponse.message)
                        }
                    } else {
                        mILoginInteractorListener.onBusinessCustomerLoginFailed("Something went wrong")
                    }
                }
            })
    }

    /**
     * The mobile number comes from UserPreferences rather than from a parameter, so it must
     * already be stored there. The arguments are sent in the order number, OTP, profile name,
     * prefix, referral code, which differs from this method's parameter order.
     */
    override fun verifyOTP(mProfileName: String, mOTP: String, refCode : String) {
        WagonServicesHelper().wagonServices
            .verifyUserOTP(
                UserPreferences().getRegisteredMobileNumber(),
                mOTP,
                mProfileName,
                TelephoneUtils().getNumberPrefix(),
                refCode
            )
            .enqueue(object : Callback<VerifyOTPResponse> {
                override fun onFailure(
                    call: Call<VerifyOTPResponse>,
                    t: Throwable
                ) {
                    // onOTPVerificationFailed takes no reason, so the listener cannot tell this
                    // transport failure apart from a rejected OTP or a missing body.
                    mILoginInteractorListener.onOTPVerificationFailed()
                }

                override fun onResponse(
                    call: Call<VerifyOTPResponse>,
                    response: Response<VerifyOTPResponse>
                ) {
                    if (response != null && response.body() != null) {
                        val verifyotpResponse = response.body()!!
                        if (verifyotpResponse.status == 1) {
                            mILoginInteractorListener.onOTPVerificationSuccess(verifyotpResponse)
                        } else {
                            mILoginInteractorListener.onOTPVerificationFailed()
                        }
                    } else {
                        mILoginInteractorListener.onOTPVerificationFailed()
                    }
                }
            })
    }

    /**
     * The phone number is sent together with the prefix from TelephoneUtils and the referral code.
     */
    override fun verifyMobile(mPhoneNumber: String,referralCOde:String) {
        WagonServicesHelper().wagonServices
            .verifyUserMobile(mPhoneNumber, TelephoneUtils().getNumberPrefix(),referralCOde)
            .enqueue(object : Callback<VerifyMobileResponse> {
                override fun onFailure(
                    call: Call<VerifyMobileResponse>,
                    t: Throwable
                ) {
                    // Unlike login, a transport failure here reports an empty message, so the
                    // listener must supply its own text if it shows one.
                    mILoginInteractorListener.onVerifyMobileFailed("")
                }

                override fun onResponse(
                    call: Call<VerifyMobileResponse>,
                    response: Response<VerifyMobileResponse>
                ) {
                    if (response != null && response.body() != null) {
                        val verifyMobileResponse = response.body()!!
                        if (verifyMobileResponse.status == 1) {
                            mILoginInteractorListener.onVerifyMobileSuccess(verifyMobileResponse)
                        } else {
                            mILoginInteractorListener.onVerifyMobileFailed(verifyMobileResponse.message)
                        }
                    } else {
                        // As in the other two calls, a missing body reports failure.
                        mILoginInteractorListener.onVerifyMobileFailed("")
                    }
                }
            })
    }
}

/*
 * Screen-side callbacks the presenter uses to show local validation errors and server outcomes.
 * Through IBaseView the presenter also calls getStringFromResource to resolve its error texts.
 */
package com.talmeto.auth.listener

import com.talmeto.base.listener.IBaseView
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse

interface ILoginView : IBaseView {
    fun onEmailInvalid()
    fun onPasswordInvalid()
    /**
     * Sent when a new user's OTP matches but the profile name is empty.
     */
    fun onOTPVerificationNameFailed(mErrorMessage: String)
    fun onOTPVerificationFailed(mErrorMessage: String)
    fun onVerifyMobileFailed(mErrorMessage: String)
    fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse)
    fun onVerifyMobileMessage(mErrorMessage: String)
    fun onBusinessCustomerLoginFailed(mErrorMessage: String)
    fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse)
    fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse)
}

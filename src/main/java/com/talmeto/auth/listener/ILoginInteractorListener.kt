/*
 * Callbacks through which the interactor reports login, OTP and mobile-verification outcomes.
 * LoginPresenter implements them and forwards each one to the view.
 */
package com.talmeto.auth.listener

import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse

interface ILoginInteractorListener {
    fun onBusinessCustomerLoginSuccess(mResponse: BusinessCustomerLoginResponse)
    fun onBusinessCustomerLoginFailed(message : String)

    fun onOTPVerificationSuccess(mOTPResponse: VerifyOTPResponse)
    fun onOTPVerificationFailed()

    fun onVerifyMobileSuccess(mVerifyMobileResponse: VerifyMobileResponse)
    fun onVerifyMobileFailed(message : String)
    /**
     * LoginPresenter passes this message to the view unchanged, with no generic fallback.
     */
    fun onVerifyMobileFailedMessage(message : String)
}

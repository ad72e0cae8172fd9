/*
 * Entry points the login screen calls. LoginPresenter validates input before it calls the
 * interactor.
 */
package com.talmeto.auth.listener

interface ILoginPresenter {
    fun initiateCustomerLogin(mEmail: String, mPassword: String)

    fun initiateOTPVerification(mProfileName: String, mOTP: String, refCode: String)

    fun initiateMobileVerification(mPhoneNumber: String, referralCOde: String)
}

/*
 * Declares the three login requests that a presenter hands validated input to.
 */
package com.talmeto.auth.listener

interface ILoginInteractor {
    fun initiateCustomerLogin(mEmail: String, mPassword: String)
    fun verifyOTP(mProfileName: String, mOTP: String, refCode: String)
    fun verifyMobile(mPhoneNumber: String, referralCOde: String)
}

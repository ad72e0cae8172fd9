package com.talmeto.utils.preferences

import com.talmeto.WagonApplication
import com.talmeto.constants.Constants
import com.talmeto.constants.WagonModels
import com.talmeto.models.response.BusinessCustomerLoginResponse
import com.talmeto.models.response.BusinessUserProfileResponse
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.models.response.VerifyMobileResponse
import com.talmeto.models.response.VerifyOTPResponse

import io.zaltarix.androidlibrary.utilities.SharedPreferencesHelper

/**
 * User Shared Preferences
 */
class UserPreferences {
    // Shared Preference User Variables
    var mSharedPreferencesHelper = SharedPreferencesHelper(WagonApplication.getInstance())


    /**
     * A variable to check the user logging in session
     * @return boolean
     */
    val isUserLoggedIn: Boolean get() {
        return mSharedPreferencesHelper.getBoolean("user_is_logged_in", false)
    }

    /**
     * A variable to get the user auth token
     * @return String
     */
    val userAuthToken: String get() {
        // Empty until a mobile verification, OTP or business login response is stored.
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.AUTH_TOKEN, "")
    }

    /**
     * A variable to store the user mobile verification data
     * @param mResponse response
     */
    fun storeUserPreferences(mResponse: VerifyMobileResponse) {
        // Each field is built as "" + value, so a null field is stored as the text "null" rather
        // than "", and getters return "null". An empty data or customerData list throws here
        // before anything is written.
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.REGISTRATION_OTP, "" + mResponse.data[0].customerData[0].otp)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.MOBILE_NUMBER, "" + mResponse.data[0].customerData[0].customerMobile)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.AUTH_TOKEN, "" + mResponse.data[0].apiToken)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.IS_REGISTERED_BEFORE, "" + mResponse.data[0].customerData[0].isRegistered)
    }

    /**
     * A variable to get the registration otp
     * @return String
     */
    fun getUserRegistrationOTP(): String {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.REGISTRATION_OTP, "")
    }

    /**
     * A variable to check if the user registered before or not
     * @return boolean
     */
    fun isUserRegisteredBefore(): Boolean {
        // The flag is stored as text, and only the exact string "1" counts as registered. A
        // missing value reads as "0", so false.
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.IS_REGISTERED_BEFORE, "0").equals("1")
    }

    /**
     * A variable to get the user mobile number
     * @return String
     */
    fun getRegisteredMobileNumber(): String {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.MOBILE_NUMBER, "")
    }


    /**
     * A variable to store the user preferences
     * @param mResponse response
     */
    fun storeUserPreferences(mResponse: VerifyOTPResponse) {
        // Only this overload and the business login one set the logged-in flag and user type;
        // storing the mobile verification response leaves the user logged out.
        mSharedPreferencesHelper.putInt("user_id", mResponse.data[0].customerData[0].customerId)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.MOBILE_NUMBER, "" + mResponse.data[0].customerData[0].customerMobile)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.AUTH_TOKEN, "" + mResponse.data[0].apiToken)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.USER_NAME, "" + mResponse.data[0].customerData[0].customerName)
        mSharedPreferencesHelper.putBoolean("user_is_logged_in", true)
        mSharedPreferencesHelper.putInt("user_type", mResponse.data[0].customerData[0].customerType)
    }

    /**
     * A variable to get the user name
     * @return String
     */
    fun getName(): String {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.USER_NAME, "")
    }


    /**
     * A variable to get the id
     * @return Int
     */
    val userID: Int get() {
        // 0 means no id has been stored yet.
        return mSharedPreferencesHelper.getInt("user_id", 0)
    }

    /**
     * A vairable to get the selected wagon model
     * @return Int
     */
    val selectedWagonModel: Int? get() {
        // Falls back to WagonModels.SMALL_CAR until a model is chosen, so it never returns null.
        return mSharedPreferencesHelper.getInt("user_selected_model", WagonModels.SMALL_CAR)
    }

    /**
     * A vairable to set the selected wagon model
     * @param modelID modelID
     */
    fun setSelectedWagonModel(modelID: Int) {
        mSharedPreferencesHelper.putInt("user_selected_model", modelID)
    }

    /**
     * A variable to store the ongoing shipments count
     * @param mCount Count
     */
    fun storeOngoingShipmentsCount(mCount: String) {
        mSharedPreferencesHelper.putString("user_ongoing_shipments_count", mCount)
    }

    /**
     * A variable to get the ongoing shipments count
     * @return String
     */
    val ongoingShipmentsCount: String? get() {
        // Reads "0" when no count has been stored.
        return mSharedPreferencesHelper.getString("user_ongoing_shipments_count", "0")
    }


    /**
     * A variable to clear the shared preferences
     */
    fun logout() {
        mSharedPreferencesHelper.clearPreferences()
    }

    /**
     * A variable to store the user detail
     * @param mProfileResponse response
     */
    fun storeUserPreferences(mProfileResponse: UserProfileResponse.Data.CustomerDetail) {
        // This overwrites the name saved at login with the profile's name.
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.USER_NAME, "" + mProfileResponse.name)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.EMAIL, "" + mProfileResponse.email)
        mSharedPreferencesHelper.putString("user_profile_picture", "" + mProfileResponse.customerImage)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.RATING, "" + mProfileResponse.rating)
    }

    /**
     * A vairable to get the user profile picture
     * @return String
     */
    fun getUserPicture(): String? {
        return mSharedPreferencesHelper.getString("user_profile_picture", "")
    }


    /**
     * A variable to store the user preferences
     * @param mResponse response
     */
    fun storeUserPreferences(mResponse: BusinessCustomerLoginResponse) {
        // A null data field throws NullPointerException here, so nothing is stored and the user
        // stays logged out. An empty list throws before anything is written.
        mSharedPreferencesHelper.putInt("user_id", mResponse.data!![0].customerData[0].customerId)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.MOBILE_NUMBER, "" + mResponse.data!![0].customerData[0].customerMobile)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.AUTH_TOKEN, "" + mResponse.data!![0].apiToken)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.USER_NAME, "" + mResponse.data!![0].customerData[0].customerName)
        mSharedPreferencesHelper.putInt("user_type", mResponse.data!![0].customerData[0].customerType)
        mSharedPreferencesHelper.putBoolean("user_is_logged_in", true)
    }

    /**
     * A variable to know the user type
     * @return boolean
     */
    fun isUserBusiness(): Boolean {
        // With no type stored, the default 1 makes the user non-business; every stored type other
        // than 1 counts as business.
        return mSharedPreferencesHelper.getInt("user_type", 1) != 1
    }

    /**
     * A variable to know the user type
     * @return Int
     */
    fun getUserType(): Int {
        return mSharedPreferencesHelper.getInt("user_type", 1)
    }

    /**
     * A variable to store the user detail
     * @param mProfileResponse response
     */
    fun storeUserPreferences(mProfileResponse: BusinessUserProfileResponse.Data.CustomerDetail) {
        // Same keys as the personal profile overload, plus company name and the international
        // phone request, which only this overload writes.
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.USER_NAME, "" + mProfileResponse.name)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.EMAIL, "" + mProfileResponse.email)
        mSharedPreferencesHelper.putString("user_profile_picture", "" + mProfileResponse.customerImage)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.COMPANY_NAME, "" + mProfileResponse.company)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.RATING, "" + mProfileResponse.rating)
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.WG_I_PHONE_REQUEST, "" + mProfileResponse.wagonInternationalPhoneRequest)
    }

    /**
     * A vairable to get the international phone request status
     * @return String
     */
    val wagonInternationalPhoneRequest: String get() {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.WG_I_PHONE_REQUEST, "")
    }

    /**
     * Get Business Company Name
     * @return String
     */
    fun getCompanyName(): String {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.COMPANY_NAME, "")
    }

    /**
     * A variable to store the user wallet
     * @param mAmount Amount
     */
    fun setWalletBalance(mAmount: Double) {
        // The amount is kept as a Float, so it reads back with only about seven significant
        // digits, e.g. 0.1 comes back from getWalletBalance as 0.10000000149011612.
        mSharedPreferencesHelper.putFloat("user_wallet_balance", ("" + mAmount).toFloat())
    }

    /**
     * A variable to get wallet balance
     * @return Double
     */
    fun getWalletBalance(): Double {
        return mSharedPreferencesHelper.getFloat("user_wallet_balance", 0F).toDouble()
    }

    /**
     * A variable to get the selected language
     * @return String
     */
    val selectedLanguage: String get() {
        return mSharedPreferencesHelper.getString("user_language", Constants.Language.ENGLISH)
    }

    /**
     * A variable to know if the selected language is english
     * @return boolean
     */
    val isEnglishLanguage: Boolean get() {
        // With no language stored this reports English; any stored value other than "en" counts as
        // non-English.
        return mSharedPreferencesHelper.getString("user_language", "en") == "en"
    }

    /**
     * A variable to set the selected language
     * @param mLangugage language
     */
    fun setSelectedLangugate(mLangugage: String) {
        mSharedPreferencesHelper.putString("user_language", mLangugage)
    }

    /**
     * A variable to get user email
     * @return String
     */
    val userEmail: String get() {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.EMAIL, "")
    }

    /**
     * A variable to get user rating
     * @return String
     */
    fun getUserRating(): String {
        return mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.RATING, "")
    }

    /**
     * A variable to know if the profile is completed or not
     * @return boolean
     */
    fun isUserProfileComplete(): Boolean {
        // Email must be non-empty, and the picture path must not contain "default_user_avatar". A
        // missing picture reads as "", which passes that check, so an email alone makes the
        // profile complete.
        return UserPreferences().userEmail.isNotEmpty() && getUserPicture().let { it != null && !it.contains("default_user_avatar") }
    }

    /**
     * A variable to know if the push notifications enabled or not
     * @return boolean
     */
    var isPushEnabled: Boolean get() {
        // Push is on by default until set otherwise.
        return mSharedPreferencesHelper.getBoolean("user_push_enabled", true)
    }

    /**
     * set push enable or disable
     * @param b boolean
     */
    set(b) {
        mSharedPreferencesHelper.putBoolean("user_push_enabled", b)
    }


    /**
     * A variable to get kuwait portal token
     * @return String
     */
    var kuwaitPortalToken get() = mSharedPreferencesHelper.getString(Constants.SharedPrefs.User.KUWAIT_PORTAL_TOKEN, "")

    /**
     * A variable to set kuwait portal token
     * @param token String
     */
    set(token) {
        mSharedPreferencesHelper.putString(Constants.SharedPrefs.User.KUWAIT_PORTAL_TOKEN, token)
    }
}

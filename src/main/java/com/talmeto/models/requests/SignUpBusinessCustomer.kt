package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Body of business_customer_signup. The constructor is called positionally, so the order must
 * stay. Gson leaves a null code out of the body.
 */
data class SignUpBusinessCustomer(
    @SerializedName("email")
    val email: String,
    @SerializedName("instagram")
    val instagram: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String,
    @SerializedName("referral_code")
    val referralCode: String,
    @SerializedName("store_name")
    val storeName: String,
    @SerializedName("code")
    val code: String? = null
)

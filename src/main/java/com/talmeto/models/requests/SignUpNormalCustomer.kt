package com.talmeto.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Body of normal_customer_signup. The constructor is called positionally, so the order must stay.
 */
data class SignUpNormalCustomer(
    @SerializedName("email")
    val email: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("referral_code")
    val referralCode: String
)

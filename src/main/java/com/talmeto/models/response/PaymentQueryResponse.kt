/*
 * Holds the result of a payment query, filled from JSON by Gson through the SerializedName keys
 * and passed between Android components as a Parcelable. writeToParcel writes the twelve strings
 * in declaration order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Adding, removing or reordering a field must change both lists together.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentQueryResponse(
    @SerializedName("PaymentID")
    var paymentID: String? = "",
    @SerializedName("Result")
    var result: String? = "",
    @SerializedName("PostDate")
    var postDate: String? = "",
    @SerializedName("TranID")
    var tranID: String? = "",
    @SerializedName("Auth")
    var auth: String? = "",
    @SerializedName("Ref")
    var ref: String? = "",
    @SerializedName("TrackID")
    var trackID: String? = "",
    @SerializedName("UDF1")
    var uDF1: String? = "",
    @SerializedName("UDF2")
    var uDF2: String? = "",
    @SerializedName("UDF3")
    var uDF3: String? = "",
    @SerializedName("UDF4")
    var uDF4: String? = "",
    @SerializedName("UDF5")
    var uDF5: String? = ""
) : Parcelable {
    /**
     * Reads each value by position only. readString can return null, which the nullable String?
     * types accept, so a null that was written comes back as null and not as the "" default.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentID)
        dest.writeString(result)
        dest.writeString(postDate)
        dest.writeString(tranID)
        dest.writeString(auth)
        dest.writeString(ref)
        dest.writeString(trackID)
        dest.writeString(uDF1)
        dest.writeString(uDF2)
        dest.writeString(uDF3)
        dest.writeString(uDF4)
        dest.writeString(uDF5)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up by that
         * name to rebuild instances from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentQueryResponse> = object : Parcelable.Creator<PaymentQueryResponse> {
            override fun createFromParcel(source: Parcel): PaymentQueryResponse = PaymentQueryResponse(source)
            override fun newArray(size: Int): Array<PaymentQueryResponse?> = arrayOfNulls(size)
        }
    }
}

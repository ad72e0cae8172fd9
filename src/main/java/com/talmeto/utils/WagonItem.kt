/*
 * Holds one wagon model's details, with fields mapped to JSON names through Gson's SerializedName,
 * and passes them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the ten fields in the same order, because a Parcel is read back strictly
 * in sequence. The nullable Int and Boolean fields go through writeValue and readValue so that
 * null survives the round trip, while the Strings use writeString and readString.
 */
package com.talmeto.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WagonItem(@field:SerializedName("modelID")
                var modelID: Int? = 0,
                @field:SerializedName("wagonName")
                var wagonName: String? = "",
                @field:SerializedName("wagonNameAr")
                var wagonNameAr: String? = "",
                @field:SerializedName("extraHelp")
                var extraHelp: Boolean? = false,
                @field:SerializedName("wagonImage")
                var wagonImage: String? = "",
                @field:SerializedName("wagonMaxWeight")
                var wagonMaxWeight: Int? = 0,
                @field:SerializedName("wagonImageSelected")
                var wagonImageSelected: String? = "",
                @field:SerializedName("enabled")
                var enabled: Boolean? = true,
                @field:SerializedName("wagonDescription")
                var wagonDescription: String? = "",
                @field:SerializedName("wagonDescriptionAr")
                var wagonDescriptionAr: String? = "") : Parcelable {

    /**
     * Passes values to the primary constructor by position, so this argument order must also match
     * the primary constructor's parameter order.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readString(),
            source.readString()
    )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(modelID)
        writeString(wagonName)
        writeString(wagonNameAr)
        writeValue(extraHelp)
        writeString(wagonImage)
        writeValue(wagonMaxWeight)
        writeString(wagonImageSelected)
        writeValue(enabled)
        writeString(wagonDescription)
        writeString(wagonDescriptionAr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WagonItem> = object : Parcelable.Creator<WagonItem> {
            override fun createFromParcel(source: Parcel): WagonItem = WagonItem(source)
            // Returns null-filled slots for the framework to fill.
            override fun newArray(size: Int): Array<WagonItem?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds a JSON response with a status, a message and a list of settings entries, which Gson binds
 * through the serialized names. The response can cross Android component boundaries as a
 * Parcelable. The outer class and the nested entry type each write their fields in a fixed order
 * and read them back in that same order through a secondary constructor, which each CREATOR calls.
 * Each nullable number or boolean is preceded by an int flag, 1 for present and 0 for null, so a
 * null survives the round trip instead of turning into zero.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponseAppSettings(
    @SerializedName("data")
    var `data`: List<Data?>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        // Presence flag, then the size, then a presence flag before each item
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<Data?>(size).apply {
                repeat(size) {
                    // Each present item is rebuilt by Data's own parcel constructor, which
                    // consumes exactly what Data.writeToParcel produced, so the next item flag is
                    // read from the right position.
                    add(if (parcel.readInt() != 0) Data.CREATOR.createFromParcel(parcel) else null)
                }
            }
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    /**
     * Example: data = [entry, null] with status 200 writes 1, 2, 1, the entry's fields, 0, then
     * the message string, then 1, 200; a null list writes a single 0 before the message.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = this.data
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (item in list) {
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        val status = this.status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<ResponseAppSettings> {
        override fun createFromParcel(parcel: Parcel): ResponseAppSettings {
            return ResponseAppSettings(parcel)
        }

        override fun newArray(size: Int): Array<ResponseAppSettings?> {
            return arrayOfNulls(size)
        }
    }

    data class Data(
        @SerializedName("type")
        var type: String? = "",
        @SerializedName("value")
        var value: Boolean? = false,
        @SerializedName("min_wallet_rc_amt_bus")
        var min_wallet_rc_amt_bus: Double? = 0.0,
        @SerializedName("min_wallet_rc_amt_nor")
        var min_wallet_rc_amt_nor: Double? = 0.0
    ) : Parcelable {
        /**
         * The value is sent as an int 0 or 1 behind its own presence flag, so reading it takes up
         * to two ints: null reads as a single 0, and true reads as 1 then 1.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null

        ) {
        }

        /**
         * The write order of type, value, bus amount and normal amount must match the read order
         * in the constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            val value = this.value
            if (value != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (value) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            val min_wallet_rc_amt_bus = this.min_wallet_rc_amt_bus
            if (min_wallet_rc_amt_bus != null) {
                parcel.writeInt(1)
                parcel.writeDouble(min_wallet_rc_amt_bus)
            } else {
                parcel.writeInt(0)
            }
            val min_wallet_rc_amt_nor = this.min_wallet_rc_amt_nor
            if (min_wallet_rc_amt_nor != null) {
                parcel.writeInt(1)
                parcel.writeDouble(min_wallet_rc_amt_nor)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}

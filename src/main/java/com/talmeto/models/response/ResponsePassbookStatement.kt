/*
 * Models a JSON passbook response in three nested levels: the response with a status and message,
 * groups each labelled by a string, and transactions whose amount, time and reason are kept as
 * strings. Gson fills the fields by their serialized names, and every level is a Parcelable whose
 * writeToParcel and parcel constructor mirror each other field for field. Each list is written as
 * a presence flag, a size and then a per-item presence flag. Each level delegates its items to the
 * next level's CREATOR, so one outer write serialises the whole tree.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponsePassbookStatement(
    @SerializedName("data")
    var `data`: List<Data?>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {
    /**
     * Reads back in writeToParcel order. A size of 0 yields an empty list, which stays distinct
     * from a null list because null is marked only by the leading 0 flag with no size after it.
     */
    constructor(parcel: Parcel) : this(
        // Presence flag, then the size, then a presence flag before each item
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<Data?>(size).apply {
                repeat(size) {
                    // Data in turn delegates to Transaction, so each group is consumed together
                    // with its whole transaction list before the next item flag is read.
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
     * Example: one group holding two transactions with status 200 writes 1, 1, 1, the group
     * string, 1, 2, 1, the first transaction's three strings, 1, the second's three strings, then
     * the message, then 1, 200.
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

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<ResponsePassbookStatement> {
        override fun createFromParcel(parcel: Parcel): ResponsePassbookStatement {
            return ResponsePassbookStatement(parcel)
        }

        override fun newArray(size: Int): Array<ResponsePassbookStatement?> {
            return arrayOfNulls(size)
        }
    }

    data class Data(
        @SerializedName("group")
        var group: String? = "",
        @SerializedName("transaction")
        var transaction: List<Transaction?>? = listOf()
    ) : Parcelable {
        /**
         * The group is read before the transaction list, matching writeToParcel below; a null list
         * is marked by one 0 int with no size after it.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Transaction?>(size).apply {
                    repeat(size) {
                        add(if (parcel.readInt() != 0) Transaction.CREATOR.createFromParcel(parcel) else null)
                    }
                }
            } else {
                null
            }
        )

        /**
         * Uses the same flag, size and per-item flag layout as the outer list, so the constructor
         * above can read it the same way.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(group)
            val list = this.transaction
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

        /**
         * All three fields are nullable strings written with writeString and no presence flags,
         * because writeString and readString already carry null; amount and createdAt are passed
         * through without parsing.
         */
        data class Transaction(
            @SerializedName("amount")
            var amount: String? = "",
            @SerializedName("created_at")
            var createdAt: String? = "",
            @SerializedName("reason")
            var reason: String? = ""
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            /**
             * The order amount, createdAt, reason must match the three readString calls in the
             * constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(amount)
                parcel.writeString(createdAt)
                parcel.writeString(reason)
            }

            /**
             * Returns 0 because no field holds a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Transaction> {
                override fun createFromParcel(parcel: Parcel): Transaction {
                    return Transaction(parcel)
                }

                override fun newArray(size: Int): Array<Transaction?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

}

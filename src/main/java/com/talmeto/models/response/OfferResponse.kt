/*
 * Carries a Gson-decoded list of offers with a message and a status, and moves it through an
 * Android Parcel in a hand-built layout. Each nullable number or object is preceded by an int
 * flag, 1 when present and 0 when null. Strings go through writeString, which stores null on its
 * own. Offer entries are written inline, field by field, with no class name, so
 * Creator.createFromParcel must read in exactly the order writeToParcel writes, and Data's writer
 * and Creator must likewise stay in step.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferResponse(

    @field:SerializedName("data")
    var data: List<Data?>? = listOf(),

    @field:SerializedName("message")
    var message: String? = "",

    @field:SerializedName("status")
    var status: Int? = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout is a flag, the size, then a flag and the fields for each entry. For example, data
        // = [offer, null] with status null writes 1, 2, 1, the offer fields, 0, the message
        // string, then 0.
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            for (value in data!!) {
                if (value != null) {
                    parcel.writeInt(1)
                    // Calls the entry's writer directly rather than writeParcelable, so no class
                    // name is stored and the reader must call Data.CREATOR itself.
                    value.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<OfferResponse> {

        override fun createFromParcel(parcel: Parcel): OfferResponse {
            var data: ArrayList<Data?>? = null
            // A 0 flag leaves data null, so a null list round-trips as null rather than as an
            // empty list.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                data = ArrayList(size)
                for (i in 0 until size) {
                    if (parcel.readInt() != 0) {
                        data.add(Data.CREATOR.createFromParcel(parcel))
                    } else {
                        data.add(null)
                    }
                }
            }
            val message = parcel.readString()
            // The flag is read first, and the value int follows only when the flag was 1.
            val status = if (parcel.readInt() != 0) parcel.readInt() else null
            return OfferResponse(data, message, status)
        }

        override fun newArray(size: Int): Array<OfferResponse?> {
            return arrayOfNulls(size)
        }
    }

    data class Data(

        @field:SerializedName("amount")
        var amount: Double? = 0.0,

        @field:SerializedName("api_url")
        var apiUrl: String? = "",

        @field:SerializedName("description")
        var description: String? = "",

        @field:SerializedName("id")
        var id: Int? = 0,

        @field:SerializedName("image_url")
        var imageUrl: String? = "",

        @field:SerializedName("name")
        var name: String? = "",

        @field:SerializedName("negative_btn_text")
        var negativeBtnText: String? = "",

        @field:SerializedName("positive_btn_text")
        var positiveBtnText: String? = "",

        @field:SerializedName("show_popup")
        var showPopup: Int? = 0
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Write order is amount, apiUrl, description, id, imageUrl, name, negativeBtnText,
         * positiveBtnText, showPopup; the nullable numbers each get a presence flag first.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (amount != null) {
                parcel.writeInt(1)
                parcel.writeDouble(amount!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(apiUrl)
            parcel.writeString(description)
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeInt(id!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(imageUrl)
            parcel.writeString(name)
            parcel.writeString(negativeBtnText)
            parcel.writeString(positiveBtnText)
            if (showPopup != null) {
                parcel.writeInt(1)
                parcel.writeInt(showPopup!!)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        class Creator : Parcelable.Creator<Data> {
            /**
             * Kotlin evaluates these arguments left to right, and the constructor's parameter
             * order matches the write order, so each read lands in the right field. Reordering
             * Data's parameters would shift every later read.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Models a JSON envelope of status, message and a data block holding three lists of company, gift
 * and offer entries; Gson fills it using the SerializedName keys. Every level can also be written
 * to and rebuilt from an Android Parcel. Each writeToParcel writes its fields in declaration
 * order, and the matching CREATOR reads them back in that same order through the primary
 * constructor, so the two sides must stay in step. Control passes downward: the envelope delegates
 * to Data, and Data delegates to each list element, while reading mirrors this through nested
 * createFromParcel calls.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Top-level response; the defaults give a non-null, empty Data, an empty message and status 0 when
 * built with no arguments, but an explicit JSON null or a parcel read can still leave any field
 * null.
 */
data class OfferResponseV2(
    @SerializedName("data")
    var `data`: Data? = Data(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {
    /**
     * Groups the three entry lists; both a list and any element inside it may be null, and the
     * parceling code keeps both kinds of null distinct.
     */
    data class Data(
        @SerializedName("COMPANY")
        var cOMPANY: List<COMPANY?>? = emptyList(),
        @SerializedName("GIFT")
        var gIFT: List<GIFT?>? = emptyList(),
        @SerializedName("OFFER")
        var oFFER: List<OFFER?>? = emptyList()
    ) : Parcelable {
        /**
         * One entry in the company list; its constructor order (amount, description, id, imageUrl,
         * name, the two button texts, showPopup, timeline, type, wagonDiscount) is the exact order
         * used by writeToParcel and createFromParcel.
         */
        data class COMPANY(
            @SerializedName("amount")
            var amount: Double? = 0.0,
            @SerializedName("description")
            var description: String? = "",
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("image_url")
            var imageUrl: String? = "",
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("negative_btn_text")
            var negativeBtnText: String? = "",
            @SerializedName("positive_btn_text")
            var positiveBtnText: String? = "",
            @SerializedName("show_popup")
            var showPopup: Int? = 0,
            @SerializedName("timeline")
            var timeline: String? = "",
            @SerializedName("type")
            var type: String? = "",
            @SerializedName("wagon_discount")
            var wagonDiscount: Double? = 0.0
        ) : Parcelable {
            // Nullable numbers are written as a presence flag followed by the value
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Copying the mutable property into a local val allows the smart cast to non-null,
                // which a var property would not allow.
                val amount = this.amount
                if (amount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(amount)
                } else {
                    parcel.writeInt(0)
                }
                // Parcel.writeString accepts null and readString returns it, so strings need no
                // separate presence flag.
                parcel.writeString(description)
                val id = this.id
                if (id != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(id)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(imageUrl)
                parcel.writeString(name)
                parcel.writeString(negativeBtnText)
                parcel.writeString(positiveBtnText)
                val showPopup = this.showPopup
                if (showPopup != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(showPopup)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(timeline)
                parcel.writeString(type)
                val wagonDiscount = this.wagonDiscount
                if (wagonDiscount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(wagonDiscount)
                } else {
                    parcel.writeInt(0)
                }
            }

            /**
             * Zero because no field holds a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is
             * where the Android Parcelable machinery looks for the factory.
             */
            companion object CREATOR : Parcelable.Creator<COMPANY> {
                override fun createFromParcel(parcel: Parcel): COMPANY {
                    // Arguments are passed by position in write order; for example, amount = 2.5
                    // was written as 1 then 2.5, so readInt gives 1 and readDouble gives 2.5,
                    // while a null amount was written as a lone 0, so readDouble is skipped and
                    // null is passed in place of the default.
                    return COMPANY(
                        if (parcel.readInt() != 0) parcel.readDouble() else null,
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readDouble() else null
                    )
                }

                /**
                 * Supplies a typed array of nulls when the framework unparcels an array of these
                 * objects.
                 */
                override fun newArray(size: Int): Array<COMPANY?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * One entry in the gift list; its fields and parcel layout match COMPANY exactly, so a
         * change to one of them does not carry over to the other.
         */
        data class GIFT(
            @SerializedName("amount")
            var amount: Double? = 0.0,
            @SerializedName("description")
            var description: String? = "",
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("image_url")
            var imageUrl: String? = "",
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("negative_btn_text")
            var negativeBtnText: String? = "",
            @SerializedName("positive_btn_text")
            var positiveBtnText: String? = "",
            @SerializedName("show_popup")
            var showPopup: Int? = 0,
            @SerializedName("timeline")
            var timeline: String? = "",
            @SerializedName("type")
            var type: String? = "",
            @SerializedName("wagon_discount")
            var wagonDiscount: Double? = 0.0
        ) : Parcelable {
            /**
             * Writes the same sequence as the company writer, with a 1/0 flag before each of
             * amount, id, showPopup and wagonDiscount.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                val amount = this.amount
                if (amount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(amount)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(description)
                val id = this.id
                if (id != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(id)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(imageUrl)
                parcel.writeString(name)
                parcel.writeString(negativeBtnText)
                parcel.writeString(positiveBtnText)
                val showPopup = this.showPopup
                if (showPopup != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(showPopup)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(timeline)
                parcel.writeString(type)
                val wagonDiscount = this.wagonDiscount
                if (wagonDiscount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(wagonDiscount)
                } else {
                    parcel.writeInt(0)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<GIFT> {
                /**
                 * Reads in the write order; each flag decides whether the following number is read
                 * or null is used.
                 */
                override fun createFromParcel(parcel: Parcel): GIFT {
                    return GIFT(
                        if (parcel.readInt() != 0) parcel.readDouble() else null,
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readDouble() else null
                    )
                }

                /**
                 * Typed null array for array unparceling.
                 */
                override fun newArray(size: Int): Array<GIFT?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * One entry in the offer list; same fields as the other two entry types plus success_msg,
         * which comes last in both the constructor and the parcel layout.
         */
        data class OFFER(
            @SerializedName("amount")
            var amount: Double? = 0.0,
            @SerializedName("description")
            var description: String? = "",
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("image_url")
            var imageUrl: String? = "",
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("negative_btn_text")
            var negativeBtnText: String? = "",
            @SerializedName("positive_btn_text")
            var positiveBtnText: String? = "",
            @SerializedName("show_popup")
            var showPopup: Int? = 0,
            @SerializedName("timeline")
            var timeline: String? = "",
            @SerializedName("type")
            var type: String? = "",
            @SerializedName("wagon_discount")
            var wagonDiscount: Double? = 0.0,
            @SerializedName("success_msg")
            var success_msg: String? = ""
        ) : Parcelable {
            /**
             * Follows the company layout, then appends success_msg at the end.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                val amount = this.amount
                if (amount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(amount)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(description)
                val id = this.id
                if (id != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(id)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(imageUrl)
                parcel.writeString(name)
                parcel.writeString(negativeBtnText)
                parcel.writeString(positiveBtnText)
                val showPopup = this.showPopup
                if (showPopup != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(showPopup)
                } else {
                    parcel.writeInt(0)
                }
                parcel.writeString(timeline)
                parcel.writeString(type)
                val wagonDiscount = this.wagonDiscount
                if (wagonDiscount != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(wagonDiscount)
                } else {
                    parcel.writeInt(0)
                }
                // Written after the wagonDiscount block, so the reader must take it as its final
                // readString.
                parcel.writeString(success_msg)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<OFFER> {
                override fun createFromParcel(parcel: Parcel): OFFER {
                    // The twelfth argument consumes the trailing success_msg; without it every
                    // later read from a shared parcel would be shifted.
                    return OFFER(
                        if (parcel.readInt() != 0) parcel.readDouble() else null,
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readDouble() else null,
                        parcel.readString()
                    )
                }

                /**
                 * Typed null array for array unparceling.
                 */
                override fun newArray(size: Int): Array<OFFER?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Each list is written as a presence flag, its size, then every element with its own presence flag
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Local snapshot allows the smart cast and keeps the size and the loop on the same
            // list reference.
            val cOMPANY = this.cOMPANY
            if (cOMPANY != null) {
                parcel.writeInt(1)
                parcel.writeInt(cOMPANY.size)
                for (company in cOMPANY) {
                    if (company != null) {
                        parcel.writeInt(1)
                        // The element writes its own fields right after its flag; flags are passed
                        // as 0 and not forwarded from the caller.
                        company.writeToParcel(parcel, 0)
                    } else {
                        // A null element costs a single 0 with no body, so the reader must check
                        // this flag before calling createFromParcel.
                        parcel.writeInt(0)
                    }
                }
            } else {
                // A null list writes only 0, while an empty list writes 1 then size 0, so after a
                // round trip emptyList stays empty and null stays null.
                parcel.writeInt(0)
            }
            val gIFT = this.gIFT
            if (gIFT != null) {
                // The gift list uses the same flag, size and per-element layout, written after the
                // company block.
                parcel.writeInt(1)
                parcel.writeInt(gIFT.size)
                for (gift in gIFT) {
                    if (gift != null) {
                        parcel.writeInt(1)
                        gift.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            } else {
                parcel.writeInt(0)
            }
            val oFFER = this.oFFER
            if (oFFER != null) {
                // The offer list is written last; the reader consumes the three blocks in this
                // same company, gift, offer order.
                parcel.writeInt(1)
                parcel.writeInt(oFFER.size)
                for (offer in oFFER) {
                    if (offer != null) {
                        parcel.writeInt(1)
                        offer.writeToParcel(parcel, 0)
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
                // Rebuilds the company list; a leading 0 means the list itself was null.
                val cOMPANY: ArrayList<COMPANY?>?
                if (parcel.readInt() != 0) {
                    // The size counts down to zero as elements are read; for size 2 the loop runs
                    // twice, reading a flag and then, if the flag is set, an element each time.
                    var size = parcel.readInt()
                    // Capacity is preset to the element count, so adding the elements never grows
                    // the backing array.
                    cOMPANY = ArrayList(size)
                    while (size != 0) {
                        // A 0 flag adds a null placeholder, so element positions, including null
                        // slots, match the written list.
                        cOMPANY.add(if (parcel.readInt() != 0) COMPANY.createFromParcel(parcel) else null)
                        size--
                    }
                } else {
                    cOMPANY = null
                }
                // Gift block, read second because it was written second.
                val gIFT: ArrayList<GIFT?>?
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    gIFT = ArrayList(size)
                    while (size != 0) {
                        gIFT.add(if (parcel.readInt() != 0) GIFT.createFromParcel(parcel) else null)
                        size--
                    }
                } else {
                    gIFT = null
                }
                // Offer block, read last to match the writer.
                val oFFER: ArrayList<OFFER?>?
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    oFFER = ArrayList(size)
                    while (size != 0) {
                        oFFER.add(if (parcel.readInt() != 0) OFFER.createFromParcel(parcel) else null)
                        size--
                    }
                } else {
                    oFFER = null
                }
                // The ArrayLists are passed as the List-typed constructor parameters in company,
                // gift, offer order.
                return Data(cOMPANY, gIFT, oFFER)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes a data presence flag and, when set, the whole Data block inline, then message, then a
     * status flag and value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Message needs no flag because writeString encodes null itself.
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

    companion object CREATOR : Parcelable.Creator<OfferResponseV2> {
        /**
         * Reads the data flag first; when set, Data.createFromParcel consumes its full nested
         * block before message and status are read.
         */
        override fun createFromParcel(parcel: Parcel): OfferResponseV2 {
            return OfferResponseV2(
                if (parcel.readInt() != 0) Data.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Typed null array for array unparceling.
         */
        override fun newArray(size: Int): Array<OfferResponseV2?> {
            return arrayOfNulls(size)
        }
    }
}

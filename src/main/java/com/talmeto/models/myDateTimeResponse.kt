/*
 * Models a JSON response, mapped with Gson's SerializedName, that nests response → Data →
 * ScheduleTiming → Timing: days with their date and day labels, each holding a list of time slots.
 * The whole tree can be passed through an Android Parcel. Each writeToParcel writes its own fields
 * and then calls writeToParcel on its child items. The matching CREATOR reads the values back in
 * exactly the same order, so the writer and reader at a level must always be changed together.
 */
package com.talmeto.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class myDateTimeResponse(
    @SerializedName("data")
    var data: List<Data?>? = listOf(),
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0
) : Parcelable {

    // Nullable values are written with a leading 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            // The element count follows the presence flag so the reader knows how many items to
            // read. For example, the list [a, null] is written as 1, 2, 1, then a's own fields,
            // then 0.
            parcel.writeInt(data.size)
            for (item in data) {
                if (item != null) {
                    parcel.writeInt(1)
                    // The nested Data writes itself inline into the same parcel, so its fields sit
                    // between this list's per-item flags.
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null and readString returns it, so message needs no presence
        // flag of its own.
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
     * Zero declares that no file descriptors or other special objects are inside.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<myDateTimeResponse> {
        override fun createFromParcel(parcel: Parcel): myDateTimeResponse {
            var list: ArrayList<Data?>? = null
            // A 0 flag leaves the list null rather than empty, so a null list and an empty list
            // survive the round trip as different values.
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                list = ArrayList(size)
                // This counts down from the written size. A size of 0 adds nothing and yields an
                // empty list.
                while (size != 0) {
                    // Each element's own flag decides whether to read a Data or keep a null slot,
                    // so the list keeps its original length and positions.
                    list.add(if (parcel.readInt() != 0) Data.createFromParcel(parcel) else null)
                    size--
                }
            }
            // The message is read only after the whole data list, matching the order in
            // writeToParcel.
            val message = parcel.readString()
            // The status goes through the same flag scheme, so a null status stays null and is not
            // turned into 0.
            val status = if (parcel.readInt() != 0) parcel.readInt() else null
            return myDateTimeResponse(list, message, status)
        }

        /**
         * Parcelable requires this. It only allocates an empty array, and the framework fills it.
         */
        override fun newArray(size: Int): Array<myDateTimeResponse?> {
            return arrayOfNulls(size)
        }
    }

    data class Data(
        @SerializedName("schedule_timings")
        var scheduleTimings: List<ScheduleTiming?>? = listOf()
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val scheduleTimings = this.scheduleTimings
            if (scheduleTimings != null) {
                parcel.writeInt(1)
                parcel.writeInt(scheduleTimings.size)
                for (item in scheduleTimings) {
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
            /**
             * This mirrors Data.writeToParcel: a list flag, a count, then a flag per item before
             * each ScheduleTiming.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                var list: ArrayList<ScheduleTiming?>? = null
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    list = ArrayList(size)
                    while (size != 0) {
                        list.add(if (parcel.readInt() != 0) ScheduleTiming.createFromParcel(parcel) else null)
                        size--
                    }
                }
                return Data(list)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        data class ScheduleTiming(
            @SerializedName("Date")
            var date: String? = "",
            @SerializedName("DayFormat")
            var dayFormat: String? = "",
            @SerializedName("DayName")
            var dayName: String? = "",
            @SerializedName("Timings")
            var timings: List<Timing?>? = listOf()
        ) : Parcelable {

            /**
             * The three strings come before the timings list. The CREATOR below reads date,
             * dayFormat and dayName in this same order before the list.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(date)
                parcel.writeString(dayFormat)
                parcel.writeString(dayName)
                val timings = this.timings
                if (timings != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(timings.size)
                    for (item in timings) {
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

            companion object CREATOR : Parcelable.Creator<ScheduleTiming> {
                override fun createFromParcel(parcel: Parcel): ScheduleTiming {
                    val date = parcel.readString()
                    val dayFormat = parcel.readString()
                    val dayName = parcel.readString()
                    var list: ArrayList<Timing?>? = null
                    // Timing items are read with the same flag, count and per-item flag layout
                    // used by the other lists.
                    if (parcel.readInt() != 0) {
                        var size = parcel.readInt()
                        list = ArrayList(size)
                        while (size != 0) {
                            list.add(if (parcel.readInt() != 0) Timing.createFromParcel(parcel) else null)
                            size--
                        }
                    }
                    return ScheduleTiming(date, dayFormat, dayName, list)
                }

                override fun newArray(size: Int): Array<ScheduleTiming?> {
                    return arrayOfNulls(size)
                }
            }

            data class Timing(
                @SerializedName("Time")
                var time: String? = "",
                @SerializedName("TimeFormat")
                var timeFormat: String? = ""
            ) : Parcelable {

                /**
                 * A Timing writes only two strings and no flags, because writeString already
                 * handles null.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(time)
                    parcel.writeString(timeFormat)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<Timing> {
                    override fun createFromParcel(parcel: Parcel): Timing {
                        // Kotlin evaluates arguments left to right, so the first readString fills
                        // time and the second fills timeFormat, matching the write order.
                        return Timing(parcel.readString(), parcel.readString())
                    }

                    override fun newArray(size: Int): Array<Timing?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}

/*
 * Holds one shipment record that Gson parses from JSON, and lets it pass between Android
 * components as a Parcelable. Gson fills each property through its SerializedName key. Expose
 * marks each property for Gson instances that include only exposed fields. writeToParcel flattens
 * every property into a Parcel in a fixed sequence. CREATOR hands the Parcel to the secondary
 * constructor, which reads the values back by position into the primary constructor. The Parcel
 * holds no field names, so the write order, the read order and the primary constructor's parameter
 * order must all match. Adding, removing or reordering a property means editing all three
 * together.
 */
package com.talmeto.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. When Gson builds
 * the object through it, any key missing from the JSON keeps its default. Note that payment_status
 * starts at 1 while every other Int starts at 0.
 */
data class Shipment(
    @Expose
    @SerializedName("master_flag")
    var master_flag: Int = 0,
    @Expose
    @SerializedName("payable_flag")
    var payable_flag: Boolean = false,
    @Expose
    @SerializedName("base_fare")
    var base_fare: Double = 0.0,
    @Expose
    @SerializedName("cancelation_fee")
    var cancelation_fee: Double = 0.toDouble(),
    @Expose
    @SerializedName("customer_id")
    var customer_id: Int = 0,
    @Expose
    @SerializedName("date_of_pickup")
    var date_of_pickup: String? = "",
    @Expose
    @SerializedName("distance_total")
    var distance_total: Double = 0.0,
    @Expose
    @SerializedName("driver_image")
    var driver_image: String? = "",
    @Expose
    @SerializedName("driver_name")
    var driver_name: String? = "",
    @Expose
    @SerializedName("driver_number")
    var driver_number: String? = "",
    @Expose
    @SerializedName("drop_address")
    var drop_address: String? = "",
    @Expose
    @SerializedName("drop_latitude")
    var drop_latitude: String? = "",
    @Expose
    @SerializedName("drop_longitude")
    var drop_longitude: String? = "",
    @Expose
    @SerializedName("estimated_time")
    var estimated_time: Int = 0,
    @Expose
    @SerializedName("help_total")
    var help_total: Double = 0.0,
    @Expose
    @SerializedName("min_hr")
    var min_hr: Double = 0.0,
    @Expose
    @SerializedName("min_km")
    var min_km: Double = 0.0,
    @Expose
    @SerializedName("model_id")
    var model_id: Int = 0,
    @Expose
    @SerializedName("payment_method")
    var payment_method: String? = "",
    @Expose
    @SerializedName("per_hr")
    var per_hr: Double = 0.0,
    @Expose
    @SerializedName("per_km")
    var per_km: Double = 0.0,
    @Expose
    @SerializedName("pickup_address")
    var pickup_address: String? = "",
    @Expose
    @SerializedName("pickup_latitude")
    var pickup_latitude: String? = "",
    @Expose
    @SerializedName("pickup_longitude")
    var pickup_longitude: String? = "",
    @Expose
    @SerializedName("pickup_time")
    var pickup_time: String? = "",
    @Expose
    @SerializedName("price")
    var price: Double = 0.0,
    @Expose
    @SerializedName("price_per_hr")
    var price_per_hr: Double = 0.0,
    @Expose
    @SerializedName("price_per_km")
    var price_per_km: Double = 0.0,
    @Expose
    @SerializedName("receiver_name")
    var receiver_name: String? = "",
    @Expose
    @SerializedName("receiver_phone")
    var receiver_phone: String? = "",
    @Expose
    @SerializedName("shipment_fare_status")
    var shipment_fare_status: Int = 0,
    @Expose
    @SerializedName("shipment_id")
    var shipment_id: Long = 0,
    @Expose
    @SerializedName("shipment_otp")
    var shipment_otp: Int = 0,
    @Expose
    @SerializedName("shipment_package_instruction")
    var shipment_package_instruction: String? = "",
    @Expose
    @SerializedName("shipment_package_name")
    var shipment_package_name: String? = "",
    @Expose
    @SerializedName("shipment_package_property_id")
    var shipment_package_property_id: String? = "",
    @Expose
    @SerializedName("shipment_package_type_id")
    var shipment_package_type_id: Int = 0,
    @Expose
    @SerializedName("shipment_package_value")
    var shipment_package_value: Double = 0.0,
    @Expose
    @SerializedName("shipment_polyline")
    var shipment_polyline: String? = "",
    @Expose
    @SerializedName("status")
    var status: Int = 0,
    @Expose
    @SerializedName("total")
    var total: Double = 0.0,
    @Expose
    @SerializedName("total_distance")
    var total_distance: Double = 0.0,
    @Expose
    @SerializedName("type")
    var type: Int = 0,
    @Expose
    @SerializedName("vehicle_id")
    var vehicle_id: Int = 0,
    @Expose
    @SerializedName("vehicle_name")
    var vehicle_name: String? = "",
    @Expose
    @SerializedName("wagoncut")
    var wagoncut: Int = 0,
    @Expose
    @SerializedName("payment_status")
    var payment_status: Int = 1,
    @Expose
    @SerializedName("images")
    var images: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("is_favorite")
    var is_favorite: Int = 0,
    @Expose
    @SerializedName("pickup_code")
    var pickup_code: Int = 0,
    @Expose
    @SerializedName("driver_id")
    var driver_id: Int = 0,
    @Expose
    @SerializedName("shipment_label")
    var shipment_label: String? = "",
    @Expose
    @SerializedName("shipment_label_ar")
    var shipment_label_ar: String? = "",
    @Expose
    @SerializedName("eta")
    var eta: String? = "",
    @Expose
    @SerializedName("driver_number_code")
    var driver_number_code: String? = "",
    @Expose
    @SerializedName("item_count")
    var item_count: Int = 0,
    @Expose
    @SerializedName("pick_pay")
    var pick_pay: Int = 0,
    @Expose
    @SerializedName("pick_pay_amount")
    var pick_pay_amount: Double? = 0.0,
    @Expose
    @SerializedName("pick_pay_charge")
    var pick_pay_charge: Double? = 0.0,
    @Expose
    @SerializedName("pick_pay_payment_status")
    var pick_pay_payment_status: Int = 0
) : Parcelable {

    // Writes each property in primary-constructor order and ignores flags. Each write call must
    // stay paired with the read of the same type at the same position in the Parcel constructor.
    // Otherwise every later value is read from the wrong bytes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(master_flag)
            // A Boolean is stored as an Int. The reader treats only exactly 1 as true, so writing
            // 1 or 0 round-trips cleanly. For example, false is written as 0, and 0 == 1 yields
            // false.
            writeInt(if (payable_flag) 1 else 0)
            writeDouble(base_fare)
            writeDouble(cancelation_fee)
            writeInt(customer_id)
            // writeString accepts null, and readString returns it as null. So a nullable String
            // property that is null on one side stays null on the other rather than becoming the
            // default "".
            writeString(date_of_pickup)
            writeDouble(distance_total)
            writeString(driver_image)
            writeString(driver_name)
            writeString(driver_number)
            writeString(drop_address)
            writeString(drop_latitude)
            writeString(drop_longitude)
            writeInt(estimated_time)
            writeDouble(help_total)
            writeDouble(min_hr)
            writeDouble(min_km)
            writeInt(model_id)
            writeString(payment_method)
            writeDouble(per_hr)
            writeDouble(per_km)
            writeString(pickup_address)
            writeString(pickup_latitude)
            writeString(pickup_longitude)
            writeString(pickup_time)
            writeDouble(price)
            writeDouble(price_per_hr)
            writeDouble(price_per_km)
            writeString(receiver_name)
            writeString(receiver_phone)
            writeInt(shipment_fare_status)
            // shipment_id is the only Long and is written as a full 64-bit value. The reader must
            // use readLong here; readInt would leave half the value behind and shift every field
            // after it.
            writeLong(shipment_id)
            writeInt(shipment_otp)
            writeString(shipment_package_instruction)
            writeString(shipment_package_name)
            writeString(shipment_package_property_id)
            writeInt(shipment_package_type_id)
            writeDouble(shipment_package_value)
            writeString(shipment_polyline)
            writeInt(status)
            writeDouble(total)
            writeDouble(total_distance)
            writeInt(type)
            writeInt(vehicle_id)
            writeString(vehicle_name)
            writeInt(wagoncut)
            writeInt(payment_status)

            // writeStringList writes the element count followed by each string.
            // createStringArrayList on the reading side rebuilds a new ArrayList from them. For
            // example, two image URLs produce a count of 2 and then both strings.
            writeStringList(images)
            writeInt(is_favorite)
            writeInt(pickup_code)
            writeInt(driver_id)
            writeString(shipment_label)
            writeString(shipment_label_ar)
            writeString(eta)
            writeString(driver_number_code)
            writeInt(item_count)

            // pick_pay is a plain Int flag and is read back as an Int, unlike the two nullable
            // amounts that follow it.
            writeInt(pick_pay)
            // pick_pay_amount is Double?, so writeValue is used instead of writeDouble. writeValue
            // stores a type tag before the value and can encode null. The reader uses readValue
            // and casts back to Double?, so a null amount comes back as null, not 0.0.
            writeValue(pick_pay_amount)
            writeValue(pick_pay_charge)
            // This is the last value written, and it must stay the last readInt in the Parcel
            // constructor.
            writeInt(pick_pay_payment_status)
        }


    }

    // Returning 0 declares that the contents hold no file descriptors. The Parcel carries only
    // primitives, strings and a string list.
    override fun describeContents(): Int {
        return 0
    }

    // The Parcelable contract requires a static CREATOR so that a receiving component can rebuild
    // a Shipment from a Parcel.
    companion object {
        /**
         * JvmField exposes CREATOR as a real static field rather than a companion getter. Android
         * looks up that field by the name CREATOR when it unparcels the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Shipment> = object : Parcelable.Creator<Shipment> {
            // Delegates to the Parcel constructor, which consumes the values in the order
            // writeToParcel produced them.
            override fun createFromParcel(source: Parcel): Shipment = Shipment(source)
            // Returns an array of the requested length filled with nulls. The platform fills it
            // when it unparcels an array of shipments. A size of 0 yields an empty array.
            override fun newArray(size: Int): Array<Shipment?> = arrayOfNulls(size)

        }
    }

    // Reads the fields in the same order writeToParcel writes them
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt() == 1,
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readString(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readLong(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readDouble(),
        source.readString(),
        source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.createStringArrayList() as ArrayList<String>,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readInt()

    )
}

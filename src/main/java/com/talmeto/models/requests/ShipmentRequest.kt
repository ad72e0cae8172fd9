/*
 * Holds the fields of a shipment request so Gson can turn them into JSON under each
 * @SerializedName key, and so Android can pass the object between components as a Parcelable. When
 * the object is parcelled, writeToParcel writes every constructor property in one fixed order. The
 * Parcel constructor reads them back in that same order and hands them to the primary constructor,
 * and CREATOR is the hook Android calls to run it. The three sequences (parameter list, writes and
 * reads) must stay in step. The top-level extension functions at the end only read or assign
 * single properties.
 */
package com.talmeto.models.requests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor and callers can
 * start from ShipmentRequest() and fill fields one by one. The JSON key comes from the annotation
 * string, not the property name, so renaming a property keeps the wire format while editing the
 * string changes it. Most properties are nullable boxed types, but is_favorite, scheduled,
 * helpCount, itemCount, pick_pay and pick_pay_payment_status are non-null Int. That split decides
 * which Parcel call carries each one. No property is computed from another; totals and rates are
 * stored exactly as assigned.
 */
data class ShipmentRequest(

    @SerializedName("device_info")
    var device_info: String? = "",

    @SerializedName("master_flag")
    var master_flag: Int? = 0,

    @SerializedName("payable_flag")
    var payable_flag: Boolean? = false,

    @SerializedName("customer_id")
    var customerId: Int? = 0,

    @SerializedName("pickup_address")
    var pickupAddress: String? = "",


    @SerializedName("pickup_area")
    var pickup_area: String? = "",

    @SerializedName("pickup_block")
    var pickup_block: String? = "",

    @SerializedName("pickup_street")
    var pickup_street: String? = "",

    @SerializedName("pickup_additional_details")
    var pickup_additional_details: String? = "",


    @SerializedName("drop_address")
    var dropAddress: String? = "",

    @SerializedName("drop_area")
    var drop_area: String? = "",


    @SerializedName("drop_block")
    var drop_block: String? = "",

    @SerializedName("drop_street")
    var drop_street: String? = "",

    @SerializedName("drop_additional_details")
    var drop_additional_details: String? = "",


    @SerializedName("pickup_latitude")
    var pickupLatitude: String? = "",

    @SerializedName("pickup_longitude")
    var pickupLongitude: String? = "",

    @SerializedName("drop_latitude")
    var dropLatitude: String? = "",

    @SerializedName("drop_longitude")
    var dropLongitude: String? = "",

    @SerializedName("pickup_time")
    var pickupTime: String? = "",

    @SerializedName("receiver_name")
    var receiverName: String? = "",

    @SerializedName("receiver_phone")
    var receiverPhone: String? = "",

    @SerializedName("date_of_pickup")
    var dateOfPickup: String? = "",

    @SerializedName("model_id")
    var modelId: Int? = 0,

    @SerializedName("estimated_time")
    var estimatedTime: Int? = 0,

    @SerializedName("total_distance")
    var totalDistance: Int? = 0,

    @SerializedName("type")
    var type: Int? = 0,

    @SerializedName("payment_method")
    var paymentMethod: String? = "",

    @SerializedName("base_fare")
    var baseFare: Int? = 0,

    @SerializedName("total")
    var total: Double? = 0.0,

    @SerializedName("min_km")
    var minKm: Double? = 0.0,

    @SerializedName("per_km")
    var perKm: Double? = 0.0,

    @SerializedName("price")
    var price: Double? = 0.0,

    @SerializedName("price_per_km")
    var pricePerKm: Double? = 0.0,

    @SerializedName("wagoncut")
    var wagoncut: Double? = 0.0,

    @SerializedName("distance_total")
    var distanceTotal: Double? = 0.0,

    @SerializedName("min_hr")
    var minHr: Double? = 0.0,

    @SerializedName("per_hr")
    var perHr: Double? = 0.0,

    @SerializedName("price_per_hr")
    var pricePerHr: Double? = 0.0,

    @SerializedName("help_total")
    var helpTotal: Double? = 0.0,

    @SerializedName("cancelation_fee")
    var cancelationFee: Int? = 0,

    @SerializedName("shipment_fare_status")
    var shipmentFareStatus: Int? = 0,

    @SerializedName("shipment_package_name")
    var shipmentPackageName: String? = "",

    @SerializedName("shipment_package_value")
    var shipmentPackageValue: Double? = 0.0,

    @SerializedName("shipment_package_type_id")
    var shipmentPackageTypeId: Int? = 0,

    @SerializedName("shipment_package_property_id")
    var shipmentPackagePropertyId: String? = "",

    @SerializedName("shipment_package_instruction")
    var shipmentPackageInstruction: String? = "",

    @SerializedName("shipment_polyline")
    var shipmentPolyline: String? = "",

    @SerializedName("images")
    var images: List<String>? = emptyList(),


    @SerializedName("is_favorite")
    var is_favorite: Int = 0,

    @SerializedName("scheduled")
    var scheduled: Int = 0,

    @SerializedName("scheduled_date")
    var scheduled_date: String? = "",

    @SerializedName("scheduled_time")
    var scheduled_time: String? = "",

    @SerializedName("help_count")
    var helpCount: Int = 0,

    @SerializedName("item_count")
    var itemCount: Int = 0,

    @SerializedName("sender_name")
    var senderName: String? = "",

    @SerializedName("sender_phone")
    var senderPhone: String? = "",

    @SerializedName("receiver_phone_code")
    var receiverPhoneCode: String? = "",

    @SerializedName("sender_phone_code")
    var senderPhoneCode: String? = "",

    @SerializedName("pick_pay")
    var pick_pay: Int = 0,

    @SerializedName("pick_pay_amount")
    var pick_pay_amount: Double? = 0.0,

    @SerializedName("pick_pay_charge")
    var pick_pay_charge: Double? = 0.0,

    @SerializedName("pick_pay_payment_status")
    var pick_pay_payment_status: Int = 0,

    @SerializedName("is_cash_shipment")
    var is_cash_shipment: Int? = 0,

    @SerializedName("invoice_no")
    var invoice_no: String? = "",

    @SerializedName("invoice_amount")
    var invoice_amount: String? = "",

    @SerializedName("invoice_date")
    var invoice_date: String? = "",

    @SerializedName("next_day_delivery")
    var next_day_delivery: Boolean? = false,

) : Parcelable {

    // Declared outside the constructor: not part of equals/hashCode/toString/copy and not parcelled
    var shipmentId: Long? = 0

    // Like shipmentId, this starts at 0 on every new instance, including one rebuilt from a
    // Parcel, so a value set before parcelling reads back as 0. Gson still sees both as ordinary
    // fields, under their property names, because they carry no @SerializedName.
    var shipmentOtp: Int? = 0

    // Rebuilds an instance by reading values in exactly the order writeToParcel wrote them and
    // passing them positionally to the primary constructor. If one read is added, removed or
    // moved, every later value shifts into the wrong parameter. A Double landing where an `as
    // Int?` cast expects an Int then throws ClassCastException. Nullable numbers and booleans use
    // readValue, so a written null comes back as null rather than 0. readString likewise returns
    // null for a null string. The six non-null Int properties use readInt.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Int::class.java.classLoader) as Int?,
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
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        ArrayList<String>().apply { source.readList(this as List<Any?>, String::class.java.classLoader) },
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readInt(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        )

    // Writes every primary-constructor property once, in declaration order, and ignores flags. Any
    // new constructor property needs a matching write here and a matching read in the Parcel
    // constructor at the same position.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(device_info)
        // writeValue records a type tag before the value, so null survives the round trip. For
        // example, a null master_flag is read back as null, while writeInt could only store a
        // number.
        dest.writeValue(master_flag)
        dest.writeValue(payable_flag)
        dest.writeValue(customerId)
        dest.writeString(pickupAddress)
        dest.writeString(pickup_area)
        dest.writeString(pickup_block)
        dest.writeString(pickup_street)
        dest.writeString(pickup_additional_details)
        dest.writeString(dropAddress)
        dest.writeString(drop_area)
        dest.writeString(drop_block)
        dest.writeString(drop_street)
        dest.writeString(drop_additional_details)
        dest.writeString(pickupLatitude)
        dest.writeString(pickupLongitude)
        dest.writeString(dropLatitude)
        dest.writeString(dropLongitude)
        dest.writeString(pickupTime)
        dest.writeString(receiverName)
        dest.writeString(receiverPhone)
        dest.writeString(dateOfPickup)
        dest.writeValue(modelId)
        dest.writeValue(estimatedTime)
        dest.writeValue(totalDistance)
        dest.writeValue(type)
        dest.writeString(paymentMethod)
        dest.writeValue(baseFare)
        dest.writeValue(total)
        dest.writeValue(minKm)
        dest.writeValue(perKm)
        dest.writeValue(price)
        dest.writeValue(pricePerKm)
        dest.writeValue(wagoncut)
        dest.writeValue(distanceTotal)
        dest.writeValue(minHr)
        dest.writeValue(perHr)
        dest.writeValue(pricePerHr)
        dest.writeValue(helpTotal)
        dest.writeValue(cancelationFee)
        dest.writeValue(shipmentFareStatus)
        dest.writeString(shipmentPackageName)
        dest.writeValue(shipmentPackageValue)
        dest.writeValue(shipmentPackageTypeId)
        dest.writeString(shipmentPackagePropertyId)
        dest.writeString(shipmentPackageInstruction)
        dest.writeString(shipmentPolyline)
        // writeList stores the element count before the elements, and the reading side fills a
        // fresh ArrayList. A null images list is therefore read back as an empty list, because a
        // negative count adds no elements.
        dest.writeList(images)
        // This and the other writeInt calls apply only to the non-null Int properties. On the
        // reading side these positions use readInt, so changing one of these properties to Int?
        // means changing both sides to writeValue/readValue.
        dest.writeInt(is_favorite)
        dest.writeInt(scheduled)
        dest.writeString(scheduled_date)
        dest.writeString(scheduled_time)
        dest.writeInt(helpCount)
        dest.writeInt(itemCount)
        dest.writeString(senderName)
        dest.writeString(senderPhone)
        dest.writeString(receiverPhoneCode)
        dest.writeString(senderPhoneCode)
        dest.writeInt(pick_pay)
        dest.writeValue(pick_pay_amount)
        dest.writeValue(pick_pay_charge)
        dest.writeInt(pick_pay_payment_status)
        dest.writeValue(is_cash_shipment)
        dest.writeString(invoice_no)
        dest.writeString(invoice_amount)
        dest.writeString(invoice_date)
        // This is the last write, so it pairs with the last constructor argument, readValue cast
        // to Boolean?. Anything appended after it must be appended at the end of the reads too.
        dest.writeValue(next_day_delivery)
    }

    // Returns 0 because nothing written to the Parcel is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShipmentRequest> = object : Parcelable.Creator<ShipmentRequest> {
            // Delegates to the Parcel constructor, so all knowledge of field order stays in that
            // constructor and writeToParcel.
            override fun createFromParcel(source: Parcel): ShipmentRequest {
                return ShipmentRequest(source)
            }

            // Used by Parcel when reading typed arrays. The slots start null and are filled by
            // createFromParcel afterwards.
            override fun newArray(size: Int): Array<ShipmentRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// Java-style accessors, as ItemsInformationFragment calls them
fun ShipmentRequest.setCustomerId(value: Int?) { customerId = value }
/**
 * Each of these extensions does a plain assignment or read of one property, with no checks or
 * conversion. Calling setPickupAddress(x) is the same as writing pickupAddress = x, and the name
 * after "set" mirrors the property name, underscores included.
 */
fun ShipmentRequest.setPickupAddress(value: String?) { pickupAddress = value }
fun ShipmentRequest.setPickup_area(value: String?) { pickup_area = value }
fun ShipmentRequest.setPickup_block(value: String?) { pickup_block = value }
fun ShipmentRequest.setPickup_street(value: String?) { pickup_street = value }
fun ShipmentRequest.setPickup_additional_details(value: String?) { pickup_additional_details = value }
fun ShipmentRequest.setDropAddress(value: String?) { dropAddress = value }
fun ShipmentRequest.setDrop_area(value: String?) { drop_area = value }
fun ShipmentRequest.setDrop_block(value: String?) { drop_block = value }
fun ShipmentRequest.setDrop_street(value: String?) { drop_street = value }
fun ShipmentRequest.setDrop_additional_details(value: String?) { drop_additional_details = value }
fun ShipmentRequest.setPickupLatitude(value: String?) { pickupLatitude = value }
fun ShipmentRequest.setPickupLongitude(value: String?) { pickupLongitude = value }
fun ShipmentRequest.setDropLatitude(value: String?) { dropLatitude = value }
fun ShipmentRequest.setDropLongitude(value: String?) { dropLongitude = value }
fun ShipmentRequest.setEstimatedTime(value: Int?) { estimatedTime = value }
fun ShipmentRequest.setTotalDistance(value: Int?) { totalDistance = value }
fun ShipmentRequest.setBaseFare(value: Int?) { baseFare = value }
/**
 * Only total, the shipment package fields and itemCount get a get-style extension here. Other
 * properties are read directly.
 */
fun ShipmentRequest.getTotal() = total
fun ShipmentRequest.setTotal(value: Double?) { total = value }
fun ShipmentRequest.setMinKm(value: Double?) { minKm = value }
fun ShipmentRequest.setPerKm(value: Double?) { perKm = value }
fun ShipmentRequest.setPrice(value: Double?) { price = value }
fun ShipmentRequest.setPricePerKm(value: Double?) { pricePerKm = value }
fun ShipmentRequest.setWagoncut(value: Double?) { wagoncut = value }
fun ShipmentRequest.setDistanceTotal(value: Double?) { distanceTotal = value }
fun ShipmentRequest.setMinHr(value: Double?) { minHr = value }
fun ShipmentRequest.setPerHr(value: Double?) { perHr = value }
fun ShipmentRequest.setPricePerHr(value: Double?) { pricePerHr = value }
fun ShipmentRequest.setHelpTotal(value: Double?) { helpTotal = value }
fun ShipmentRequest.setCancelationFee(value: Int?) { cancelationFee = value }
fun ShipmentRequest.setShipmentFareStatus(value: Int?) { shipmentFareStatus = value }
fun ShipmentRequest.getShipmentPackageName() = shipmentPackageName
fun ShipmentRequest.setShipmentPackageName(value: String?) { shipmentPackageName = value }
fun ShipmentRequest.getShipmentPackageValue() = shipmentPackageValue
fun ShipmentRequest.setShipmentPackageValue(value: Double?) { shipmentPackageValue = value }
fun ShipmentRequest.getShipmentPackageTypeId() = shipmentPackageTypeId
fun ShipmentRequest.setShipmentPackageTypeId(value: Int?) { shipmentPackageTypeId = value }
fun ShipmentRequest.getShipmentPackagePropertyId() = shipmentPackagePropertyId
fun ShipmentRequest.setShipmentPackagePropertyId(value: String?) { shipmentPackagePropertyId = value }
fun ShipmentRequest.getShipmentPackageInstruction() = shipmentPackageInstruction
fun ShipmentRequest.setShipmentPackageInstruction(value: String?) { shipmentPackageInstruction = value }
fun ShipmentRequest.setShipmentPolyline(value: String?) { shipmentPolyline = value }
fun ShipmentRequest.setImages(value: List<String>?) { images = value }
/**
 * Takes a non-null Int because helpCount is non-null. The same holds for setItemCount, setPick_pay
 * and setPick_pay_payment_status.
 */
fun ShipmentRequest.setHelpCount(value: Int) { helpCount = value }
fun ShipmentRequest.getItemCount() = itemCount
fun ShipmentRequest.setItemCount(value: Int) { itemCount = value }
fun ShipmentRequest.setPick_pay(value: Int) { pick_pay = value }
fun ShipmentRequest.setPick_pay_amount(value: Double?) { pick_pay_amount = value }
fun ShipmentRequest.setPick_pay_charge(value: Double?) { pick_pay_charge = value }
fun ShipmentRequest.setPick_pay_payment_status(value: Int) { pick_pay_payment_status = value }
/**
 * Assigns is_cash_shipment even though the function name omits the "is" prefix.
 */
fun ShipmentRequest.set_cash_shipment(value: Int?) { is_cash_shipment = value }
fun ShipmentRequest.setInvoice_no(value: String?) { invoice_no = value }
fun ShipmentRequest.setInvoice_amount(value: String?) { invoice_amount = value }
fun ShipmentRequest.setInvoice_date(value: String?) { invoice_date = value }
/**
 * Assigns the nullable next_day_delivery flag. A null value is kept as null through parcelling
 * because that property is written with writeValue.
 */
fun ShipmentRequest.setNext_day_delivery(value: Boolean?) { next_day_delivery = value }

/*
 * Gson model of one booking's full detail. It is made Parcelable at every level with @Parcelize,
 * so the whole reply or a single ShipmentDetail can be written into a Bundle. The top level wraps
 * a list of Data, and each Data groups four lists: shipment legs, item details, driver details and
 * item image strings. The list elements themselves are nullable, so reaching
 * data[0].shipmentDetails[0] needs a null check at every step. All parameters have defaults, which
 * gives Gson its no-arg constructor, so absent keys keep empty lists, zeros and empty strings.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Full detail of one booking: its legs, the item, the driver and the item photos. The whole reply
 * goes into a Bundle as "driver", and a ShipmentDetail as "shipment_scheduled".
 */
@Parcelize
data class ShipmentDetailsResponse(
    @SerializedName("data")
    var `data`: List<Data?>? = listOf()
) : Parcelable {

    /**
     * Parcelling a Data writes its four lists in constructor order, so each element type must
     * itself be Parcelable. ShipmentDetail, ItemDetail and DriverDetail are, and itemImages holds
     * plain strings. itemImages is declared as ArrayList, the type that Bundle.putStringArrayList
     * accepts, so it can be handed over directly.
     */
    @Parcelize
    data class Data(
        @SerializedName("shipment_details")
        var shipmentDetails: List<ShipmentDetail?>? = listOf(),
        @SerializedName("item_details")
        var itemDetails: List<ItemDetail?>? = listOf(),
        @SerializedName("driver_details")
        var driverDetails: List<DriverDetail?>? = listOf(),
        @SerializedName("item_images")
        var itemImages: ArrayList<String>? = arrayListOf()
    ) : Parcelable {

        /**
         * cancellation_reason is "reason-remark"; pickupAddress and dropAddress may hold HTML.
         */
        @Parcelize
        data class ShipmentDetail(
            @SerializedName("shipment_id")
            var shipmentId: Long? = 0,
            @SerializedName("fare")
            var fare: Double? = 0.0,
            @SerializedName("master_flag")
            var master_flag: Int? = 0,
            @SerializedName("payable_flag")
            var payable_flag: Boolean? = false,
            @SerializedName("total_shipment_fare")
            var total_shipment_fare: Double? = 0.0,
            @SerializedName("receiver_name")
            var receiverName: String? = "",
            @SerializedName("receiver_phone")
            var receiverPhone: String? = "",
            @SerializedName("payment_method")
            var paymentMethod: String? = "",
            @SerializedName("status")
            var status: Int? = 0,
            @SerializedName("cancellation_reason")
            var cancellation_reason: String? = "",
            @SerializedName("shipment_label")
            var shipment_label: String? = "",
            @SerializedName("shipment_label_ar")
            var shipment_label_ar: String? = "",
            @SerializedName("model_id")
            var modelId: Int? = 0,
            @SerializedName("pickup_address")
            var pickupAddress: String? = "",
            @SerializedName("drop_address")
            var dropAddress: String? = "",
            @SerializedName("scheduled_date")
            var scheduleDate: String? = "",
            @SerializedName("payment_status")
            var paymentStatus: Int? = 0,
            @SerializedName("polyline")
            var polyline: String? = "",
            @SerializedName("pickup_latitude")
            var pickupLatitude: String? = "",
            @SerializedName("pickup_longitude")
            var pickupLongitude: String? = "",
            @SerializedName("drop_latitude")
            var dropLatitude: String? = "",
            @SerializedName("drop_longitude")
            var dropLongitude: String? = "",
            @SerializedName("item_count")
            var itemCount: Int? = 0,
            @SerializedName("pick_pay")
            var pickPay: Int? = 0,
            @SerializedName("pick_pay_amount")
            var pickPayAmount: Double? = 0.0,
            @SerializedName("pick_pay_charge")
            var pickPayCharge: Double? = 0.0
        ) : Parcelable

        /**
         * packageProperty is a comma-separated list of property ids, e.g. "1,2".
         */
        @Parcelize
        data class ItemDetail(
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("value")
            var value: Double? = 0.0,
            @SerializedName("instruction")
            var instruction: String? = "",
            @SerializedName("package_type_id")
            var packageTypeId: Int? = 0,
            @SerializedName("package_property")
            var packageProperty: String? = ""
        ) : Parcelable

        /**
         * Here rating is an Int, whereas UserProfileResponse and BusinessUserProfileResponse carry
         * rating as text. countryCode and mobile come as separate strings, so a complete phone
         * number needs both. image is a string, and like every field here it defaults to empty
         * when its key is absent.
         */
        @Parcelize
        data class DriverDetail(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("image")
            var image: String? = "",
            @SerializedName("mobile")
            var mobile: String? = "",
            @SerializedName("country_code")
            var countryCode: String? = "",
            @SerializedName("rating")
            var rating: Int? = 0
        ) : Parcelable
    }
}

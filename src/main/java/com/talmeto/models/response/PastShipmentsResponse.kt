/*
 * Gson model of a list of past bookings, each a Parcelable Data so that it can be put into an
 * Intent as an extra. Every field is nullable and has a default, so Gson keeps 0, empty string or
 * false for absent keys, but an explicit JSON null still comes through as null.
 */
package com.talmeto.models.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Past bookings. Data is sent to BookingDetailActivity as the "booking_data" extra.
 */
data class PastShipmentsResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("data")
    var `data`: List<Data>? = listOf()
) {
    /**
     * Latitude and longitude arrive as strings and must be parsed before use as coordinates. fare
     * and total_shipment_fare are Doubles, and shipmentId is a Long.
     */
    @Parcelize
    data class Data(
        @SerializedName("shipment_id")
        var shipmentId: Long? = 0,
        @SerializedName("pickedup_at")
        var pickedupAt: String? = "",
        @SerializedName("item")
        var item: String? = "",
        @SerializedName("fare")
        var fare: Double? = 0.0,
        @SerializedName("master_flag")
        var master_flag: Int? = 0,
        @SerializedName("payable_flag")
        var payable_flag: Boolean? = false,
        @SerializedName("total_shipment_fare")
        var total_shipment_fare: Double? = 0.0,
        @SerializedName("status")
        var status: Int? = 0,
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
        @SerializedName("shipment_label")
        var shipment_label: String? = "",
        @SerializedName("shipment_label_ar")
        var shipment_label_ar: String? = ""
    ) : Parcelable
}

/*
 * Holds a JSON object of link and session data that Gson reads, with each property bound to its
 * JSON key through @SerializedName. Several keys begin with $, ~ or +, and the backslash stops
 * Kotlin from reading $ as a string template, so the key keeps a literal dollar sign.
 */
package com.talmeto.models.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use. A key missing from the JSON then keeps its default of "", 0 or false, while an explicit
 * JSON null stores null.
 */
data class BranchResponse(

    @SerializedName("\$og_title")
    var ogTitle: String? = "",

    @SerializedName("\$publicly_indexable")
    var publiclyIndexable: String? = "",

    @SerializedName("~creation_source")
    var creationSource: Int? = 0,

    @SerializedName("\$og_description")
    var ogDescription: String? = "",

    @SerializedName("+click_timestamp")
    var clickTimestamp: Int? = 0,

    @SerializedName("source")
    var source: String? = "",

    @SerializedName("\$identity_id")
    var identityId: String? = "",

    @SerializedName("shipment_id")
    var shipmentId: String? = "",

    @SerializedName("customer_id")
    var customerId: String? = "",

    @SerializedName("driver_id")
    var driverId: String? = "",

    @SerializedName("type")
    var type: String? = "",

    @SerializedName("\$og_image_url")
    var ogImageUrl: String? = "",

    @SerializedName("~feature")
    var feature: String? = "",

    @SerializedName("+match_guaranteed")
    var matchGuaranteed: Boolean? = false,

    @SerializedName("\$fallback_url")
    var fallbackUrl: String? = "",

    @SerializedName("\$desktop_url")
    var desktopUrl: String? = "",

    @SerializedName("\$canonical_identifier")
    var canonicalIdentifier: String? = "",

    @SerializedName("+clicked_branch_link")
    var clickedBranchLink: Boolean? = false,

    @SerializedName("\$one_time_use")
    var oneTimeUse: Boolean? = false,

    @SerializedName("~id")
    var id: String? = "",

    @SerializedName("+is_first_session")
    var isFirstSession: Boolean? = false,

    @SerializedName("~referring_link")
    var referringLink: String? = "",

    @SerializedName("~channel")
    var channel: String? = ""
)

/*
 * Builds a short link for tracking a shipment and opens the system share sheet with it. The work
 * is a chain of null checks: the shipment, its polyline, then the route image URL. If any of them
 * is null, nothing happens. The link is made asynchronously, and only a non-empty URL leads to the
 * share chooser.
 */
package com.talmeto.utils

import android.content.Intent
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.Shipment
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.Utilities
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

object BranchGenerator {
    /**
     * Returns at once, because sharing happens later inside the link callback, so the caller never
     * gets a result or an error back.
     */
    fun generateShareUrlForTracking(mShipment: Shipment?, mContext: WagonActivity) {

        mShipment?.let {
            val lp: LinkProperties = LinkProperties()
                .setChannel("Wagon")
                .setFeature("shipment_tracking")


            // The route image needs the polyline plus the pickup and drop points as "lat,lng"
            // strings. The link then uses the shipment id as its identifier and carries type,
            // shipment_id and customer_id as metadata.
            it.shipment_polyline?.let { shipment_polyline ->
                Utilities.generateShareRouteImageUrl(
                    shipment_polyline
                    , mContext, "${it.pickup_latitude},${it.pickup_longitude}", "${it.drop_latitude},${it.drop_longitude}"
                )?.let { it1 ->


                    BranchUniversalObject()
                        .setCanonicalIdentifier("${it.shipment_id}")
                        .setTitle("Shipment Tracking")
                        .setContentDescription("Shipment to ${it.drop_address}")
                        .setContentImageUrl(it1)
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .setContentMetadata(
                            ContentMetadata()
                                .addCustomMetadata("type", RedirectionController.Types.TRACK_SHIPMENT)
                                .addCustomMetadata("shipment_id", "${it.shipment_id}")
                                .addCustomMetadata("customer_id", "${it.customer_id}")
                        )
                        ?.generateShortUrl(mContext, lp) { url, error ->
                            if (url != null && url.isNotEmpty()) {
                                // A null or empty URL, and whatever is passed in error, leads to
                                // no share at all.
                                val sendIntent = Intent()
                                sendIntent.action = Intent.ACTION_SEND
                                sendIntent.putExtra(
                                    Intent.EXTRA_TEXT, "${UserPreferences().getName()} has shared a shipment tracking link with you. Tap the link below to track\n$url"
                                )
                                sendIntent.type = "text/plain"
                                // Wrapping the intent in a chooser lets the user pick the target
                                // app on every share.
                                mContext.startActivity(Intent.createChooser(sendIntent, "Share"))
                            }

                        }

                }
            }
        }
    }
}

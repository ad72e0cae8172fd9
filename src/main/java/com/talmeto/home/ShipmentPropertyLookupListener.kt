/*
 * Fills a shipment property row's text once its property lookup succeeds, picking the Arabic or
 * default name by the saved language; a failed lookup leaves the row unchanged.
 */
package com.talmeto.home

import com.talmeto.R
import com.talmeto.commons.properties.WagonPropertiesHelper
import com.talmeto.utils.WagonItemProperty
import com.talmeto.utils.WagonTextView
import com.talmeto.utils.preferences.UserPreferences

class ShipmentPropertyLookupListener(private val holder: BookingDetailActivity.ShipmentPropertiesAdapter.ShipmentPropertiesViewHolder) : WagonPropertiesHelper.WagonItemPropertiesLookupListener {

    override fun onSuccess(mWagonItemList: WagonItemProperty?) {
        // Only the exact value "ar" selects the Arabic name; a null property clears the text.
        val isArabic = UserPreferences().selectedLanguage == "ar"
        if (isArabic) {
            holder.mRootView.findViewById<WagonTextView>(R.id.item_property).setText(mWagonItemList?.itemPropertyNameAr)
        } else {
            holder.mRootView.findViewById<WagonTextView>(R.id.item_property).setText(mWagonItemList?.itemPropertyName)
        }
    }

    override fun onFailed() {
    }
}

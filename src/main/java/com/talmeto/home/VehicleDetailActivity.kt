package com.talmeto.home

import android.os.Bundle
import com.talmeto.R
import com.talmeto.base.WagonActivity
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.WKey
import com.talmeto.utils.WagonItem
import com.talmeto.utils.preferences.UserPreferences
import kotlinx.android.synthetic.main.activity_vehicle_detail.*

/**
 * Shows the wagon tapped in the wagon list: its picture, name, weight limit, description and the
 * fare quoted for it, all taken from the intent's extras.
 */
class VehicleDetailActivity : WagonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)
        val wagonItem = intent.getParcelableExtra<WagonItem>(WKey.WAGON_ITEM)
        val isArabic = UserPreferences().selectedLanguage == "ar"
        vehicleNameTV.text = if (isArabic) wagonItem?.wagonNameAr else wagonItem?.wagonName
        vehicleDescriptionTV.text = if (isArabic) wagonItem?.wagonDescriptionAr else wagonItem?.wagonDescription
        vehicleWeightTV.text = "${wagonItem?.wagonMaxWeight} ${getString(R.string.kg)}"
        vehicleFareTV.text = "${getString(R.string.kuwait_dinar)} ${intent.getStringExtra(WKey.WAGON_FARE)}"
        PicassoCache.getPicassoInstance(this).load(wagonItem?.wagonImageSelected).into(vehicleIV)
    }
}

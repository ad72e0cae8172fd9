/*
 * Holds one chosen address: its display text, coordinates stored as strings, route distance,
 * duration and route text, English and Arabic area and governorate names, block, street and extra
 * directions. getFinalAddress returns only the stored display text, getArea picks a language
 * variant, and mLocation turns the string coordinates into an Android Location. Top-level
 * get-prefixed extensions return the fields unchanged.
 */
package com.talmeto.models.Custom

import android.location.Location
import com.google.android.gms.maps.model.LatLng

class AddressSelectionModal() {


    var mAddressName = ""
    var mLat: String? = ""
    var mLng: String? = ""

    var mDistance: Int? = 0
    var mDuration: Int? = 0
    var mRoute: String? = ""
    var mGoogleAddress: String = ""
    var mAreaEn: String = ""
    var mAreaAr: String = ""
    var mGovEn: String = ""
    var mGovAr: String = ""
    var mBlock: String = ""
    var mStreet: String = ""
    var mAddistionalDirection: String = ""

    fun getFinalAddress(): String{

        return mGoogleAddress
    }

    fun getArea(isEnglish: Boolean) : String{
        // Passing false gives the Arabic area name.
        return if(isEnglish) mAreaEn else mAreaAr
    }

    fun mLocation(): Location?{
       return getLocationFromLatLong()
    }

    
    private fun getLocationFromLatLong(): Location?{
        if (!mLat.isNullOrBlank() && !mLng.isNullOrBlank()){
            val latLng = LatLng(mLat!!.toDouble(), mLng!!.toDouble())
            val loc = Location("")
            loc.latitude = latLng.latitude
            loc.longitude = latLng.longitude
            return loc
        }else{
            return null
        }
    }
}

// Java-style getters, as ItemsInformationFragment calls them
fun AddressSelectionModal.getMDistance() = mDistance
fun AddressSelectionModal.getMDuration() = mDuration
fun AddressSelectionModal.getMRoute() = mRoute
fun AddressSelectionModal.getMGoogleAddress() = mGoogleAddress
fun AddressSelectionModal.getMBlock() = mBlock
fun AddressSelectionModal.getMStreet() = mStreet
fun AddressSelectionModal.getMAddistionalDirection() = mAddistionalDirection

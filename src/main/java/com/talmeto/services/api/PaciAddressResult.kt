/*
 * Describes one address match, with Arabic and English titles, details, governorate, neighborhood,
 * block and street, plus X and Y coordinates.
 */
package com.talmeto.services.api

/**
 * Distance, parcel, house and civil ID are typed Any?, so callers must check their runtime type
 * before using them.
 */
data class PaciAddressResult(
    val ID: String?,
    val ResultSource: String?,
    val FeatureType: String?,
    val TitleArabic: String?,
    val TitleEnglish: String?,
    val DetailsArabic: String?,
    val DetailsEnglish: String?,
    val X: Double?,
    val Y: Double?,
    val Distance: Any?,
    val GovernorateArabic: String?,
    val GovernorateEnglish: String?,
    val NeighborhoodArabic: String?,
    val NeighborhoodEnglish: String?,
    val BlockArabic: String?,
    val BlockEnglish: String?,
    val StreetArabic: String?,
    val StreetEnglish: String?,
    val ParcelArabic: Any?,
    val ParcelEnglish: Any?,
    val HouseArabic: Any?,
    val HouseEnglish: Any?,
    val CivilID: Any?
)

package com.talmeto.services.api

/**
 * Names match the response keys. Text comes in Arabic/English pairs, and Any? fields keep whatever
 * JSON type arrives, so check before casting.
 */
data class Result1863285321(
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

// Lower-case names under which the callers read the fields.
val Result1863285321.governorateArabic get() = GovernorateArabic
val Result1863285321.governorateEnglish get() = GovernorateEnglish
val Result1863285321.neighborhoodArabic get() = NeighborhoodArabic
val Result1863285321.neighborhoodEnglish get() = NeighborhoodEnglish
val Result1863285321.blockArabic get() = BlockArabic
val Result1863285321.blockEnglish get() = BlockEnglish
val Result1863285321.streetArabic get() = StreetArabic
val Result1863285321.streetEnglish get() = StreetEnglish
val Result1863285321.x get() = X
val Result1863285321.y get() = Y

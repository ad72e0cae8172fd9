package com.talmeto.utils.utils

/**
 * Request codes must stay distinct among the activities that share a result handler. The DATETIME
 * codes count down from 1199. All values fit the 16-bit request code limit.
 */
object RequestCode {
    /** Used to identify the result for location permission request  */
    const val REQUEST_LOCATION = 111

    /** Used to identify the result for enter location request code  */
    const val ENTER_LOCATION = 112

    /** Used to identify the result for create shipment request code  */
    const val CREATE_SHIPMENT = 113

    /** Used to identify the result for login request code  */
    const val REQUEST_LOGIN = 114

    /** Used to identify the result for payment request code  */
    val REQUEST_PAYMENT = 115

    /** Used to identify request for delivery and pickup for date time  */
    const val REQUEST_DATETIME3 = 1197

    /** Used to identify request for delivery and pickup for date time  */
    const val REQUEST_DATETIME2 = 1198

    /** Used to identify request for delivery and pickup for date time  */
    const val REQUEST_DATETIME = 1199

    /** Used to identify shipmentCreation request code  */
    const val REQUEST_SHIPMENTCREATION = 118

    /** Used to identify the result for favorites request code  */
    val REQUEST_FAVORITES = 117
}

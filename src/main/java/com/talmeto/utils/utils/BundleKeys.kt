package com.talmeto.utils.utils

/**
 * Only the string value travels in the Bundle or Intent, so the writer and the reader must use the
 * same constant. Keys in different nested classes are not namespaced and can coincide.
 */
class BundleKeys {
    class Shipment {
        companion object {
            /**
             * The key is the bare "data", which is easy to reuse by accident for an unrelated
             * extra.
             */
            const val SHIPMENT = "data"
            const val ID = "shipment_id"
            const val MODEL_ID = "shipment_model_id"
            const val CUSTOMER_ID = "shipment_customer_id"
            const val ETA = "eta"
            /**
             * Holds one of the BundleValues.Shipment.Type ints.
             */
            const val TYPE = "shipment_type"
            const val FROM = "shipment_from_loc"
            const val TO = "shipment_to_loc"
            const val ESTIMATE_TIME = "estimated_time"
            const val SCHEDULED_TIME = "shipment_schedule_time"
            const val SCHEDULED_DATE = "shipment_schedule_date"
            const val OTP = "shipment_otp"
            const val GUEST_MODE = "shipment_tracking_guest_mode"
            /**
             * This is a separate key from FROM_SAVED_ADDRESS, even though both mention a new
             * address.
             */
            const val isNewAddress = "is_new_address"
            const val FROM_SAVED_ADDRESS = "add_new_address"
            const val ADDRESS = "update_address"
            const val IS_FROM_FAVORITES = "is_from_favorites"
        }
    }

    /**
     * FAVOURITEFROM and FAVOURITETO are request codes 14 and 15. These match
     * PickAddress.PICK_FROM_ADDRESS and AUTOCOMPLETE_REQUEST_CODE, so the code alone cannot tell
     * those results apart.
     */
    class Address {
        companion object {
            /** Used to identify get the result from [AddressResultReceiver] */
            const val RESULT = "address_result"

            /** Used to identify get the receiver from [AddressResultReceiver] */
            const val RECEIVER = "address_receiver"

            /** Used to identify set the request for adding to FavouritesActivity  */
            const val FAVOURITEFROM = 14

            /** Used to identify set the request for adding to FavouritesActivity  */
            const val FAVOURITETO = 15
        }
    }

    /**
     * RECEIVER here is the same string as Address.RECEIVER ("address_receiver"), so one Bundle
     * holds only one of them.
     */
    class PickAddress {
        companion object {
            /** Used to identify the result received or not  */
            const val RESULT = "pick_address_result"

            /** Used to identify get the result and LatLng receiver from PickAddressHandler */
            const val RECEIVER = "address_receiver"

            /** Used to identify enter location request code */
            const val ENTER_LOCATION = 13

            /** Used to identify pick from addressType request code */
            const val PICK_FROM_ADDRESS = 14

            /** Used to identify pick from map request code  */
            const val PICK_FROM_MAPS = 12
            /**
             * The request codes in this class, 12 to 15, are distinct from each other.
             */
            const val AUTOCOMPLETE_REQUEST_CODE = 15
            const val LATITUDE = "latitude"
            const val LONGITUDE = "longitude"
            const val ADDRESS = "address"

            /** Used to identify pick addressType source used to get it FromAddressActivity or DashboardMapActivity or FavouritesActivity, */
            const val SOURCE = "pick_address_source"
        }
    }

    class Payment {
        companion object {
            const val RESULT = "payment_result"
            const val SHIPMENT_ID = "payment_shipment"
            const val SHIPMENT_TOTAL = "payment_shipment_total"
        }
    }

    class Booking {
        companion object {
            const val BOOKING = "booking_data"
            const val SCHEDULED_BOOKING = "scheduled_booking_data"
        }
    }

    class NearbyWagons {
        companion object {
            const val LIST = "nearby_wagons_list"
            const val MODEL = "nearby_wagons_model"
            const val COUNT = "nearby_wagons_count"

            /** Used to identify get the result and from [ScanNearbyWagonsHandler]  */
            const val RECEIVER = "nearby_wagons_receiver"
            /**
             * Holds BundleValues.NearbyWagons.ScanType.ALL or SPECIFIC.
             */
            const val SCAN_TYPE = "nearby_wagons_scan_type"
            /**
             * This is a result code, not a request code.
             */
            const val RESULT_CODE_SUCCESS = 11
        }
    }

    class Location {
        companion object {
            const val LAST_LOCATION = "last_known_location"
            /**
             * This is a different key from IS_FROM ("isFromLocation" versus "is_from_location"),
             * so both sides must agree on which one is used.
             */
            const val isFromLocationChooser = "isFromLocation"
            const val IS_FROM = "is_from_location"
            const val isMultiShipmentEnabled = "isMultiShipmentEnabled"
        }
    }

    class Favorites {
        companion object {
            const val FAVOURITE = "favourite"
            const val MODEL_FAVORITES = "model_item_favourites"
            const val FAVOURITE_ITEM = "favourite_item"
        }
    }

    class Recharge {
        companion object {
            const val AMOUNT = "recharge_amount"
        }
    }

    class Login {
        companion object {
            const val IS_FROM_GUEST = "login_is_from_guest"
        }
    }

}

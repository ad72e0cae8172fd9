package com.talmeto.utils.utils

class BundleValues {

    class Shipment {
        class Type {
            companion object {
                /**
                 * These are plain vals, not const. They cannot be used in annotations, and Java
                 * reaches them through the companion's getters.
                 */
                val PICKUP = 1
                val DELIVERY = 2
                val SCHEDULED = 3
                val PAST_SHIPMENT = 4
            }
        }
    }

    class Address {
        companion object {
            /** Used to identify the receiver success from [AddressResultReceiver]  */
            const val SUCCESS_RESULT = 1

            /** Used to identify the receiver failure from [AddressResultReceiver]  */
            const val FAILURE_RESULT = 0
        }
    }

    /**
     * FROM and TO are the values carried under BundleKeys.PickAddress.SOURCE.
     */
    class PickAddress {
        companion object {
            /** Used to identify from pick location source from [PickAddressHandler]  */
            const val FROM = "from_address"

            /** Used to identify to pick location source from [PickAddressHandler]  */
            const val TO = "to_address"

            /** Used to identify pick location from map is done from [PickAddressHandler]  */
            const val PICK_FROM_MAP = 1

            /** Used to identify that a location was picked from [PickAddressHandler]  */
            const val LOCATION_PICKED = 2
        }
    }

    class NearbyWagons {
        class ScanType {
            companion object {
                /**
                 * String comparisons against these are case-sensitive.
                 */
                const val ALL = "All"
                const val SPECIFIC = "Specific"
            }
        }
    }

    class Payment {
        class Types {
            companion object {
                /**
                 * The two values differ in case: "KNET" is all capitals and "Wallet" is
                 * capitalised.
                 */
                const val KNET = "KNET"
                const val WALLET = "Wallet"
            }
        }
    }

    class PickContact {
        companion object {
            /**
             * RECEIVER through RECEIVER5 are consecutive, so receiver n maps to 15 + n (for
             * example, RECEIVER3 is 18). SENDER is 14, and 15 is skipped.
             */
            const val SENDER = 14
            const val RECEIVER = 16
            const val RECEIVER2 = 17
            const val RECEIVER3 = 18
            const val RECEIVER4 = 19
            const val RECEIVER5 = 20
        }
    }
}

/*
 * Holds app-wide constant values grouped into nested classes, each exposing them through a
 * companion object: server and document links, preference keys for the signed-in user, language
 * codes, numeric payment and shipment status codes, a Firebase path, storage bucket locations, and
 * map and polling settings. All are compile-time const values except IS_REGISTERED_BEFORE, a plain
 * val read through a getter.
 */
package com.talmeto.constants

class Constants {
    companion object {
        /**
         * Ends with a slash so the document paths below can be appended directly.
         */
        const val ENDPOINT = "https://www.app-backend.example/backendV2/public/"
        const val FUNCTIONS_ENDPOINT = "https://us-central1-example-project.cloudfunctions.net/"
        /**
         * Ends with an empty url= query parameter, so a full document link has to be appended to
         * it.
         */
        const val DOC_VIEWER = "http://docs.google.com/gview?embedded=true&url="
        /**
         * Built from ENDPOINT at compile time, so changing ENDPOINT moves all three document
         * links.
         */
        const val TERMS_URL = "${ENDPOINT}policy_terms/TermsConditionsEN.pdf"
        const val TERMS_URL_AR = "${ENDPOINT}policy_terms/TermsConditionsAR.pdf"
        const val PRIVACY_POLICY = "${ENDPOINT}policy_terms/PrivacyPolicy.pdf"
        const val LINK_FB = "https://www.facebook.com/exampleapp/"
        const val LINK_TWITTER = "https://twitter.com/exampleapp"
        const val LINK_INSTA = "https://www.instagram.com/exampleapp/"
        const val LINK_YT = "https://www.youtube.com/user/exampleapp"
    }

    /**
     * Keys for stored user preferences; every value is distinct, so no two settings overwrite each
     * other.
     */
    class SharedPrefs {
        class User {
            companion object {
                val IS_REGISTERED_BEFORE = "user_is_registered_before"
                const val IS_LOGGED_IN = "user_is_logged_in"
                const val USER_ID = "user_id"
                const val AUTH_TOKEN = "user_auth_token"
                const val USER_NAME = "user_name"
                const val EMAIL = "user_email"
                const val MOBILE_NUMBER = "user_mobile_number"
                const val COMPANY_NAME = "user_company_name"
                const val PROFILE_PICTURE = "user_profile_picture"
                const val PUSH_ENABLED = "user_push_enabled"
                const val KUWAIT_PORTAL_TOKEN = "user_kuwait_portal_token"
                const val USER_TYPE = "user_type"
                const val ONGOING_SHIPMENTS_COUNT = "user_ongoing_shipments_count"
                const val SELECTED_MODEL_ID = "user_selected_model"
                const val RATING = "user_rating"
                const val WALLET_BALANCE = "user_wallet_balance"
                const val USER_LANGUAGE = "user_language"
                const val REGISTRATION_OTP = "user_auth_registration_otp"

                const val WG_I_PHONE_REQUEST = "wagon_i_phone_request"
            }
        }
    }

    class Language {
        companion object {
            const val ARABIC = "ar"
            const val ENGLISH = "en"
        }
    }

    class PaymentStatus {
        companion object {
            const val PENDING = 1
            const val PAID = 2
            const val FAILED = 2
        }
    }

    /**
     * Numeric shipment states from 1 to 12, each value distinct.
     */
    class ShipmentStatus {
        companion object {
            const val REQUESTED = 1
            const val ACCEPTED = 2
            const val ARRIVED = 3
            const val IN_TRANSIT = 4
            const val REACHED = 5
            const val COMPLETE = 6
            const val CUSTOMER_CANCELLED = 7
            const val DRIVER_CANCELLED = 8
            const val SCHEDULED = 9
            const val OPEN_REQUEST = 10
            const val SCHEDULED_CONFIRMED = 11
            const val SYSTEM_CANCELED = 12
        }
    }

    class FireBasePaths {
        companion object {
            /**
             * The trailing slash lets a child key be appended to form a deeper path.
             */
            const val ONGOING_SHIPMENT = "shipments/customer/"
        }
    }

    class Bucket {
        companion object {
            /**
             * Bucket base URL ending in a slash; the folder names below are path segments under
             * it.
             */
            const val REGION = "https://s3.eu-west-3.amazonaws.com/example-app-images/"
            const val USER_FOLDER = "profileimages"
            const val PACKAGE_FOLDER = "packageimages"
        }
    }

    class GlobalSettings {
        companion object {
            const val AVAILABLE_WAGONS_DELAY = 5000L
            /**
             * The default zoom of 13 lies within the 0 to 20 range set by the minimum and maximum
             * levels.
             */
            const val MAP_DEFAULT_ZOOM_LEVEL = 13F
            const val MAP_MIN_ZOOM_LEVEL = 0F
            const val MAP_MAX_ZOOM_LEVEL = 20F
            const val MAP_PADDING = 200
        }
    }
}

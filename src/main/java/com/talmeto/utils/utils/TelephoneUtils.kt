/*
 * Checks phone number length against LIMIT and returns prefix CODE.
 */
package com.talmeto.utils.utils

class TelephoneUtils {
    fun isNumberValid(mPhoneNumber: String?): Boolean = (mPhoneNumber?.length ?: 0) == LIMIT

    companion object {
        var LIMIT = 8
        /**
         * Computed once; later LIMIT changes leave CODE unchanged.
         */
        var CODE = if (LIMIT == 8) "965" else "91"
    }

    fun getNumberPrefix(): String = CODE
}

/*
 * Holds string key constants. WAGON_FARE is a plain val, not a compile-time const.
 */
package com.talmeto.utils

object WKey {
    const val WAGON_ITEM = "wagon_item"
    const val IS_LOGIN = "is_login"
    val WAGON_FARE = "wagon_fare"

}

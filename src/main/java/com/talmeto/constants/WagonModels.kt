/*
 * Holds integer ids one to three for three vehicle models.
 */
package com.talmeto.constants

class WagonModels {
    companion object {
        val SMALL_CAR = 1
        val HALF_TRUCK = 2
        val TRUCK = 3
    }
}

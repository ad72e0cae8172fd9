/*
 * Joins the stored distances of a multi-shipment's stops into a text list and reads the pickup's
 * duration from the shared HomeActivity state. It also turns a master flag and a payable flag into
 * two shipment checks.
 */
package com.talmeto.shipment.commonMultiShipment

import com.talmeto.home.HomeActivity

class CommonCode {
    /**
     * Builds a comma-separated list with one entry per level, pickup first, so a level of 3 gives
     * the pickup's, first and second drop's distances. A level of 0 returns an empty string, and
     * indexes from 6 up add nothing. A null location at a used index throws.
     */
    fun getDistances(): String {
        var distances: String = ""
        for(i in 0 until HomeActivity.multiShipmentLevel) {
            when (i) {
                0 -> {
                    distances += HomeActivity.mFromLocation!!.mDistance.toString()
                }
                1 -> {
                    distances += "," + HomeActivity.mToLocation1!!.mDistance.toString()
                }
                2 -> {
                    distances += "," + HomeActivity.mToLocation2!!.mDistance.toString()
                }
                3 -> {
                    distances += "," + HomeActivity.mToLocation3!!.mDistance.toString()
                }
                4 -> {
                    distances += "," + HomeActivity.mToLocation4!!.mDistance.toString()
                }
                5 -> {
                    distances += "," + HomeActivity.mToLocation4!!.mDistance.toString()
                }
            }
        }
        return distances
    }

    fun getDuration(): Int? {
        return HomeActivity.mFromLocation!!.mDuration
    }

    companion object {
        /**
         * True only for masterFlag 1 with a payable shipment.
         */
        fun isMasterShipment(masterFlag : Int, payAbleFlag: Boolean) : Boolean {
            return masterFlag == 1 && payAbleFlag
        }

        /**
         * False only when masterFlag is 0 and the shipment is payable, so a payable master (1,
         * true) counts as both master and multi.
         */
        fun isMultiShipment(masterFlag : Int, payAbleFlag: Boolean) : Boolean {
            return masterFlag != 0 || !payAbleFlag
        }
    }

}

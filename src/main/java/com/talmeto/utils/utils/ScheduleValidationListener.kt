/*
 * Receives ScheduleValidation's result; onInvalid gets a string resource id for the message.
 */
package com.talmeto.utils.utils

interface ScheduleValidationListener {
    fun onInvalid(msg: Int)
    fun onValid()
}

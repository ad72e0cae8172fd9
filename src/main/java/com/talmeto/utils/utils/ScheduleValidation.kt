/*
 * Validates a scheduled time and reports the outcome to a listener callback.
 */
package com.talmeto.utils.utils

import com.talmeto.R
import java.util.Calendar

object ScheduleValidation {
    fun checkValidTime(currentDateTime: Calendar,
            selectedDateTime: Calendar,
            hour: Int,
            lsnr: ScheduleValidationListener
    ) {
        // Hour check runs first: hour 22 gives invalid_date_time2 even if future; equal times give
        // invalid_date_time.
        if (9 > hour || 21 < hour) {
            lsnr.onInvalid(R.string.invalid_date_time2)
        } else if (selectedDateTime
                .compareTo(currentDateTime) > 0) {
            lsnr.onValid()
        } else {
            lsnr.onInvalid(R.string.invalid_date_time)
        }

    }
}

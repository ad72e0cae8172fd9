/*
 * Opens a themed date dialog preselected on the server's current date and bounded from two hours
 * past server time to fourteen days after it. The chosen date goes to the caller's listener, and
 * each call builds fresh calendars.
 */
package com.talmeto.commons.views

import android.app.DatePickerDialog
import android.content.Context
import com.talmeto.R
import com.talmeto.utils.DateTimeManagement
import java.util.Calendar

private class MyDatePicker {
    companion object {
        fun show(context: Context, dateChangedListener: DatePickerDialog.OnDateSetListener) {
            val todayCalender = DateTimeManagement().serverCalender
            val year = todayCalender.get(Calendar.YEAR)
            val month = todayCalender.get(Calendar.MONTH)
            val day = todayCalender.get(Calendar.DATE)
            // This runs after year, month and day are read, so only the minimum bound moves
            // forward two hours, not the preselected date.
            todayCalender.add(Calendar.HOUR_OF_DAY, 2)
            val maxDateCalender = DateTimeManagement().serverCalender
            maxDateCalender.add(Calendar.DATE, 14)
            val datePickerDialog = DatePickerDialog(
                    context, R.style.CalendarTheme, dateChangedListener,
                    year, month, day)
            val datePicker = datePickerDialog.datePicker
            datePicker.maxDate = maxDateCalender.timeInMillis
            datePicker.minDate = todayCalender.timeInMillis
            datePickerDialog.show()
        }
    }
}

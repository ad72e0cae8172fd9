/*
 * Opens a 12-hour time dialog preset to server time plus two hours and five minutes, with its
 * window background made transparent, and hands the picked time to the caller's listener.
 */
package com.talmeto.commons.views

import android.app.TimePickerDialog
import android.content.Context
import com.talmeto.utils.DateTimeManagement
import java.util.Calendar

private class MyTimePicker {
    companion object {
        fun show(context: Context, timeSetListener: TimePickerDialog.OnTimeSetListener) {
            val currentTimeCalender = DateTimeManagement().serverCalender
            currentTimeCalender.add(Calendar.HOUR_OF_DAY, 2)
            // Calendar.add carries overflow into the hour: for example, 10:57 plus two hours is
            // 12:57, then plus five minutes is 13:02.
            currentTimeCalender.add(Calendar.MINUTE, 5)
            val timePickerDialog = TimePickerDialog(context,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                    timeSetListener,
                    currentTimeCalender.get(Calendar.HOUR_OF_DAY),
                    currentTimeCalender.get(Calendar.MINUTE), false)
            val background = timePickerDialog.window
            background?.setBackgroundDrawableResource(android.R.color.transparent)
            timePickerDialog.show()
        }
    }
}

/*
 * Callback that receives the date chosen in DatePickerFragment, passed straight through.
 */
package com.talmeto.utils

import android.widget.DatePicker

fun interface IDatePicker {
    fun onDateSet(view: DatePicker?, year:Int, month:Int, dayOfMonth:Int)
}

package com.talmeto.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Forwards the chosen date to picker unchanged.
 */
class DatePickerFragment(var picker: IDatePicker? = null) : DialogFragment() , DatePickerDialog.OnDateSetListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, it has no picker to answer, so it closes and the user opens it again.
        if (picker == null) dismissAllowingStateLoss()
    }

    /**
     * Throws if the fragment is not attached to an activity when the dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is needed.
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it

        return activity?.let { DatePickerDialog(it, this, year, month, day) }!!
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        picker?.onDateSet(view, year, month, dayOfMonth)

    }
}

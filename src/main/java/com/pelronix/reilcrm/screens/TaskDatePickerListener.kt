/*
 * Runs the first step of a two-dialog date and time pick. onDateSet writes the chosen day into
 * aDate and then opens a 12-hour TimePickerDialog preset to aCurrentDate's hour and minute. The
 * fields are internal so that TaskTimePickerListener can finish the edit.
 */
package com.pelronix.reilcrm.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar

internal class TaskDatePickerListener (
    internal val fragment: TKAddFormFragment,
    internal val aDate: Calendar,
    internal val aSpinnerEDT: TextInputEditText,
    internal val fieldFormat: String?,
    internal val aFieldName: String?,
    internal val aSpinnerLAY: TextInputLayout,
    internal val aConditionName: String?,
    internal val aCurrentDate: Calendar
): DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Calendar months are zero-based, the same as the month the DatePicker passes in, so no
        // offset is applied.
        aDate.set(year, month, dayOfMonth)

        TimePickerDialog(
            fragment.context, TaskTimePickerListener(this),
            aCurrentDate.get(Calendar.HOUR_OF_DAY),
            aCurrentDate.get(Calendar.MINUTE),
            false
        ).show()

    }
}

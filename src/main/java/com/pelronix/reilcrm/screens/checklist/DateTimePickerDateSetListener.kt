package com.pelronix.reilcrm.screens.checklist

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import java.util.Calendar

/**
 * Picking a date writes nothing to the field; the time picker that follows does all the writing.
 */
internal class DateTimePickerDateSetListener(
    private val fragment : TKCoreInformationFragment,
    val aDate: Calendar,
    val fieldFormat: String?,
    val aTextView: EditText,
    val aEditTextInput: TextInputLayout
) : DatePickerDialog.OnDateSetListener
{
   /**
    * @param view The view associated with this listener.
    * @param year The year that was set.
    * @param monthOfYear The month that was set (0-11) for compatibility
    * with [java.util.Calendar].
    * @param dayOfMonth The day of the month that was set.
    */
   override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
      // Sets the date only; the time is filled in by the time listener.
      aDate.set(year, monthOfYear, dayOfMonth)

      // Starts at the fragment's mHours and mMinutes; false means a 12-hour clock.
      TimePickerDialog(fragment.context, DateTimePickerTimeSetListener(this), fragment.mHours,
            fragment.mMinutes,false).show()
   }
}

package com.pelronix.reilcrm.screens.checklist

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Writes the picked date to the field as display text and to the layout's tag as a fixed
 * yyyy-MM-dd value.
 */
internal class DatePickerDialogDateSetListener(
    private val aDate: Calendar,
    private val fieldFormat: String?,
    private val aTextView: EditText,
    private val aEditTextInput: TextInputLayout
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
      // Only the date fields change, so any hour and minute already in aDate carry over.
      aDate[Calendar.YEAR] = year
      aDate[Calendar.MONTH] = monthOfYear
      aDate[Calendar.DATE] = dayOfMonth
      // A null or empty format falls back to dd-MM-yyyy, e.g. 05-03-2024.
      if (!fieldFormat.isNullOrEmpty()) {
         aTextView.setText(SimpleDateFormat(fieldFormat).format(aDate.time))
      } else {
         aTextView.setText(SimpleDateFormat("dd-MM-yyyy").format(aDate.time))
      }
      // The tag always uses yyyy-MM-dd, whatever the display format.
      aEditTextInput.tag = SimpleDateFormat("yyyy-MM-dd").format(aDate.time)
      // A valid pick clears any earlier validation error on the field.
      aEditTextInput.error = null
      aEditTextInput.isErrorEnabled = false
   }
}
